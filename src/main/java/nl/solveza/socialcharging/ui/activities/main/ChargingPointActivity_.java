/*
 * Subclass that wires ChargingPointActivity through the AndroidAnnotations API. In onCreate it
 * injects the ChargingPointsManager bean and the intent extras and then sets the layout. When the
 * content view is set it binds the pager and tab views and calls afterViews. IntentBuilder_
 * targets this subclass, so screens opened through it get this injection. It also writes the
 * extras under the same keys that injectExtras_ reads.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChargingPointActivity_
    extends ChargingPointActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys equal to the annotated field names. The builder writes them and injectExtras_
     * reads them, so both sides must use the same key.
     */
    public final static String REGION_ID_EXTRA = "regionId";
    public final static String TAB_INDEX_EXTRA = "tabIndex";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in so that registerOnViewChangedListener in init_
        // registers with it. init_ runs before super.onCreate, so the bean and extras are in place
        // before the base class starts. The old notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overrides below notify onViewChangedNotifier_ directly, so restoring the previous
        // notifier first does not stop this activity from receiving its own view callback.
        setContentView(R.layout.activity_charging_point);
    }

    /**
     * The view lookup that onViewChanged uses through the HasViews interface.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bean is taken from ChargingPointsManager_ with this activity as its context.
        chargingPointsManager = ChargingPointsManager_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each setContentView overload notifies the listener. Any later content change therefore
     * rebinds the views and runs afterViews, and with it getData, again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ChargingPointActivity_.IntentBuilder_ intent(Context context) {
        return new ChargingPointActivity_.IntentBuilder_(context);
    }

    public static ChargingPointActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChargingPointActivity_.IntentBuilder_(fragment);
    }

    public static ChargingPointActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChargingPointActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are bound before afterViews, because setupUI reads mViewPager and mTabLayout.
        mTabLayout = hasViews.internalFindViewById(R.id.tab_layout);
        mViewPager = hasViews.internalFindViewById(R.id.view_pager);
        afterViews();
    }

    /**
     * A missing key leaves its field untouched: 0 on the first injection, or the earlier value
     * when a new intent arrives. A missing extras bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REGION_ID_EXTRA)) {
                regionId = extras_.getLong(REGION_ID_EXTRA);
            }
            if (extras_.containsKey(TAB_INDEX_EXTRA)) {
                tabIndex = extras_.getInt(TAB_INDEX_EXTRA);
            }
        }
    }

    /**
     * Only the extras are re-read. No views or tabs are rebuilt here, so a screen already set up
     * keeps its tabs.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Intent builder that chains extras and then starts the activity. A caller passes regionId
     * and, if needed, tabIndex.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChargingPointActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChargingPointActivity_.class);
        }

        /**
         * The fragment constructors use the host activity as context and keep the fragment so that
         * results go back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChargingPointActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChargingPointActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The request is sent through the first available sender: support fragment, then framework
         * fragment, then an Activity context. Only a non-Activity context falls back to a plain
         * startActivity, where the request code is not passed on.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Stored as a long, matching the getLong read in injectExtras_.
         */
        public ChargingPointActivity_.IntentBuilder_ regionId(long regionId) {
            return super.extra(REGION_ID_EXTRA, regionId);
        }

        public ChargingPointActivity_.IntentBuilder_ tabIndex(int tabIndex) {
            return super.extra(TAB_INDEX_EXTRA, tabIndex);
        }

    }

}
