/*
 * Tests how ChargingPointsManager syncs regions into the default Realm and posts a
 * ChargingPointsEvent after each load. Regions of group 1 are public, and regions in other groups
 * are corporate; Realm queries count each kind. onEvent records the total region count at every
 * event, so the order of storing and posting can be checked.
 */
package nl.solveza.socialcharging.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import io.realm.Realm;
import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.events.ChargingPointsEvent;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.charging.ChargingRegion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChargingPointsManagerTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger events = new AtomicInteger();
    private final List<Integer> regionsAtEvent = new ArrayList<>();

    public void onEvent(ChargingPointsEvent event) {
        // Counts all stored regions at the moment each event arrives.
        regionsAtEvent.add(Realm.getDefaultInstance().where(ChargingRegion.class).findAll().size());
        events.incrementAndGet();
    }

    /**
     * Returns the ids of every region outside group 1 in ascending order, and asserts on the way
     * that each is marked corporate.
     */
    private static List<Long> corporateRegionIds() {
        List<Long> ids = new ArrayList<>();
        for (ChargingRegion region : Realm.getDefaultInstance().where(ChargingRegion.class)
                .notEqualTo("group.groupId", 1).findAllSorted("regionId", io.realm.Sort.ASCENDING)) {
            assertTrue(region.isCorporate());
            ids.add(region.getRegionId());
        }
        return ids;
    }

    @Test
    public void syncStoresPublicRegionsThenTheUsersCorporateRegions() {
        EventBus.getDefault().register(this);

        // Created without a user: only the public regions are loaded.
        ChargingPointsManager manager = ChargingPointsManager_.getInstance_(context);
        // Getting the instance starts the first load by itself, without a startLoading call.
        waitFor(() -> events.get() == 1);
        assertEquals(11, Realm.getDefaultInstance().where(ChargingRegion.class).equalTo("group.groupId", 1).findAll().size());
        // The event comes once the regions are stored.
        assertEquals(Integer.valueOf(11), regionsAtEvent.get(0));
        // List.of() equals an empty ArrayList, so this checks that no corporate region is stored.
        assertEquals(List.of(), corporateRegionIds());
        assertFalse(Realm.getDefaultInstance().where(ChargingRegion.class).equalTo("regionId", 101L).findFirst().isCorporate());

        login("anna@domstad.example", "laden123");
        manager.startLoading();
        // With a user logged in, startLoading brings a second event, for the corporate regions.
        // The public count stays at 11, so the public regions are not stored twice.
        waitFor(() -> events.get() == 2);
        assertEquals(List.of(201L, 202L), corporateRegionIds());
        assertEquals(11, Realm.getDefaultInstance().where(ChargingRegion.class).equalTo("group.groupId", 1).findAll().size());
    }

    @Test
    public void afterALogOutTheNextUsersCorporateRegionsReplaceThePrevious() {
        EventBus.getDefault().register(this);
        login("anna@domstad.example", "laden123");
        ChargingPointsManager manager = ChargingPointsManager_.getInstance_(context);
        // With a user already logged in, creating the manager brings two events: one for the
        // public regions and one for the corporate ones.
        waitFor(() -> corporateRegionIds().size() == 2 && events.get() == 2);

        // A log-out makes the next user's company regions load at once.
        UserManager_.getInstance_(context).logout();
        login("carla@amstel.example", "laden123");
        manager.startLoading();
        waitFor(() -> events.get() == 3);
        // Only the new user's region 301 remains: the previous user's 201 and 202 are replaced,
        // not merged.
        assertEquals(List.of(301L), corporateRegionIds());
        assertEquals(11, Realm.getDefaultInstance().where(ChargingRegion.class).equalTo("group.groupId", 1).findAll().size());
    }
}
