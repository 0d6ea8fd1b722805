/*
 * Shows a titled list of charging options as one full-width button per option and reports which
 * one was tapped. The caller constructs it with a layout resource, then calls setContent and
 * setPositiveButtonListener before showing it; onCreate inflates the layout and builds the buttons
 * from mOptions. A tap stores that button's index in mSelectedIndex and then calls the positive
 * listener, which can read getSelectedValue and getSelectedLabel.
 */
package nl.solveza.socialcharging.ui.views.dialogs.smart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.smart.SmartFormFieldOption;

public class SmartButtonSelectDialog extends AppCompatDialog {
    private int mLayoutRes;
    private int mIconRes;
    private String mTitle;
    private List<SmartFormFieldOption> mOptions;

    /**
     * Index into mOptions, taken from the tag of the tapped button.
     */
    private int mSelectedIndex;
    private View.OnClickListener mPositiveButtonListener;

    public SmartButtonSelectDialog(Context context, int layoutRes) {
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
     * Must run before the dialog is shown, since setupUI reads mOptions and mTitle once; a null
     * list there throws. The icon is always the question icon, whatever the arguments.
     */
    public void setContent(String title, List<SmartFormFieldOption> options) {
        mTitle = title;
        mOptions = options;
        mIconRes = R.drawable.icn_smart_question;
    }

    /**
     * The option's value must be a String for this cast. mSelectedIndex stays 0 until a button is
     * tapped.
     */
    public String getSelectedValue() {
        return (String) mOptions.get(mSelectedIndex).value;
    }

    /**
     * Returns the model's label, not the localized text shown on the button.
     */
    public String getSelectedLabel() {
        return mOptions.get(mSelectedIndex).label;
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    private void setupUI() {
        // A transparent window background means only the inflated layout's own background is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iconIv = findViewById(R.id.icon_image);
        TextView titleTv = findViewById(R.id.title_text);

        iconIv.setImageResource(mIconRes);
        titleTv.setText(mTitle);

        LinearLayout buttonContainerLL = findViewById(R.id.button_container);

        // Buttons are added in list order, so the tag i of each button maps back to the same
        // option.
        for (int i = 0, l = mOptions.size(); i < l; i++) {
            SmartFormFieldOption option = mOptions.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = getContext().getResources()
                .getDimensionPixelSize(R.dimen.default_view_margin);

            // Only the values "green", "fast" and "cheap" (any case) get an icon and a localized
            // label; any other value gives a button with empty text and no left icon. The value is
            // turned into text with String.valueOf, so a non-String value is matched by its text
            // form and null becomes "null".
            String label = "";
            Drawable leftIcon = null;
            String value = String.valueOf(option.value);

            if (value.equalsIgnoreCase("green")) {
                leftIcon = ContextCompat.getDrawable(getContext(), R.drawable.icn_green_charging);
                label = getContext().getString(R.string.dialog_smart_charging_type_green);
            } else if (value.equalsIgnoreCase("fast")) {
                leftIcon = ContextCompat.getDrawable(getContext(), R.drawable.icn_fast_charging);
                label = getContext().getString(R.string.dialog_smart_charging_type_fast);
            } else if (value.equalsIgnoreCase("cheap")) {
                leftIcon = ContextCompat.getDrawable(getContext(), R.drawable.icn_cheap_charging);
                label = getContext().getString(R.string.dialog_smart_charging_type_cheap);
            }

            // setCompoundDrawables draws with the bounds already set on each drawable, so the
            // sizes here are raw pixels: 60 by 60 for the left icon and 16 by 28 for the arrow.
            if (leftIcon != null)
                leftIcon.setBounds(0, 0, 60, 60);

            Drawable rightIcon = ContextCompat.getDrawable(getContext(), R.drawable.button_arrow_orange);
            rightIcon.setBounds(0, 0, 16, 28);

            // The theme wrapper applies the Button_Smart style to the button created in code; the
            // background and text colour set below override whatever that style sets for them.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.Button_Smart);
            Button button = new Button(contextThemeWrapper);
            button.setBackgroundResource(R.drawable.button_smart_bg);
            button.setCompoundDrawables(leftIcon, null, rightIcon, null);
            button.setLayoutParams(layoutParams);
            button.setTag(i);
            button.setText(label);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.app_accent));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index must be stored before the listener runs so that getSelectedValue
                    // inside the listener sees this tap. A tap before setPositiveButtonListener
                    // was called throws, and the dialog is not dismissed here.
                    mSelectedIndex = (int) v.getTag();
                    mPositiveButtonListener.onClick(v);
                }
            });

            buttonContainerLL.addView(button);
        }
    }
}
