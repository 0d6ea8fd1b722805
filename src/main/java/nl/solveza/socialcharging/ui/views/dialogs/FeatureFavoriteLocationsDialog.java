/*
 * Shows a fixed layout with a positive and a negative button. The negative button dismisses the
 * dialog, and the positive button runs the listener given to setOnClickListener. That listener
 * must be set before the first show, because setupUI copies it to the button only once, in
 * onCreate.
 */
package nl.solveza.socialcharging.ui.views.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link FeatureFavoriteLocationsDialog} with a positive and a negative button.
 */
public class FeatureFavoriteLocationsDialog extends BaseDialog {

    private View.OnClickListener mOnClickListener;

    public FeatureFavoriteLocationsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feature_favorite_locations);
        setupUI();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private void setupUI() {
        Button positiveButton = findViewById(R.id.positive_button);
        Button negativeButton = findViewById(R.id.negative_button);
        // Nothing here dismisses on a positive click, and a null listener leaves the button with
        // no handler.
        positiveButton.setOnClickListener(mOnClickListener);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
