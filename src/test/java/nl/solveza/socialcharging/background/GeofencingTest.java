/*
 * Drives the app's geofencing end to end under Robolectric. A logged-in user is moved by simulated
 * GPS fixes, and the geofencing manager registers fences around the position. The transitions that
 * Play services hands over as started services are then run through the transitions service, which
 * reports them to the server. Tests read the outcome back: the pending smart prompt through the
 * app's REST services, or, when the server call fails, the fences registered from stored regions.
 * Each batch of transitions is run and its report awaited before the next move, so the server
 * hears enter and exit in the order they happened.
 */
package nl.solveza.socialcharging.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.managers.GeofencingManager_;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.smart.SmartUserInfo;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.SmartUserInfoData;
import nl.solveza.socialcharging.services.geofencing.GeofenceTransitionsIntentService_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GeofencingTest extends AppTestCase {

    /**
     * The application that the base class restarts before each test; its shadow holds the granted
     * permissions and the queue of started services read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fix time in milliseconds, raised by one per move so each simulated location is later than
     * the last; JUnit 4 makes a new instance per test, so it starts at 1 each time.
     */
    private long time = 1;

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Feeds a GPS fix to the app's location listeners through the shadow LocationManager, then
     * idles the main looper so that anything the listeners post has run when this returns.
     */
    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Post-increment: the first fix has time 1, the next 2, and so on.
        location.setTime(time++);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The transitions that Play services started the geofence service with, oldest first. */
    private List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop drains the queue and a
        // later call sees only newer transitions.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Runs the geofence service for each transition, as Android would, and waits until the server
     * has the states, so that they arrive in order.
     */
    private void runGeofenceService() {
        // The success count is taken before running, so the wait below ends once at least one new
        // report has succeeded; with nothing queued it times out and fails the test.
        int tracked = trackedUpdates();
        for (Intent intent : startedServices()) {
            // buildIntentService creates the service with the intent, and handleIntent runs its
            // work on this thread.
            Robolectric.buildIntentService(GeofenceTransitionsIntentService_.class, intent).create().handleIntent();
        }
        waitFor(() -> trackedUpdates() > tracked);
    }

    /**
     * Counts the GEO log lines that start with the tracking success text; each successful report
     * adds one.
     */
    private static int trackedUpdates() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GEO")) {
            count += item.msg.startsWith("Track geofence status success") ? 1 : 0;
        }
        return count;
    }

    /**
     * Fetches the user's latest smart prompt; a failed call stores the error in the same slot so
     * the wait still ends, and the error is turned into null.
     */
    private SmartUserInfo pendingSmartPrompt(long userId) {
        AtomicReference<Object> answer = new AtomicReference<>();
        RestClient.chargingPointService().getLatestSmartUserInfo(userId, new Callback<SmartUserInfoData>() {
            @Override
            public void success(SmartUserInfoData data, Response response) {
                answer.set(data.userInfo);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        // waitFor idles the main looper while polling, which gives the callback its chance to run.
        waitFor(() -> answer.get() != null);
        return answer.get() instanceof SmartUserInfo ? (SmartUserInfo) answer.get() : null;
    }

    @Test
    public void enteringAndLeavingARegionIsSentToTheServer() {
        // The logged-in user's id is the one the server's prompts are looked up by.
        User anna = login("anna@domstad.example", "laden123");
        moveTo(52.09, 5.12);
        // The fix at 52.09, 5.12 is given before the manager starts, since the fences are chosen
        // around the current position.
        GeofencingManager_.getInstance_(app).startStop();
        // Registering the fences reports being inside the bounds fence.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // That first transition is reported on its own, so it is not mixed into the entry's run.
        runGeofenceService();

        // Entering Jaarbeurs P1 (101), which has a free outlet, makes a smart prompt pending.
        moveTo(52.0893, 5.1100);
        // About 0.01 degrees of longitude west, roughly 690 m at this latitude, which puts the
        // device inside region 101's fence.
        runGeofenceService();
        // Each poll makes a new request, and the prompt is then fetched once more to read it.
        waitFor(() -> pendingSmartPrompt(anna.userId) != null);
        SmartUserInfo first = pendingSmartPrompt(anna.userId);
        assertEquals(101, first.chargingRegionId);

        // Deleting the prompt clears what is pending, so any prompt found later is a new one.
        Answer<ResponseData> declined = new Answer<>();
        RestClient.chargingPointService().deleteSmartUserInfo(first.smartId, declined);
        declined.get();

        // The server prompts again only after it has heard of the exit.
        moveTo(52.09, 5.12);
        // The exit's report is awaited here, so it reaches the server before the re-entry below.
        runGeofenceService();
        moveTo(52.0893, 5.1100);
        runGeofenceService();
        waitFor(() -> pendingSmartPrompt(anna.userId) != null);
        SmartUserInfo second = pendingSmartPrompt(anna.userId);
        assertEquals(101, second.chargingRegionId);
        // A different smartId shows the server made a new prompt rather than returning the deleted
        // one.
        assertNotEquals(first.smartId, second.smartId);
    }

    @Test
    public void withoutTheServerTheStoredRegionsAreWatchedWithinTheirBounds() {
        User user = login("anna@domstad.example", "laden123");
        // Waits until region 102 is among the stored regions, which the manager uses when the
        // server cannot answer.
        waitFor(() -> ChargingPointsManager_.getInstance_(app).getChargingRegion(102) != null);
        // A user that the server no longer knows: the nearest-regions call fails.
        user.userId = 999;
        UserManager_.getInstance_(app).setUser(user);

        // A fix near region 102, so its fence and the bounds fence both start inside.
        moveTo(52.0880, 5.1210);
        GeofencingManager_.getInstance_(app).startStop();
        // No service is run here: the queued transition intents are read directly instead.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // fromIntent decodes the Play services extras into the transition type and the triggering
        // fences.
        GeofencingEvent entered = GeofencingEvent.fromIntent(startedServices().get(0));
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, entered.getGeofenceTransition());
        // List equality checks order as well: the bounds fence comes first, then region 102's
        // fence keyed by its id as text.
        assertEquals(List.of("REGIONS_BOUNDS_REQUEST_ID", "102"), requestIds(entered));

        // The stored regions within 2 km lie within 1.3 km, so 3 km east is outside the bounds.
        moveTo(52.0880, 5.165);
        // The earlier call drained the entry intents, so the first queued intent now is the exit,
        // already queued by idling the looper in moveTo.
        GeofencingEvent exited = GeofencingEvent.fromIntent(startedServices().get(0));
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, exited.getGeofenceTransition());
        // Only the bounds fence's presence is checked; other fences in the same event are not.
        assertTrue(requestIds(exited).contains("REGIONS_BOUNDS_REQUEST_ID"));
    }

    /**
     * Keeps the order of getTriggeringGeofences, which the assertion above compares against.
     */
    private static List<String> requestIds(GeofencingEvent event) {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    @Test
    public void loggingOutWhileConnectingRegistersNothing() {
        login("anna@domstad.example", "laden123");
        moveTo(52.09, 5.12);
        GeofencingManager_.getInstance_(app).startStop();
        // The user is cleared before the looper runs the work that startStop posted, so that work
        // finds no user.
        UserManager_.getInstance_(app).setUser(null);

        // Running the posted work now must not queue any transition intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
