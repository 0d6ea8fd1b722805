/*
 * Shows a question in a layout chosen by the caller, with an icon, a title, a sub title and two
 * labelled buttons. Callers store the content and listeners first and then show the dialog.
 * onCreate inflates the given layout, and setupUI copies the stored values into the views once, so
 * setter calls made after that do not update them.
 */
package nl.solveza.socialcharging.ui.views.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link QuestionDialog} by default and allow setting of {@link android.widget.TextView}s,
 * {@link android.widget.Button}s and an {@link android.widget.ImageView}.
 */
public class QuestionDialog extends AppCompatDialog {

    private int mLayoutRes;
    private int mIconRes;
    private int mTitle;
    private String mSubTitle;
    private int mPositiveButton;
    private int mNegativeButton;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;

    /**
     * The layout must contain icon_image, title_text, sub_title_text, positive_button and
     * negative_button, or setupUI fails on a null view.
     */
    public QuestionDialog(Context context, int layoutRes) {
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
     * Resolves the sub title string right away through the context, then delegates to the String
     * overload.
     */
    public void setContent(int iconRes, @StringRes int title, @StringRes int subTitle, int positiveButton,
            int negativeButton) {
        setContent(iconRes, title, getContext().getString(subTitle), positiveButton, negativeButton);
    }

    /**
     * Every int here is a resource id that setupUI applies later. A label left at 0 cannot be
     * resolved as a string.
     */
    public void setContent(int iconRes, @StringRes int title, String subTitle, int positiveButton, int negativeButton) {
        mIconRes = iconRes;
        mTitle = title;
        mSubTitle = subTitle;
        mPositiveButton = positiveButton;
        mNegativeButton = negativeButton;
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButtonListener = listener;
    }

    private void setupUI() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iconImage = findViewById(R.id.icon_image);
        TextView titleText = findViewById(R.id.title_text);
        TextView subTitleText = findViewById(R.id.sub_title_text);
        Button negativeButton = findViewById(R.id.negative_button);
        Button positiveButton = findViewById(R.id.positive_button);
        iconImage.setImageResource(mIconRes);
        titleText.setText(mTitle);
        subTitleText.setText(mSubTitle);
        positiveButton.setText(mPositiveButton);
        negativeButton.setText(mNegativeButton);
        // A null positive listener leaves that button with no handler. A listener that is set does
        // not dismiss the dialog unless it does so itself.
        positiveButton.setOnClickListener(mPositiveButtonListener);
        // Without a listener, the negative button falls back to plain dismissal.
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
