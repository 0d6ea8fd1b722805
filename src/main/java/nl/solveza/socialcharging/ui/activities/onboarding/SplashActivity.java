/*
 * Launch screen that starts loading charging points, counts the app launch and waits on a Google
 * Play services check before moving on. A successful check opens the main screen when a user is
 * stored, otherwise onboarding, and the splash closes. mDelayNextActivity is shared between the
 * check's callbacks and determineNextActivity: it starts true, so an immediate success still shows
 * the splash for NEXT_ACTIVITY_DELAY, and any error path clears it so the launch after a resolved
 * error happens at once. Request code 1 ties the Play services error dialog to onActivityResult.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailability;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.UserPreferencesHelper;
import nl.solveza.socialcharging.interfaces.GooglePlayServicesAvailabilityCallback;
import nl.solveza.socialcharging.managers.GooglePlayServicesManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    private static final int NEXT_ACTIVITY_DELAY = 1500; // ms

    @Bean
    GooglePlayServicesManager googlePlayServicesManager;
    @Bean
    ChargingPointsManager chargingPointsManager;
    @Bean
    UserManager userManager;

    private FeedbackDialog mFeedbackDialog;
    private boolean mDelayNextActivity;


    @AfterViews
    void afterViews() {
        mDelayNextActivity = true;
        // Loading starts before the availability check so it overlaps the check and the splash
        // delay.
        chargingPointsManager.startLoading();

        checkGoogleServicesAvailability();
        UserPreferencesHelper.incrementAppLaunchCount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("android/splash");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the request code of the Google Play services error dialog
        if (requestCode == 1) {
            checkGoogleServicesAvailability();
        }
    }

    private void checkGoogleServicesAvailability() {
        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        // Every callback dismisses the progress dialog; only the available path moves on, while
        // the other two show a dialog that leads back into this same check.
        googlePlayServicesManager.checkAvailability(new GooglePlayServicesAvailabilityCallback() {
            @Override
            public void onGooglePlayServicesAvailable() {
                progressDialog.dismiss();
                determineNextActivity();
            }

            @Override
            public void onGooglePlayServicesUserResolvableError(int statusCode) {
                mDelayNextActivity = false;

                progressDialog.dismiss();

                // Show the dialog.
                GoogleApiAvailability.getInstance()
                    .showErrorDialogFragment(SplashActivity.this, statusCode, 1, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the error dialog retries the check, so the user stays on
                            // the splash until services become available.
                            checkGoogleServicesAvailability();
                        }
                    });
            }

            @Override
            public void onGooglePlayServicesNotAvailable() {
                mDelayNextActivity = false;

                progressDialog.dismiss();
                showServicesErrorFeedback();
            }
        });
    }

    private void showServicesErrorFeedback() {
        // The dialog is kept in a field so its own click listener can dismiss it and drop the
        // reference before retrying.
        mFeedbackDialog =
            getFeedbackDialog(R.string.android_feedback_google_play_services_error_title,
                              R.string.android_feedback_google_play_services_error_message,
                              new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      mFeedbackDialog.dismiss();
                                      mFeedbackDialog = null;
                                      checkGoogleServicesAvailability();
                                  }
                              });
        mFeedbackDialog.show();
    }

    protected void determineNextActivity() {
        // Example: on a first-try success the flag is still true and the next screen opens 1500 ms
        // later; after any error callback it opens at once.
        if (mDelayNextActivity) {
            // new Handler() binds to the calling thread's Looper, so the delayed launch runs on
            // that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchNextActivity();
                }
            }, NEXT_ACTIVITY_DELAY);
        } else {
            launchNextActivity();
        }
    }

    private void launchNextActivity() {
        if (userManager.getUser() != null) {
            MainActivity_.intent(this).start();
        } else {
            OnboardingActivity_.intent(this).start();
        }
        // Finishing the splash keeps it out of the back stack, so back from the next screen does
        // not return here.
        finish();
    }
}
