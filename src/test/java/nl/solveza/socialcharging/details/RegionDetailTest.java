/*
 * Robolectric tests of the charging-point screen, opened through the test case's openRegion or
 * built from ChargingPointActivity_'s generated intent builder. They cover the corporate tabs and
 * queue join, the public queue join with its duration picker, and the problem-report email. They
 * also cover a region that does not exist, and a screen destroyed before its answers arrive.
 * Answers come asynchronously, so every UI check polls with waitFor instead of asserting at once.
 */
package nl.solveza.socialcharging.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.fragments.CorporateLocationFragment;
import nl.solveza.socialcharging.ui.fragments.CorporateQueueFragment;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RegionDetailTest extends DetailTestCase {

    @Test
    public void corporateRegionOpensWithThreeTabsAndJoinsTheQueue() {
        // Bram takes the depot's only outlet, so Anna can queue for it.
        interact(UserServiceHelper.getCheckinInteractionObject(login("bram@domstad.example", "laden123"), 202, 0));
        login("anna@domstad.example", "laden123");

        // The second argument asks for tab 1, which is why the middle tab must be the selected
        // one.
        final ChargingPointActivity_ activity = openRegion(202, 1);
        // The tabs appear only after loading, so the count is polled before the tab layout is
        // read.
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount() == 3);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Outlets", tabs.getTabAt(0).getText().toString());
        assertEquals("Location", tabs.getTabAt(2).getText().toString());
        assertTrue(tabs.getTabAt(1).isSelected());

        // The queue view sits inside the CorporateQueueFragment, found through the test case's
        // fragment helper.
        final View queueView = fragment(activity, CorporateQueueFragment.class).getView().findViewById(R.id.corporate_queue_view);
        final TextView title = queueView.findViewById(R.id.title_text_view);
        // The button ignores taps until the queue has loaded.
        final View progress = queueView.findViewById(R.id.queue_progress_bar);
        waitFor(() -> title.getText().toString().equals("Join queue") && progress.getVisibility() == View.GONE);
        queueView.findViewById(R.id.queue_button).performClick();
        // The title changing to the waiting text shows that the tap was taken.
        waitFor(() -> title.getText().toString().equals("Waiting in queue"));
    }

    @Test
    public void publicQueueJoinShowsTheUntilTime() {
        login("carla@amstel.example", "laden123");
        // Region 107 opens on tab 0, and its queue views are looked up directly on the activity.
        ChargingPointActivity_ activity = openRegion(107, 0);
        final TextView button = activity.findViewById(R.id.queue_button);
        final TextView until = activity.findViewById(R.id.availability_queue_until_text);
        final View progress = activity.findViewById(R.id.queue_progress_bar);
        waitFor(() -> button.getText().toString().equals("Join queue") && progress.getVisibility() == View.GONE);
        // The until line stays hidden while the user is not in the queue.
        assertEquals(View.GONE, until.getVisibility());

        button.performClick();
        // Joining a public queue first asks for a duration in an AlertDialog list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog durations = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 picks the third duration offered. Only the text's prefix is checked, not the
        // length chosen.
        durations.getListView().performItemClick(null, 2, 2);
        waitFor(() -> until.getVisibility() == View.VISIBLE);
        assertTrue(until.getText().toString().startsWith("In the queue for another "));
        // After the join, the same button turns into the leave action.
        assertEquals("Leave queue", button.getText().toString());
    }

    @Test
    public void problemWithACorporatePointIsReportedByEmail() {
        login("anna@domstad.example", "laden123");
        ChargingPointActivity_ activity = openRegion(201, 0);
        final ListView outlets = activity.findViewById(R.id.outlet_list_view);
        // The outlet list gets its adapter only once the region has loaded, so the tab switch
        // waits for it.
        waitFor(() -> outlets.getAdapter() != null);
        // Index 2 is the Location tab.
        activity.setSelectedTab(2);
        View location = fragment(activity, CorporateLocationFragment.class).getView();
        // The group's header image is loaded from its URL.
        final ImageView header = location.findViewById(R.id.header_image);
        waitFor(() -> header.getDrawable() != null);
        location.findViewById(R.id.report_problem_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Exactly one recipient is expected in the wrapped email.
        assertArrayEquals(new String[]{"facilities@domstad.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Runs once for a public region (107) and once for a corporate one (202), each opened on tab
     * 1.
     */
    @Test
    public void tabsLeaveAnAnswerThatComesAfterTheScreenClosed() {
        login("anna@domstad.example", "laden123");
        // The regions are known, as after the map's sync, so the tabs are built at once.
        ChargingPointsManager_ regions = ChargingPointsManager_.getInstance_(RuntimeEnvironment.getApplication());
        // Loading starts here and is polled until both regions are stored, so the activities find
        // them already present.
        regions.startLoading();
        waitFor(() -> regions.getChargingRegion(107) != null && regions.getChargingRegion(202) != null);
        for (long regionId : new long[]{107, 202}) {
            Intent intent = ChargingPointActivity_.intent(RuntimeEnvironment.getApplication()).regionId(regionId).tabIndex(1).get();
            // The screen closes before the server answers its tabs' availability requests.
            backend.hold(() -> Robolectric.buildActivity(ChargingPointActivity_.class, intent).setup().pause().stop().destroy());
            // The last tab's progress closes once its answer is in.
            Dialog progress = ShadowDialog.getLatestDialog();
            // The loop moves on only once the late answer has closed the progress dialog of the
            // screen already destroyed.
            waitFor(() -> !progress.isShowing());
        }
    }

    @Test
    public void unknownRegionShowsAnErrorAndCloses() {
        login("carla@amstel.example", "laden123");
        Intent intent = ChargingPointActivity_.intent(RuntimeEnvironment.getApplication()).regionId(999).get();
        ChargingPointActivity_ activity = Robolectric.buildActivity(ChargingPointActivity_.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);

        Dialog error = ShadowDialog.getLatestDialog();
        // The positive button dismisses the dialog at once, and the activity finishes afterwards.
        error.findViewById(R.id.positive_button).performClick();
        assertFalse(error.isShowing());
        waitFor(activity::isFinishing);
    }

    @Test
    public void screenClosedWhileTheRegionLoadsTakesItsDialogAlong() {
        login("carla@amstel.example", "laden123");
        Intent intent = ChargingPointActivity_.intent(RuntimeEnvironment.getApplication()).regionId(107).get();
        // Only create() runs, so the region load starts with its progress dialog showing while the
        // screen never reaches resume.
        ActivityController<ChargingPointActivity_> controller = Robolectric.buildActivity(ChargingPointActivity_.class, intent).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the activity must dismiss the dialog it opened.
        controller.destroy();
        assertFalse(progress.isShowing());
        // The region's answer comes in after the screen has gone.
        ChargingPointsManager manager = ChargingPointsManager_.getInstance_(RuntimeEnvironment.getApplication());
        // The manager keeps loading after the screen is gone and still stores region 107.
        waitFor(() -> manager.getChargingRegion(107) != null);
    }
}
