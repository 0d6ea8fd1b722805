/*
 * Screen that shows one account setting with an on/off switch and reports the switch state back to
 * the activity that started it. Extras supply the title, the initial state and an int that picks
 * the illustration and body text by matching a SettingType ordinal. afterViews runs setupUI once
 * the views are bound. Each switch change replaces the result with RESULT_OK and an int extra of 1
 * or 0, so the last toggle before leaving wins.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.content.Intent;
import android.text.Html;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account_setting)
public class AccountSettingActivity extends BaseActivity {

    /**
     * Result key whose value is 1 for on and 0 for off, set in the switch listener.
     */
    public static final String LIST_ITEM_VALUE_CHANGED_EXTRA = "listItemValueChangedExtra";

    /**
     * Only ordinals cross between screens, so reordering these constants changes which content a
     * given int selects.
     */
    public static enum SettingType {
        LOCATION_SERVICES,
        SMART_CHARGING
    }

    @Extra
    protected String title;

    @Extra
    protected boolean enabled;

    /**
     * Compared against SettingType ordinals; a value that matches neither leaves the image and
     * body at their layout defaults.
     */
    @Extra
    protected int settingType;

    @ViewById(R.id.setting_switch)
    protected SwitchCompat mSettingSwitch;

    @ViewById(R.id.setting_image_view)
    protected ImageView mSettingImageView;

    @ViewById(R.id.setting_title_text_view)
    protected TextView mSettingTitleTextView;

    @ViewById(R.id.setting_body_text_view)
    protected TextView mSettingBodyTextView;

    //----------------------------------------------------------------------------------------------
    // Lifecycle:
    //----------------------------------------------------------------------------------------------

    @AfterViews
    void afterViews() {
        setupUI();
    }

    //----------------------------------------------------------------------------------------------
    // Setup:
    //----------------------------------------------------------------------------------------------

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        // The initial state is applied before the listener is attached, so it produces no result.
        mSettingSwitch.setChecked(enabled);
        mSettingTitleTextView.setText(title);

        if (settingType == SettingType.LOCATION_SERVICES.ordinal()) {
            // The body strings contain HTML, which Html.fromHtml turns into styled text.
            mSettingImageView.setImageResource(R.drawable.visual_setting_location_services);
            //noinspection deprecation
            mSettingBodyTextView.setText(Html.fromHtml(getString(R.string.account_location_services_body)));
        } else if (settingType == SettingType.SMART_CHARGING.ordinal()) {
            mSettingImageView.setImageResource(R.drawable.visual_setting_smart_charging);
            //noinspection deprecation
            mSettingBodyTextView.setText(Html.fromHtml(getString(R.string.account_smart_charging_body)));
        }

        mSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the switch is never toggled, setResult is never called and the caller
                // receives the default RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra(LIST_ITEM_VALUE_CHANGED_EXTRA, isChecked ? 1 : 0);
                setResult(RESULT_OK, intent);
            }
        });
    }
}
