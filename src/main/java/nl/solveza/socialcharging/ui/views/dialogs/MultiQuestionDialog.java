/*
 * Offers a choice of durations as seven buttons that share one click listener from the caller. The
 * listener must be set through setOnClickListener before the first show, since setupUI wires it
 * only once, in onCreate. Each button carries its hour count as its tag, so the listener can tell
 * the clicked button apart by the view's tag instead of its id.
 */
package nl.solveza.socialcharging.ui.views.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link MultiQuestionDialog} to show multiple buttons with hour(s) as text and value.
 */
public class MultiQuestionDialog extends AppCompatDialog {

    private View.OnClickListener mOnClickListener;

    public MultiQuestionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_question);
        setupUI();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private void setupUI() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button unknownButton = findViewById(R.id.unknown_button);
        Button oneHourButton = findViewById(R.id.one_hour_button);
        Button twoHoursButton = findViewById(R.id.two_hours_button);
        Button fourHoursButton = findViewById(R.id.four_hours_button);
        Button eightHoursButton = findViewById(R.id.eight_hours_button);
        Button twelveHoursButton = findViewById(R.id.twelve_hours_button);
        Button manyHoursButton = findViewById(R.id.many_hours_button);

        // Tags are boxed Integers counting hours. For example, the twelve hours button yields 12,
        // the unknown button yields 0 and the many hours button yields 24.
        unknownButton.setTag(0);
        oneHourButton.setTag(1);
        twoHoursButton.setTag(2);
        fourHoursButton.setTag(4);
        eightHoursButton.setTag(8);
        twelveHoursButton.setTag(12);
        manyHoursButton.setTag(24);

        // No button dismisses the dialog here, so the shared listener must do it. A null listener
        // leaves all seven buttons without a handler.
        unknownButton.setOnClickListener(mOnClickListener);
        oneHourButton.setOnClickListener(mOnClickListener);
        twoHoursButton.setOnClickListener(mOnClickListener);
        fourHoursButton.setOnClickListener(mOnClickListener);
        eightHoursButton.setOnClickListener(mOnClickListener);
        twelveHoursButton.setOnClickListener(mOnClickListener);
        manyHoursButton.setOnClickListener(mOnClickListener);
    }
}
