/*
 * Lets the user pick one numeric option on a NumberPicker. Each option value is multiplied by 10
 * and truncated to an int to build the picker range, and each label becomes that step's displayed
 * text. getSelectedValue divides the picked value back by 10. setContent must be called before
 * showing; getSelectedValue works only after onCreate, because setupUI assigns mNumberPicker.
 */
package nl.solveza.socialcharging.ui.views.dialogs.smart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.smart.SmartFormFieldOption;

public class SmartNumberSelectDialog extends AppCompatDialog {
    private int mLayoutRes;

    private int mIconRes;
    private String mTitle;
    /**
     * Boxed value that setupUI unboxes, so a null here throws when the dialog is created.
     */
    private Double mDefaultValue;
    private int mPositiveButton;
    private int mNegativeButton;
    /**
     * Each option's value must be a Double at runtime for the cast in setupUI.
     */
    private List<SmartFormFieldOption> mOptionList;

    private NumberPicker mNumberPicker;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;

    public SmartNumberSelectDialog(Context context, int layoutRes) {
        super(context);
        mLayoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutRes);
        setupUI();
    }

    public void setContent(String title, Double defaultValue, List<SmartFormFieldOption> optionList) {
        mTitle = title;
        mDefaultValue = defaultValue;
        mOptionList = optionList;
        mIconRes = R.drawable.icn_smart_lightning;
        mPositiveButton = R.string.dialog_smart_positive_button;
        mNegativeButton = R.string.dialog_smart_number_select_negative_button;
    }

    /**
     * Reverses the scaling by 10; for example, picker value 75 returns 7.5.
     */
    public Double getSelectedValue() {
        return mNumberPicker.getValue() / 10d;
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
        Button positiveButton = findViewById(R.id.positive_button);
        Button negativeButton = findViewById(R.id.negative_button);
        mNumberPicker = findViewById(R.id.number_picker);

        iconIv.setImageResource(mIconRes);
        titleTv.setText(mTitle);
        positiveButton.setText(mPositiveButton);
        negativeButton.setText(mNegativeButton);
        negativeButton.setPaintFlags(negativeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The picker range is the smallest to the largest scaled option value, whatever order the
        // list is in.
        int total = mOptionList.size();
        int minValue = Integer.MAX_VALUE;
        int maxValue = Integer.MIN_VALUE;
        // Truncation rather than rounding: a default of 7.5 gives 75, and 7.55 also gives 75.
        int selectedValue = (int) (mDefaultValue * 10);

        String[] displayedValues = new String[total];

        // Label i is shown at picker value minValue + i. So the options must be ascending,
        // consecutive 0.1 steps for labels to line up. The array length must also be at least
        // maxValue - minValue + 1, or NumberPicker rejects it. For example, 7.0, 7.1 and 7.2 give
        // 70 to 72 with three labels.
        for (int i = 0; i < total; i++) {
            SmartFormFieldOption option = mOptionList.get(i);
            int realValue = (int) ((double) option.value * 10);
            minValue = Math.min(minValue, realValue);
            maxValue = Math.max(maxValue, realValue);
            displayedValues[i] = option.label;
        }

        // Min and max are set before the value, so the default is taken against the new range.
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setMaxValue(maxValue);
        mNumberPicker.setValue(selectedValue);
        mNumberPicker.setDisplayedValues(displayedValues);

        positiveButton.setOnClickListener(mPositiveButtonListener);

        // Without a caller listener, the negative button only dismisses the dialog.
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
