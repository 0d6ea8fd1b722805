/*
 * A title and value row whose content is fixed at construction. Each constructor stores its
 * arguments in fields and then calls init. init inflates list_item_status and copies the fields
 * into the two text views. Changing the fields afterwards would not update the screen.
 */
package nl.solveza.socialcharging.ui.views.lists;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.solveza.socialcharging.R;

public class StatusListItem extends LinearLayout {

    private String mTitle;
    private String mValue;
    private int mValueColor;
    private boolean mLinkDetection;

    public StatusListItem(Context context, String title, String value, int valueColor) {
        super(context);
        mTitle = title;
        mValue = value;
        mValueColor = valueColor;

        init(null, 0);
    }

    public StatusListItem(Context context, String title, String value) {
        super(context);
        mTitle = title;
        mValue = value;

        init(null, 0);
    }

    public StatusListItem(Context context, String title, String value, boolean linkDetection) {
        super(context);
        mTitle = title;
        mValue = value;
        mLinkDetection = linkDetection;

        init(null, 0);
    }

    /**
     * Inflation must come before the findViewById calls, because the two text views exist only
     * once list_item_status is inflated into this layout.
     */
    private void init(AttributeSet attrs, int defStyle) {

        inflate(getContext(), R.layout.list_item_status, this);

        final TextView cellTitleText = (TextView) findViewById(R.id.cell_title_text);
        final TextView cellValueText = (TextView) findViewById(R.id.cell_value_text);

        // A color of 0 keeps the layout's own value color. Only the first constructor sets a
        // color; the others leave it at 0.
        if (mValueColor != 0) {
            cellValueText.setTextColor(mValueColor);
        }

        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // value into links. Only the third constructor can switch this on.
        if (mLinkDetection) {
            cellValueText.setAutoLinkMask(Linkify.ALL);
        }

        cellTitleText.setText(mTitle);
        cellValueText.setText(mValue);
    }
}
