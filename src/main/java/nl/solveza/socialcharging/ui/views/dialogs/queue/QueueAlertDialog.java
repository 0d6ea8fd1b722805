/*
 * Shows how many colleagues are waiting, with wording that depends on the count. The count is
 * fixed at construction and written into the layout once onCreate has inflated it. The only button
 * dismisses the dialog.
 */
package nl.solveza.socialcharging.ui.views.dialogs.queue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.views.dialogs.BaseDialog;

public class QueueAlertDialog extends BaseDialog {
    /**
     * Count set once in the constructor and read only by setupUI.
     */
    private int mColleaguesWaiting;

    public QueueAlertDialog(Context context, int colleaguesWaiting) {
        super(context);
        mColleaguesWaiting = colleaguesWaiting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_queue_alert);
        setupUI();
    }

    private void setupUI() {
        TextView colleaguesWaitingTv = findViewById(R.id.colleagues_waiting_text_view);

        // Only exactly 1 uses the singular string; 0, negative and larger counts all take the
        // plural one. For example, 3 gives the plural string with "3" filled in as text through
        // String.valueOf.
        if (mColleaguesWaiting == 1) {
            colleaguesWaitingTv.setText(
                getContext().getString(R.string.queue_alert_colleagues_waiting_one, String.valueOf(mColleaguesWaiting))
            );
        } else {
            colleaguesWaitingTv.setText(
                getContext().getString(R.string.queue_alert_colleagues_waiting_other, String.valueOf(mColleaguesWaiting))
            );
        }

        Button positiveButton = findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the dialog and reports nothing back to the caller.
                dismiss();
            }
        });
    }
}
