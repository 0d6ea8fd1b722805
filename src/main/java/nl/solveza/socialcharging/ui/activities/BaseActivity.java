/*
 * Shared base activity that gives subclasses analytics tracking, factory methods for the app's
 * dialogs, and the check-in and check-out flows. onCreate fetches the default tracker from
 * MainApplication. trackScreen and trackEvent do nothing while that tracker is null, so calls made
 * before onCreate, or when no tracker exists, are dropped silently. The dialog getters build and
 * configure a dialog but leave showing it to the caller. Check-in runs a question dialog, then a
 * duration dialog, then a UserManager request behind a progress dialog, while check-out skips the
 * duration step. On success the ChargingStateCallback gets the response; on failure a feedback
 * dialog is shown and the callback is not called.
 */
package nl.solveza.socialcharging.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import nl.solveza.socialcharging.MainApplication;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.interfaces.ChargingStateCallback;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.smart.SmartFormFieldOption;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.views.dialogs.FavoriteLocationDialog;
import nl.solveza.socialcharging.ui.views.dialogs.FeatureFavoriteLocationsDialog;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;
import nl.solveza.socialcharging.ui.views.dialogs.MultiQuestionDialog;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.ui.views.dialogs.QuestionDialog;
import nl.solveza.socialcharging.ui.views.dialogs.SuccessDialog;
import nl.solveza.socialcharging.ui.views.dialogs.queue.QueueLeaveAlertDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartButtonSelectDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartConfirmDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartNumberSelectDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartTimeSelectDialog;

import retrofit.RetrofitError;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Log tag shared by the debug lines that both tracking methods write.
     */
    private static final String TRACKER_TAG = "TRACK";

    /**
     * Stays null until onCreate runs, or if MainApplication supplies no tracker; each tracking
     * method checks it before use.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so a subclass that tracks in its own onCreate after
        // calling super already has the tracker.
        this.mTracker = MainApplication.getDefaultTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow (android.R.id.home) just finishes this activity instead of
        // navigating to a parent; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Tracking:
    //----------------------------------------------------------------------------------------------

    public void trackScreen(String name) {
        if (mTracker != null) {
            Log.d(TRACKER_TAG, "Screen: " + name);
            // The name is set on the tracker, and the screen-view hit built next takes it from
            // there instead of carrying one of its own.
            mTracker.setScreenName(name);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackEvent(String category, String action, String label, long value) {
        if (mTracker != null) {
            // Only the category is logged; action, label and value go only into the hit.
            Log.d(TRACKER_TAG, "Event category: " + category);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    //----------------------------------------------------------------------------------------------
    // Dialogs:
    //----------------------------------------------------------------------------------------------

    public ProgressDialog getProgressDialog() {
        final ProgressDialog dialog = new ProgressDialog(this);
        // Made non-cancelable, so the caller owns dismissing it.
        dialog.setCancelable(false);
        return dialog;
    }

    public SuccessDialog getSuccessDialog(@StringRes int title, @StringRes int message) {
        final SuccessDialog dialog = new SuccessDialog(this);
        dialog.setContent(title, message, null);
        return dialog;
    }

    public FeedbackDialog getFeedbackDialog(@StringRes int title, @StringRes int message) {
        // The shorter overloads all use the ldr_fail icon and delegate to the five-argument
        // version; those without an exception always show the given title and message.
        return getFeedbackDialog(R.drawable.ldr_fail, title, message, null, null);
    }

    public FeedbackDialog getFeedbackDialog(@StringRes int title, @StringRes int message, View.OnClickListener onClickListener) {
        return getFeedbackDialog(R.drawable.ldr_fail, title, message, onClickListener, null);
    }

    public FeedbackDialog getFeedbackDialog(@StringRes int title, @StringRes int message, View.OnClickListener onClickListener, RetrofitError exception) {
        return getFeedbackDialog(R.drawable.ldr_fail, title, message, onClickListener, exception);
    }

    /**
     * A RetrofitError of kind NETWORK replaces the given title and message with the generic
     * network-error strings but keeps the icon and listener; a null exception or any other kind
     * shows the given text.
     */
    public FeedbackDialog getFeedbackDialog(@DrawableRes int icon, @StringRes int title, int messageRes, View.OnClickListener onClickListener, RetrofitError exception) {
        final FeedbackDialog dialog = new FeedbackDialog(this);
        if (exception != null && exception.getKind() == RetrofitError.Kind.NETWORK) {
            dialog.setContent(icon, R.string.feedback_network_error_title, R.string.feedback_network_error_message, onClickListener);
        } else {
            dialog.setContent(icon, title, messageRes, onClickListener);
        }
        return dialog;
    }

    /**
     * The caller builds the subtitle; check-in uses the green layout and the check-in icon.
     */
    private QuestionDialog getCheckinDialog(String subtitle) {
        final QuestionDialog dialog = new QuestionDialog(this, R.layout.dialog_question_green);
        dialog.setContent(
                R.drawable.icn_inchecken,
                R.string.dialog_checkin_title,
                subtitle,
                R.string.dialog_checkinout_positive_button,
                R.string.dialog_checkinout_negative_button);
        return dialog;
    }

    private QuestionDialog getCheckoutDialog(ChargingRegion chargingRegion) {
        // Unlike the check-in dialog, this one derives its own subtitle from the region.
        final String subtitle = StringHelper.getAddressCity(chargingRegion);
        final QuestionDialog dialog = new QuestionDialog(this, R.layout.dialog_question_blue);
        dialog.setContent(
                R.drawable.icn_uitchecken,
                R.string.dialog_checkout_title,
                subtitle,
                R.string.dialog_checkinout_positive_button,
                R.string.dialog_checkinout_negative_button);
        return dialog;
    }

    public QuestionDialog getPhotoSourceDialog(@StringRes int title) {
        final QuestionDialog dialog = new QuestionDialog(this, R.layout.dialog_question_green);
        // Uses the same argument order as the check-in dialogs, where the fourth string is the
        // positive button, so library takes the positive slot and camera the negative one.
        dialog.setContent(
                R.drawable.icn_photo_source,
                title,
                R.string.dialog_photo_source_subtitle,
                R.string.dialog_photo_source_library_button,
                R.string.dialog_photo_source_camera_button);
        return dialog;
    }

    public FavoriteLocationDialog getFavoriteLocationDialog() {
        final FavoriteLocationDialog dialog = new FavoriteLocationDialog(this);
        return dialog;
    }

    public MultiQuestionDialog getMultiQuestionDialog() {
        final MultiQuestionDialog dialog = new MultiQuestionDialog(this);
        return dialog;
    }

    public QueueLeaveAlertDialog getQueueLeaveAlertDialog(String content) {
        final QueueLeaveAlertDialog dialog = new QueueLeaveAlertDialog(this, content);
        return dialog;
    }

    public FeatureFavoriteLocationsDialog getFeatureFavoriteLocationsDialog() {
        final FeatureFavoriteLocationsDialog dialog = new FeatureFavoriteLocationsDialog(this);
        return dialog;
    }

    public SmartTimeSelectDialog getTimeSelectDialog(String title, String address) {
        final SmartTimeSelectDialog dialog = new SmartTimeSelectDialog(this, R.layout.dialog_smart_time_select);
        dialog.setContent(title, address);
        return dialog;
    }

    public SmartButtonSelectDialog getButtonSelectDialog(String title, List<SmartFormFieldOption> options) {
        final SmartButtonSelectDialog dialog = new SmartButtonSelectDialog(this, R.layout.dialog_smart_button_select);
        dialog.setContent(title, options);
        return dialog;
    }

    public SmartNumberSelectDialog getNumberSelectDialog(String title, Double defaultValue, List<SmartFormFieldOption> options) {
        final SmartNumberSelectDialog dialog = new SmartNumberSelectDialog(this, R.layout.dialog_smart_number_select);
        dialog.setContent(title, defaultValue, options);
        return dialog;
    }

    public SmartConfirmDialog getConfirmDialog(String title, String message) {
        final SmartConfirmDialog dialog = new SmartConfirmDialog(this, R.layout.dialog_smart_confirm);
        dialog.setContent(title, message);
        return dialog;
    }

    /**
     * Only the positive button gets a listener here, so declining never reaches the duration
     * question or the callback.
     */
    public void showCheckinQuestionUser(final ChargingRegion chargingRegion, final ChargingStateCallback callback) {
        final QuestionDialog questionDialog = getCheckinDialog(StringHelper.getAddressCity(chargingRegion));
        questionDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the next dialog opens, so only one question is on screen at a
                // time.
                questionDialog.dismiss();
                showCheckinDurationQuestion(chargingRegion, callback);
            }
        });
        questionDialog.show();
    }

    private void showCheckinDurationQuestion(final ChargingRegion chargingRegion, final ChargingStateCallback callback) {
        final MultiQuestionDialog questionDialog = getMultiQuestionDialog();
        questionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDialog.dismiss();
                // Precondition: each option view in the multi-question dialog carries its hour
                // count as an Integer tag.
                final Integer hours = (Integer) v.getTag();
                // Hours are converted to seconds for the request; for example, a tag of 2 sends
                // 7200.
                checkinUser(chargingRegion, hours * 3600, callback);
            }
        });
        questionDialog.show();
    }

    private void checkinUser(final ChargingRegion chargingRegion, final int timeCheckinSeconds, final ChargingStateCallback callback) {
        // The progress dialog covers the request and is dismissed in both outcomes before anything
        // else happens.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();

        final UserManager userManager = UserManager_.getInstance_(this);
        // The region id and the duration in seconds go to UserManager, and the result comes back
        // through the LoadCallback.
        userManager.checkin(chargingRegion.getRegionId(), timeCheckinSeconds, new LoadCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                progressDialog.dismiss();
                // The callback is optional; a null callback makes a successful check-in end with
                // only the progress dialog closing.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(RetrofitError exception) {
                progressDialog.dismiss();
                // The exception is not passed on here, so even a network failure shows the
                // check-in error text, not the network message.
                getFeedbackDialog(R.string.feedback_checkin_error_title, R.string.feedback_checkin_error_message).show();
            }
        });
    }

    /**
     * Same flow as check-in but with one question: confirming goes straight to the check-out
     * request.
     */
    public void showCheckoutQuestionUser(final ChargingRegion chargingRegion, final ChargingStateCallback callback) {
        final QuestionDialog questionDialog = getCheckoutDialog(chargingRegion);
        questionDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDialog.dismiss();
                checkoutUser(chargingRegion, callback);
            }
        });
        questionDialog.show();
    }

    /**
     * Mirrors checkinUser but sends only the region id, and failures show the check-out error
     * text.
     */
    private void checkoutUser(final ChargingRegion chargingRegion, final ChargingStateCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();

        final UserManager userManager = UserManager_.getInstance_(this);
        userManager.checkout(chargingRegion.getRegionId(), new LoadCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                progressDialog.dismiss();
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(RetrofitError exception) {
                progressDialog.dismiss();
                getFeedbackDialog(R.string.feedback_checkout_error_title, R.string.feedback_checkout_error_message).show();
            }
        });
    }

}
