/*
 * Drives the main screen once the map has opened, through three tests. They cover the navigation
 * drawer's header and rows, unread counts in the map banner and the drawer badge, and the rule
 * that a denied location permission is not asked for again at once. Opening and closing the drawer
 * is animated, so settleDrawer steps the main looper and the drawer's scroller before any check on
 * the drawer state or on the screen a row opened. The activity field is set by openMap from the
 * base class, so every helper here needs that call first.
 */
package nl.solveza.socialcharging.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.events.UnreadNotificationsChangedEvent;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.fragments.AccountFragment_;
import nl.solveza.socialcharging.ui.fragments.ChatsFragment_;
import nl.solveza.socialcharging.ui.fragments.FaqFragment_;
import nl.solveza.socialcharging.ui.fragments.FeedbackFragment_;
import nl.solveza.socialcharging.ui.fragments.LocationsFragment_;
import nl.solveza.socialcharging.ui.fragments.MapFragment_;
import nl.solveza.socialcharging.ui.fragments.WebViewFragment_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends MapTestCase {

    @Test
    public void drawerShowsTheUserAndOpensEverySection() {
        openMap("anna@domstad.example");
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        TextView name = navigation.getHeaderView(0).findViewById(R.id.name_text);
        // The drawer header shows the logged-in user's full name.
        assertEquals("Anna de Vries", name.getText().toString());

        // The map's menu button opens the drawer.
        mapView(R.id.menu_button).performClick();
        DrawerLayout drawer = settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        ListView rows = activity.findViewById(R.id.drawer_list_view);
        // The separator row between the sections takes no taps.
        assertFalse(rows.getAdapter().isEnabled(4));
        // Indexed by row position. Slot 4 is null because the separator is never tapped, and rows
        // 7 and 8 both open the web view screen.
        Class<?>[] sections = {MapFragment_.class, ChatsFragment_.class, LocationsFragment_.class, AccountFragment_.class, null,
                FeedbackFragment_.class, FaqFragment_.class, WebViewFragment_.class, WebViewFragment_.class, MapFragment_.class};
        // Visits every row except the separator and ends on row 0, so the map is on screen again
        // when the loop finishes.
        for (int row : new int[]{1, 2, 3, 5, 6, 7, 8, 0}) {
            rows.performItemClick(null, row, row);
            // The section opens once the drawer has closed.
            settleDrawer();
            assertEquals(sections[row], screen().getClass());
            // The toolbar is hidden only on the map (row 0) and shows on every other section.
            assertEquals(row != 0, activity.getSupportActionBar().isShowing());
            // A section that loads shows a progress dialog until its answer is in.
            waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
        // Where the toolbar shows, its home button opens the drawer.
        rows.performItemClick(null, 1, 1);
        // The home item is passed straight to onOptionsItemSelected; android.R.id.home is the
        // toolbar's home button id.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settleDrawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void unreadCountsShowInTheDrawerBadgeAndOnTheMap() {
        backend.setUnreadChats(1, 3);
        openMap("anna@domstad.example");
        // The unread indicator on the map turns visible only after the counts have loaded from the
        // backend.
        waitFor(() -> mapView(R.id.notifications_unread_indicator).getVisibility() == View.VISIBLE);
        TextView banner = mapView(R.id.notifications_total_text_view);
        assertEquals("3 new updates", banner.getText().toString());
        // A count that comes while the banner slides up, and one soon after, show it in its place.
        View bannerView = mapView(R.id.map_notification_view);
        // First waits for the banner to be fully shown (translation 0), then for it to begin
        // sliding up (negative translation), so the events below arrive mid-slide.
        waitFor(() -> bannerView.getTranslationY() == 0);
        waitFor(() -> bannerView.getTranslationY() < 0);
        // Two events one second apart: the first lands during the slide and the second shortly
        // after. The banner must end back at 0.
        for (int count = 0; count < 2; count++) {
            EventBus.getDefault().post(new UnreadNotificationsChangedEvent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // A delta of 0 demands an exact match, so the banner must be fully back in place, not
        // nearly there.
        assertEquals(0, bannerView.getTranslationY(), 0);

        mapView(R.id.menu_button).performClick();
        settleDrawer();
        ListView rows = activity.findViewById(R.id.drawer_list_view);
        waitFor(() -> {
            // Builds row 1's view from the adapter on each poll, so the badge reflects the
            // adapter's current data rather than a view drawn earlier.
            TextView badge = rows.getAdapter().getView(1, null, rows).findViewById(R.id.unread_text_view);
            return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("3");
        });
    }

    @Test
    public void aDeniedLocationPermissionIsNotAskedAgainAtOnce() {
        login("anna@domstad.example", "laden123");
        // setup runs create, start and resume, during which the activity records a location
        // permission request that the test then reads back.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The user denies; the system's dialog closes and the screen resumes.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming mimics the system dialog closing. assertSame proves no newer
        // request was recorded after the denial.
        controller.pause().resume();
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
    }

    /** Runs the drawer's slide, which Robolectric draws no frames for. */
    private DrawerLayout settleDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 50 frames of 20 ms give one second of simulated time. computeScroll moves the drawer's
        // scroller one step per frame, because nothing is drawn.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer;
    }
}
