/*
 * Subclass of WebViewActivity that fills in its assetFileName extra and web view field, then calls
 * afterViews once the layout is set. onCreate registers the activity as a view-change listener and
 * copies the extra, then sets the layout. The notifier callback from that layout binds mWebView
 * and runs afterViews, and setIntent copies the extra again. The nested IntentBuilder_ puts the
 * extra into the start intent and launches it from a context, a platform fragment or a support
 * fragment.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the asset file name extra and the web view into WebViewActivity. It is
 * started through the intent(...) builders.
 */
public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by injectExtras_ and the builder's assetFileName setter; the value only
     * arrives because both use the same key.
     */
    public final static String ASSET_FILE_NAME_EXTRA = "assetFileName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping this activity's notifier in around init_ and super.onCreate makes the
        // registration in init_ land on onViewChangedNotifier_, which the setContentView overrides
        // fire later; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged, so mWebView is bound and
        // afterViews runs before onCreate returns.
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so any later layout change rebinds mWebView and
        // runs afterViews again, which reloads the asset.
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

    public static WebViewActivity_.IntentBuilder_ intent(Context context) {
        return new WebViewActivity_.IntentBuilder_(context);
    }

    public static WebViewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new WebViewActivity_.IntentBuilder_(fragment);
    }

    public static WebViewActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new WebViewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The web view must be bound before afterViews, because afterViews calls loadUrl on
        // mWebView.
        mWebView = hasViews.internalFindViewById(R.id.web_view);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or without this key, assetFileName keeps its current value rather than
        // being cleared.
        if (extras_!= null) {
            if (extras_.containsKey(ASSET_FILE_NAME_EXTRA)) {
                assetFileName = extras_.getString(ASSET_FILE_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reading the extras again lets a new intent replace assetFileName, but the page is only
        // reloaded when afterViews runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebViewActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context;
            // a non-Activity context starts the screen without delivering a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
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

        public WebViewActivity_.IntentBuilder_ assetFileName(String assetFileName) {
            return super.extra(ASSET_FILE_NAME_EXTRA, assetFileName);
        }

    }

}
