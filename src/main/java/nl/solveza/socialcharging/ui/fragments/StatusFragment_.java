/*
 * Concrete subclass of StatusFragment that carries out what the parent's annotations ask for. In
 * onCreate it reads regionId from the arguments and fetches the four manager instances. In
 * onCreateView it inflates fragment_status, and in onViewCreated it looks up the annotated views,
 * attaches both click handlers and then calls afterViews. onDestroyView clears every view field,
 * so code running after it, such as a late load callback, sees nulls. FragmentBuilder_ creates the
 * fragment with its argument set.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.EVProvidersManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.ui.views.favorite.FavoriteChargingRegionLargeView;
import nl.solveza.socialcharging.ui.views.queue.AvailabilityQueueLargeView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StatusFragment_ extends StatusFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The builder and injectFragmentArguments_ must use this same key for regionId to arrive.
     */
    public final static String REGION_ID_ARG = "regionId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // regionId and the manager fields are already set when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in those periods
        // give null views.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent chain supplies no view, fragment_status is inflated without attaching, and
        // the container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_status, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields is what lets showAvailability detect a destroyed view by checking
        // mStatusContainer for null.
        contentView_ = null;
        mMapContainer = null;
        mCheckinButton = null;
        mCheckoutButton = null;
        mAvailabilityQueueLargeView = null;
        mFavoriteChargingRegionLargeView = null;
        mChargingNowContainer = null;
        mChargingUsersContainer = null;
        mStatusContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        chargingPointsManager = ChargingPointsManager_.getInstance_(getActivity());
        availabilityManager = AvailabilityManager_.getInstance_(getActivity());
        evProvidersManager = EVProvidersManager_.getInstance_(getActivity());
        userManager = UserManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so views are bound and setupUI runs only after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMapContainer = (FrameLayout) hasViews.internalFindViewById(R.id.map_container);
        mCheckinButton = (Button) hasViews.internalFindViewById(R.id.checkin_button);
        mCheckoutButton = (Button) hasViews.internalFindViewById(R.id.checkout_button);
        mAvailabilityQueueLargeView = (AvailabilityQueueLargeView) hasViews.internalFindViewById(R.id.availability_queue_view);
        mFavoriteChargingRegionLargeView = (FavoriteChargingRegionLargeView) hasViews.internalFindViewById(R.id.favorite_charging_region_view);
        mChargingNowContainer = (ViewGroup) hasViews.internalFindViewById(R.id.charging_now_container);
        mChargingUsersContainer = (ViewGroup) hasViews.internalFindViewById(R.id.charging_users_container);
        mStatusContainer = (LinearLayout) hasViews.internalFindViewById(R.id.status_container);
        {
            View view = hasViews.internalFindViewById(R.id.checkin_button);
            if (view != null) {
                // A click listener is attached only if the button is found in the layout.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatusFragment_.this.checkinButtonClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.checkout_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatusFragment_.this.checkoutButtonClicked();
                    }
                });
            }
        }
        // afterViews runs last, once every view field and listener is in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves regionId at its default of 0.
            if (args.containsKey(REGION_ID_ARG)) {
                regionId = args.getLong(REGION_ID_ARG);
            }
        }
    }

    /**
     * Call regionId(...) before build(), e.g. builder().regionId(42).build(), which puts the id in
     * the shared args bundle of a new StatusFragment_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, StatusFragment> {

        @Override
        public StatusFragment build() {
            StatusFragment_ fragment_ = new StatusFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ regionId(long regionId) {
            args.putLong(REGION_ID_ARG, regionId);
            return this;
        }
    }
}
