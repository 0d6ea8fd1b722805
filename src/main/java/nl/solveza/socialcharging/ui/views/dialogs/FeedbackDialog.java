/*
 * Shows a result dialog with an icon, a title, a sub title and a close button, built from resource
 * ids that the caller stores with setContent before the first show. onCreate applies them once
 * through setupUI.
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

import androidx.appcompat.app.AppCompatDialog;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link FeedbackDialog} with an icon, a title, a sub title and a close button.
 */
public class FeedbackDialog extends AppCompatDialog {

    /**
     * These fields hold resource ids and stay 0 unless setContent runs. A 0 id cannot be resolved
     * as a string by setText.
     */
    private int mIconRes;
    private int mTitle;
    private int mSubTitle;
    private View.OnClickListener mListener;

    public FeedbackDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        setupUI();
    }

    public void setContent(int iconRes, int title, int subTitle, View.OnClickListener listener) {
        mIconRes = iconRes;
        mTitle = title;
        mSubTitle = subTitle;
        mListener = listener;
    }

    private void setupUI() {
        // Clears the window's own background so that only the layout's drawn content shows around
        // the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iconImage = findViewById(R.id.icon_image);
        TextView titleText = findViewById(R.id.title_text);
        TextView subTitleText = findViewById(R.id.sub_title_text);
        Button positiveButton = findViewById(R.id.positive_button);
        iconImage.setImageResource(mIconRes);
        titleText.setText(mTitle);
        subTitleText.setText(mSubTitle);
        positiveButton.setText(R.string.feedback_close_button);
        // A supplied listener fully replaces the close behaviour, so it must dismiss the dialog
        // itself if that is needed. Without one, the button simply dismisses.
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
