/*
 * Wires TourActivity to its layout. onCreate registers this activity with a private notifier and
 * then sets the tour layout. Each setContentView variant fires that notifier, so onViewChanged
 * binds the pager and the indicator row and calls afterViews. The nested builder makes the launch
 * intent and chooses how to start it, so that a result reaches whoever asked.
 * AccountCreatedActivity starts the tour with request code 2 and closes itself when the tour
 * finishes with OK.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds TourActivity's pager and indicator row. Start it through intent(...),
 * because only this class wires the views and runs afterViews.
 */
public final class TourActivity_ extends TourActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only around init_ and super.onCreate, so the
        // registration in init_ goes to this activity's notifier. The previous one is back before
        // any layout is set.
        OnViewChangedNotifier previousNotifer = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifer);
        // The layout is set after super.onCreate returns. The parent's onCreate therefore runs
        // while mViewPager and mTabIndicators are still null, and afterViews runs only once the
        // layout exists.
        setContentView(R.layout.activity_tour);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up views through this method, which searches the activity's whole
        // window.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // This registers with the notifier that onCreate has just made current, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the parent call. Setting content a second
        // time therefore binds the fields again and runs afterViews again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The fragment overloads keep the fragment, so startForResult can return the result to that
     * fragment rather than only to its activity.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Both views are used without null checks by setupUI, so the layout must contain them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = (ViewPager) hasViews.internalFindViewById(R.id.view_pager);
        mTabIndicators = (LinearLayout) hasViews.internalFindViewById(R.id.tab_indicators);
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;

        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, TourActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, and the fragment itself is
            // kept for delivering the result.
            super(fragment.getActivity(), TourActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TourActivity_.class);
            this.fragmentSupport = fragment;
        }

        /**
         * The result goes to the support fragment first, then to the platform fragment, then to an
         * Activity context. Any other context falls back to startActivity without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter gets the builder's context. For the fragment constructors, that
            // context is the fragment's activity.
            return new PostActivityStarter(context);
        }

    }

}
