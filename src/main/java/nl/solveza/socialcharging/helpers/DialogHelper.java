/*
 * Builds the app's dialogs: a wrapper around QueueAlertDialog construction, a picker for how long
 * to join the availability queue, and a feedback dialog that swaps in network-error text. The
 * queue picker is an AlertDialog with a custom centred title, a list of durations reported to a
 * listener in seconds, and a cancel button recoloured once shown. The feedback dialog's text
 * depends on the kind of Retrofit error passed in.
 */
package nl.solveza.socialcharging.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.interfaces.AvailabilityQueueAlertDialogListener;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;
import nl.solveza.socialcharging.ui.views.dialogs.queue.QueueAlertDialog;

import retrofit.RetrofitError;

public class DialogHelper {

    public static QueueAlertDialog getQueueAlertDialog(Context context, int colleaguesWaiting) {
        return new QueueAlertDialog(context, colleaguesWaiting);
    }

    public static AlertDialog getQueueAddAlertDialog(final Context context, final AvailabilityQueueAlertDialogListener listener) {
        final Resources resources = context.getResources();

        // These labels and the durations array are parallel: the clicked index selects the
        // duration, so both must keep the same length and order.
        final CharSequence[] choices = {
                resources.getString(R.string.dialog_availability_queue_duration_15_min),
                resources.getString(R.string.dialog_availability_queue_duration_30_min),
                resources.getString(R.string.dialog_availability_queue_duration_1_hour),
                resources.getString(R.string.dialog_availability_queue_duration_2_hours),
                resources.getString(R.string.dialog_availability_queue_duration_4_hours),
                resources.getString(R.string.dialog_availability_queue_duration_8_hours)
        };

        // Durations in seconds, matching the choices above
        final int[] durations = {
                15 * 60,
                30 * 60,
                60 * 60,
                2 * 60 * 60,
                4 * 60 * 60,
                8 * 60 * 60
        };

        // getDimension returns pixels as a float; the cast truncates it for setPadding.
        final int padding = (int) resources.getDimension(R.dimen.default_side_margin);

        // Create dialog title using a custom view
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(resources.getString(R.string.dialog_availability_queue_add_title));
        TextViewCompat.setTextAppearance(titleView, R.style.Text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);
        builder.setInverseBackgroundForced(true);
        builder.setCustomTitle(titleView);
        builder.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list position, e.g. the third label sends 3600 seconds; with a null
                // listener the click only closes the dialog.
                if(listener != null) listener.durationItemClicked(durations[which]);
            }

        });

        // Set cancel button and get button color
        builder.setNegativeButton(resources.getString(R.string.cancel_button), null);
        // Cancel has no listener, so it only dismisses; its color is resolved here and applied in
        // onShow.
        final int buttonColor = ContextCompat.getColor(context, R.color.text_color_regular);

        final AlertDialog alertDialog = builder.create();

        // Restyle buttons when shown
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // The dialog's buttons are created when it is shown, so getButton would return null
            // before this point.
            @Override
            public void onShow(DialogInterface dialog) {
                // Set color of negative button
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
            }

        });

        return alertDialog;
    }

    /**
     * A NETWORK-kind error replaces the given title and message with the network error texts but
     * keeps the drawable and listener; a null error or any other kind uses the given resources.
     */
    public static FeedbackDialog getFeedbackAlertDialog(Context context, int drawableRes, int titleRes, int messageRes, View.OnClickListener listener, RetrofitError error) {
        FeedbackDialog feedbackDialog = new FeedbackDialog(context);

        // Set dialog content
        if(error != null && error.getKind() == RetrofitError.Kind.NETWORK){
            feedbackDialog.setContent(drawableRes, R.string.feedback_network_error_title, R.string.feedback_network_error_message, listener);
        } else {
            feedbackDialog.setContent(drawableRes, titleRes, messageRes, listener);
        }

        return feedbackDialog;
    }

}
