/*
 * Subclass of AccountSettingActivity that fills its annotated fields: extras are read from the
 * intent into title, enabled and settingType, views are looked up by id once the layout is set,
 * and afterViews is then called. onCreate registers this activity as a view-changed listener while
 * its own notifier is swapped in, then sets the content view. The setContentView overrides fire
 * that notifier, so onViewChanged binds the fields. The nested IntentBuilder_ builds the start
 * intent with typed extras from a Context, a support fragment or a platform fragment.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountSettingActivity_
    extends AccountSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys match the parent's field names and are shared by the builder setters and
     * injectExtras_.
     */
    public final static String ENABLED_EXTRA = "enabled";
    public final static String TITLE_EXTRA = "title";
    public final static String SETTING_TYPE_EXTRA = "settingType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so listeners registered
        // there attach to this activity's notifier; the previous notifier is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the restore triggers the override below, which binds the views
        // and runs afterViews.
        setContentView(R.layout.activity_account_setting);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so the views are rebound however the content is
        // set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AccountSettingActivity_.IntentBuilder_ intent(Context context) {
        return new AccountSettingActivity_.IntentBuilder_(context);
    }

    public static AccountSettingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AccountSettingActivity_.IntentBuilder_(supportFragment);
    }

    public static AccountSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AccountSettingActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These ids must exist in the inflated layout, because setupUI uses all four fields
        // without null checks.
        mSettingSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.setting_switch));
        mSettingImageView = ((ImageView) hasViews.internalFindViewById(R.id.setting_image_view));
        mSettingTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.setting_title_text_view));
        mSettingBodyTextView = ((TextView) hasViews.internalFindViewById(R.id.setting_body_text_view));
        // Runs only after all four fields are assigned, which setupUI depends on.
        afterViews();
    }

    private void injectExtras_() {
        // Only keys that are present overwrite fields, so a missing extra keeps the current value;
        // for example, an intent with no settingType leaves 0, which is the LOCATION_SERVICES
        // ordinal.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(ENABLED_EXTRA)) {
                enabled = extras_.getBoolean(ENABLED_EXTRA);
            }
            if (extras_.containsKey(SETTING_TYPE_EXTRA)) {
                settingType = extras_.getInt(SETTING_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras when the intent is replaced; the fields follow the new intent but
        // the views are not refreshed.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AccountSettingActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by whichever constructor was used; startForResult checks
         * the support fragment first.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AccountSettingActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), AccountSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AccountSettingActivity_.class);
            fragment_ = fragment;
        }

        /**
         * A support fragment is tried first, then a platform fragment, then an activity. A plain
         * context falls back to startActivity, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public AccountSettingActivity_.IntentBuilder_ title(String title) {
            // Each setter stores its value under the matching key and returns the builder for
            // chaining.
            super.extra(TITLE_EXTRA, title);
            return this;
        }

        public AccountSettingActivity_.IntentBuilder_ enabled(boolean enabled) {
            super.extra(ENABLED_EXTRA, enabled);
            return this;
        }

        public AccountSettingActivity_.IntentBuilder_ settingType(int settingType) {
            super.extra(SETTING_TYPE_EXTRA, settingType);
            return this;
        }

    }

}
