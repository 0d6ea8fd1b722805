/*
 * Asks the user to confirm saving a favorite location, with an editable address field and save and
 * cancel buttons. The caller passes the address and save listener to setContent before the first
 * show. Android runs onCreate once, on that first show, and setupUI copies the values into the
 * views there, so later setContent calls never reach the views. The save listener can then read
 * the entered text through getAddress.
 */
package nl.solveza.socialcharging.ui.views.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link FavoriteLocationDialog} before allowing an user to save a favorite location.
 */
public class FavoriteLocationDialog extends BaseDialog {

    private String mAddress;
    private View.OnClickListener mListener;

    public FavoriteLocationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_favorite_location);
        setupUI();
    }

    /**
     * Only stores the values for setupUI to apply; a null listener leaves the save button with no
     * click handler.
     */
    public void setContent(String address, View.OnClickListener listener) {
        mAddress = address;
        mListener = listener;
    }

    private void setupUI() {
        ImageView iconImage = findViewById(R.id.icon_image);
        TextView titleText = findViewById(R.id.title_text);
        TextView subTitleText = findViewById(R.id.sub_title_text);
        EditText addressText = findViewById(R.id.address_text);
        Button positiveButton = findViewById(R.id.positive_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        iconImage.setImageResource(R.drawable.icn_save_location);
        titleText.setText(R.string.dialog_favorite_location_title);
        subTitleText.setText(R.string.dialog_favorite_location_sub_title);
        // The address is shown only as a hint, so it is not part of the field's text.
        addressText.setHint(mAddress);
        positiveButton.setText(R.string.dialog_favorite_location_save_button);
        cancelButton.setText(R.string.dialog_favorite_location_cancel_button);
        if (mListener != null) {
            positiveButton.setOnClickListener(mListener);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the typed text, trimmed. If the user typed nothing and only the hint is visible, the
     * result is "". This needs the inflated layout, so call it after the dialog has been shown.
     */
    public String getAddress() {
        EditText addressText = findViewById(R.id.address_text);
        return addressText.getText().toString().trim();
    }
}
