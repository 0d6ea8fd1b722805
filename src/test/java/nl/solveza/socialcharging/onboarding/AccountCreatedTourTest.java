/*
 * Walks onboarding from the account-created screen through the tour to the ready screen, then
 * passes RESULT_OK back up the chain. Each screen must then finish with OK. The test captures
 * every started intent with waitForStart and opens the next screen with open. Results are handed
 * back with receiveResult in reverse order: ready, then tour, then account created.
 */
package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.TabsFragmentPagerAdapter;
import nl.solveza.socialcharging.ui.activities.onboarding.AccountCreatedActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.AccountCreatedActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.ReadyActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.TourActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.TourActivity_;

public class AccountCreatedTourTest extends OnboardingTestCase {

    @Test
    public void accountCreatedLeadsThroughTheTourToReadyAndOkUnwinds() {
        AccountCreatedActivity created = Robolectric.setupActivity(AccountCreatedActivity_.class);
        // The toolbar shows the account-created title.
        assertEquals(created.getString(R.string.screen_account_created_title), created.getSupportActionBar().getTitle());
        click(created, R.id.tour_button);
        Intent tourIntent = waitForStart(created, TourActivity_.class, 2);

        TourActivity tour = open(TourActivity_.class, tourIntent);
        ViewPager pager = tour.findViewById(R.id.view_pager);
        // Page index 4 is the fifth page, which is why its title is tour_page_title_5.
        pager.setCurrentItem(4);
        // Idling the main looper lets the page change update the toolbar title before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tour.getString(R.string.tour_page_title_5), tour.getSupportActionBar().getTitle());
        ((TabsFragmentPagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.ready_button).performClick();
        Intent readyIntent = waitForStart(tour, ReadyActivity_.class, 2);

        Activity ready = open(ReadyActivity_.class, readyIntent);
        click(ready, R.id.ready_button);
        // The ready button sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(ready).getResultCode());
        assertTrue(ready.isFinishing());

        // The tour gets the ready screen's OK and finishes with OK itself. The account-created
        // screen then does the same with the tour's result.
        shadowOf(tour).receiveResult(readyIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(tour).getResultCode());
        assertTrue(tour.isFinishing());
        shadowOf(created).receiveResult(tourIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(created).getResultCode());
        assertTrue(created.isFinishing());
    }
}
