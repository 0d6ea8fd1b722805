/*
 * Shows a success message with a title, a sub title and a close button, using string resource ids
 * that setContent stores before the first show. onCreate applies them once through setupUI.
 */
package nl.solveza.socialcharging.ui.views.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link SuccessDialog} with a title, a sub title and a close button.
 */
public class SuccessDialog extends AppCompatDialog {

    /**
     * Both ids stay 0 until setContent runs, and setText cannot resolve 0 as a string.
     */
    private int mTitle;
    private int mSubTitle;
    private View.OnClickListener mListener;

    public SuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success);
        setupUI();
    }

    public void setContent(int title, int subTitle, View.OnClickListener listener) {
        mTitle = title;
        mSubTitle = subTitle;
        mListener = listener;
    }

    private void setupUI() {
        // A transparent window background lets only the layout's own drawn shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleText = findViewById(R.id.title_text);
        TextView subTitleText = findViewById(R.id.sub_title_text);
        Button positiveButton = findViewById(R.id.positive_button);
        titleText.setText(mTitle);
        subTitleText.setText(mSubTitle);
        // The button label stays the same whatever content is set.
        positiveButton.setText(R.string.feedback_close_button);
        // A given listener replaces the default dismissal, so it must close the dialog itself when
        // that is wanted.
        if (mListener != null) {
            positiveButton.setOnClickListener(mListener);
        } else {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
