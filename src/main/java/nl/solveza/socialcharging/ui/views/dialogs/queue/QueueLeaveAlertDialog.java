/*
 * Shows a two-button dialog whose subtitle is a format string filled with the address given at
 * construction. The positive button runs a listener supplied by the caller, and the negative one
 * just dismisses. The listener must be set before the dialog is first shown, because setupUI runs
 * once from onCreate and copies it onto the button then.
 */
package nl.solveza.socialcharging.ui.views.dialogs.queue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.views.dialogs.BaseDialog;

public class QueueLeaveAlertDialog extends BaseDialog {
    private String mAddress;
    private View.OnClickListener mOnClickListener;

    public QueueLeaveAlertDialog(Context context, String address) {
        super(context);
        mAddress = address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_queue_leave_alert);
        setupUI();
    }

    /**
     * Only has effect before onCreate runs; a later call changes the field but not the button that
     * was already wired.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private void setupUI() {
        TextView subTitleTv = findViewById(R.id.sub_title_text);
        Button positiveButton = findViewById(R.id.positive_button);
        Button negativeButton = findViewById(R.id.negative_button);

        subTitleTv.setText(
            getContext().getString(R.string.dialog_queue_leave_alert_subtitle_prefix, mAddress)
        );
        // The listener is attached as is, so the dialog stays open after a positive tap unless the
        // listener dismisses it. If no listener was set, the button gets null and a tap does
        // nothing.
        positiveButton.setOnClickListener(mOnClickListener);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
