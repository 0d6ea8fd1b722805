/*
 * Shows a confirmation with a fixed title and icon and a coloured sentence that joins a question
 * label and a chosen value. setContent and the listeners must be set before the dialog is shown,
 * because setupUI reads all fields once from onCreate. The positive button runs the caller's
 * listener. The negative button uses the caller's listener if one was set, and otherwise
 * dismisses.
 */
package nl.solveza.socialcharging.ui.views.dialogs.smart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import nl.solveza.socialcharging.R;

public class SmartConfirmDialog extends AppCompatDialog {
    private int mLayoutRes;

    private String mTitle;
    private String mFeedback;
    private int mIconRes;
    /**
     * Button texts are kept as string resource ids and passed to setText(int).
     */
    private int mPositiveButton;
    private int mNegativeButton;

    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;

    public SmartConfirmDialog(Context context, int layoutRes) {
        super(context);
        mLayoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutRes);
        setupUI();
    }

    /**
     * Builds HTML with font tags: the label and the value share one colour, and the linking phrase
     * between them has another. The arguments are inserted without escaping, so Html.fromHtml
     * parses any markup characters in them.
     */
    public void setContent(String questionLabel, String value) {
        mTitle = getContext().getString(R.string.dialog_smart_confirm_title);
        mFeedback = "<font color=#FC8B24>" + questionLabel + "</font> " +
            "<font color=#5C5C5C>" + getContext().getString(R.string.dialog_smart_confirm_feedback_link) + "</font> " +
            "<font color=#FC8B24>" + value + "</font>";
        mIconRes = R.drawable.icn_smart_confirm;
        mPositiveButton = R.string.dialog_smart_confirm_positive_button;
        mNegativeButton = R.string.dialog_smart_confirm_negative_button;
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButtonListener = listener;
    }

    private void setupUI() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iconIv = findViewById(R.id.icon_image);
        TextView titleTv = findViewById(R.id.title_text);
        TextView feedbackTv = findViewById(R.id.feedback_text);
        Button negativeButton = findViewById(R.id.negative_button);
        Button positiveButton = findViewById(R.id.positive_button);

        iconIv.setImageResource(mIconRes);
        titleTv.setText(mTitle);
        feedbackTv.setText(Html.fromHtml(mFeedback));
        positiveButton.setText(mPositiveButton);
        negativeButton.setText(mNegativeButton);
        // The underline flag is ORed in so that the flags the button already has are kept.
        negativeButton.setPaintFlags(negativeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The dialog is not dismissed automatically after a positive tap; the listener has to do
        // it if needed.
        positiveButton.setOnClickListener(mPositiveButtonListener);

        // With no negative listener set, the negative button falls back to just closing the
        // dialog.
        if (mNegativeButtonListener != null) {
            negativeButton.setOnClickListener(mNegativeButtonListener);
        } else {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
