/*
 * Tests the availability manager's cache against the test backend. The load helper turns the
 * callback-based loadAvailabilityList into a blocking call. The test registers itself on the
 * default EventBus to see the availability event. A check-in through the user manager changes the
 * server's free count, so a cached answer can be told apart from a fresh one.
 */
package nl.solveza.socialcharging.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.rest.dto.ResponseData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;

public class AvailabilityManagerTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by onEvent and read only after the forced load.
     */
    private final AtomicBoolean availabilityEvent = new AtomicBoolean();

    /**
     * The EventBus finds this method by its onEvent name and parameter type once the test
     * registers itself.
     */
    public void onEvent(AvailabilityEvent event) {
        availabilityEvent.set(true);
    }

    /**
     * A failure becomes an AssertionError. The result is polled until the success callback has
     * stored a map.
     */
    private static Map<Long, Availability> load(AvailabilityManager manager, boolean force, Long... ids) {
        final AtomicReference<Map<Long, Availability>> result = new AtomicReference<>();
        manager.loadAvailabilityList(Arrays.asList(ids), force, new LoadCallback<Map<Long, Availability>>() {
            @Override
            public void onSuccess(Map<Long, Availability> data) {
                result.set(data);
            }

            @Override
            public void onFailure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void availabilityIsCachedForAMinuteUnlessForced() {
        EventBus.getDefault().register(this);
        AvailabilityManager manager = AvailabilityManager_.getInstance_(context);
        // 999 is an id the backend has no region for.
        Map<Long, Availability> first = load(manager, false, 101L, 107L, 999L);
        assertEquals(2, first.get(101L).getAvailable());
        assertEquals(0, first.get(107L).getAvailable());
        // A region the server does not know is cached as an empty entry.
        assertNotNull(first.get(999L));
        assertNotNull(manager.getAvailabilityMarker(101L));

        // The login comes after the first load, so those entries are already cached.
        login("anna@domstad.example", "laden123");
        final AtomicBoolean checkedIn = new AtomicBoolean();
        UserManager_.getInstance_(context).checkin(101L, 3600, new LoadCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                checkedIn.set(true);
            }

            @Override
            public void onFailure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        // The check-in must be finished before reloading, or the forced load could still see the
        // old count.
        waitFor(checkedIn::get);

        // Within the cache time, an unforced load returns the cached 2 although the server now has
        // 1 free. The forced load fetches 1, posts the event and updates what getAvailability
        // returns.
        assertEquals(2, load(manager, false, 101L).get(101L).getAvailable());
        assertEquals(1, load(manager, true, 101L).get(101L).getAvailable());
        assertTrue(availabilityEvent.get());
        assertEquals(1, manager.getAvailability(101L).getAvailable());
    }
}
