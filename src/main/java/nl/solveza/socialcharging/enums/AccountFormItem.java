/*
 * Each constant holds one on/off account setting: a title resource, a saved value, a pending edit
 * and the on/off text for the current value. Enum constants are single instances, so this state is
 * shared by every caller in the process. setContext must come before any setter, because each
 * setter rebuilds the text from string resources. setUpdatedValue stages an edit, saveUpdatedValue
 * commits it and resetValue discards it.
 */
package nl.solveza.socialcharging.enums;

import android.content.Context;

import nl.solveza.socialcharging.R;

public enum AccountFormItem {
    LOCATION_SERVICES(R.string.account_location_services_cell_title, true),
    SMART_CHARGING(R.string.account_smart_charging_cell_title, true);

    private int mTitleResId;
    private boolean mListType;
    private Context mContext;
    private String mText;
    // Off, as for a user without settings, until the account screen sets the user's value.
    private Object mInitialValue = 0;
    private Object mUpdatedValue;

    private AccountFormItem(int titleResId, boolean listType) {
        this.mTitleResId = titleResId;
        this.mListType = listType;
    }

    public String getText() {
        return mText;
    }

    public Object getValue() {
        // A pending edit wins over the saved value, and null means nothing is pending.
        return (mUpdatedValue == null) ? mInitialValue : mUpdatedValue;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setInitialValue(Object initialValue) {
        this.mInitialValue = initialValue;
        this.mUpdatedValue = null;

        this.mText = getTextForValue();
    }

    public void setUpdatedValue(Object value) {
        this.mUpdatedValue = value;

        this.mText = getTextForValue();
    }

    public void saveUpdatedValue() {
        if (this.mUpdatedValue != null) {
            this.setInitialValue(mUpdatedValue);
        }
    }

    public void resetValue() {
        this.mUpdatedValue = null;

        this.mText = getTextForValue();
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public boolean getListType() {
        return mListType;
    }

    private String getTextForValue() {
        switch (this) {
            case LOCATION_SERVICES:
                // Values must be Integer: 1 shows the on text, and any other number, such as the
                // default 0, shows off.
                return ((Integer) getValue() == 1) ? this.mContext.getString(R.string.account_setting_switch_on) : this.mContext.getString(R.string.account_setting_switch_off);
            case SMART_CHARGING:
                return ((Integer) getValue() == 1) ? this.mContext.getString(R.string.account_setting_switch_on) : this.mContext.getString(R.string.account_setting_switch_off);
        }

        return null;
    }
}
