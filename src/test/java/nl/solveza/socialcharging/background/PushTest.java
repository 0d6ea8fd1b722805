/*
 * Delivers OneSignal pushes to the app under Robolectric and checks what follows: the device's
 * push id reaching the server, a region push opening the main screen on that region and reloading
 * unread counts, a waiting-colleagues push showing the count in a queue dialog, and a smart push
 * asking for the smart charging form without starting a screen. openMap, screen and mapView come
 * from the map tests' base class. The push handler's static regionId carries the region from a
 * push to the next map, and the base class zeroes it before each test.
 */
package nl.solveza.socialcharging.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager_;
import nl.solveza.socialcharging.map.MapTestCase;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.push.NotificationReceivedHandler_;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.queue.QueueAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends MapTestCase {

    /** Delivers a push as OneSignal does, and returns the screen that opening it starts. */
    private static Intent push(String additionalData) throws Exception {
        // Clearing first means the activity read afterwards can only be one this push started; it
        // is null when the push started none.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        OneSignal.deliverNotification(new OSNotification("Social Charging", "", new JSONObject(additionalData)));
        // The handler's work posted to the main looper runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void thePushIdOfThisDeviceReachesTheServer() {
        openMap("anna@domstad.example");
        String pushId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // pushIds(1) reads what the server holds for user id 1, the user openMap logged in; it is
        // polled since the id arrives after a server call.
        waitFor(() -> backend.pushIds(1).contains(pushId));
    }

    @Test
    public void aPushAboutARegionOpensItOnTheMapAndReloadsTheUnreadCounts() throws Exception {
        User anna = login("anna@domstad.example", "laden123");
        // The count is set on the server before the push, so the reload it triggers can see 3.
        backend.setUnreadChats(anna.userId, 3);

        Intent opened = push("{\"region_id\": 101}");
        assertEquals(MainActivity_.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The region is held statically until a map shows it.
        assertEquals(101, NotificationReceivedHandler_.regionId);
        waitFor(() -> UnreadNotificationsManager_.getInstance_(RuntimeEnvironment.getApplication()).getUnreadChats() == 3);

        // The started intent is built into a real activity, as opening the push would.
        activity = Robolectric.buildActivity(MainActivity_.class, opened).setup().get();
        waitFor(() -> screen() != null && screen().getView() != null
                && ((TextView) mapView(R.id.address_text)).getText().toString().contains("Jaarbeursplein 1"));
        // Showing the region on the map resets the held id to 0, so a later map opens without it.
        assertEquals(0, NotificationReceivedHandler_.regionId);
    }

    @Test
    public void aPushAboutWaitingColleaguesShowsHowManyWait() throws Exception {
        login("bram@domstad.example", "laden123");

        Intent opened = push("{\"colleagues_waiting\": 2}");
        activity = Robolectric.buildActivity(MainActivity_.class, opened).setup().get();
        QueueAlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last QueueAlertDialog among the shown dialogs; if none was shown, dialog
            // stays null and the lookup below throws.
            dialog = shown instanceof QueueAlertDialog ? (QueueAlertDialog) shown : dialog;
        }
        TextView waiting = dialog.findViewById(R.id.colleagues_waiting_text_view);
        assertTrue(waiting.getText().toString().contains("2"));
    }

    @Test
    public void aSmartChargingPushAsksForTheSmartChargingForm() throws Exception {
        openMap("anna@domstad.example");
        // Nothing was pending when the map opened; the server then prompts on entering Jaarbeurs P1.
        Answer<ResponseData> tracked = new Answer<>();
        // Reports user 1 as inside region 101 at that region's position, the state on which the
        // server creates a smart prompt.
        RestClient.chargingPointService().trackGeofenceStates(1, 52.0893, 5.11, "{\"101\":1}", tracked);
        tracked.get();

        // Only a push about a region or waiting colleagues opens a screen.
        assertNull(push("{\"smart\": true}"));
        // The form is a dialog holding a button_container view, polled for since it need not show
        // right after the push.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_container) != null);
    }
}
