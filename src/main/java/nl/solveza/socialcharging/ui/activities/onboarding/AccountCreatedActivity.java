package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Tells the user the account has been created, then takes them on the tour, whose last page opens
 * ReadyActivity.
 */
@EActivity(R.layout.activity_account_created)
public class AccountCreatedActivity extends BaseActivity {

    @AfterViews
    void afterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.screen_account_created_title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("android/account/created");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The tour finishing with OK closes this screen too.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Click(R.id.tour_button)
    protected void tourButtonClicked() {
        TourActivity_.intent(this).startForResult(2);
    }
}
