/*
 * Wires MapFragment at runtime. onCreate registers this fragment with a private notifier and takes
 * the five managers from their singletons. onCreateView keeps the root view, and onViewCreated
 * fires the notifier, so onViewChanged binds the map container and map views and then runs
 * afterViews. onDestroyView drops those references again, so they are null between one view
 * lifetime and the next. Two overrides move work between threads: the cluster build runs on a
 * background executor, and showing its result runs on the main thread.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.GooglePlayServicesManager_;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.ui.views.lists.ChargingPointClusterItem;
import nl.solveza.socialcharging.ui.views.map.MapAddFavoriteView;
import nl.solveza.socialcharging.ui.views.map.MapChargingPointView;
import nl.solveza.socialcharging.ui.views.map.MapLocationSearchView;
import nl.solveza.socialcharging.ui.views.map.MapNavigationView;
import nl.solveza.socialcharging.ui.views.map.MapNotificationView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Instances must come from builder(). A bare MapFragment gets no beans or bound views, and its
 * cluster build runs on the calling thread.
 */
public final class MapFragment_ extends MapFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while init_ and the parent's onCreate run, so this
        // fragment's registration goes to it. The previous notifier is restored before returning.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so a binding attempted then
        // leaves the fields null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one. Otherwise the map layout is inflated
        // without being attached, because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_charging_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared only after the parent's onDestroyView, so the parent's teardown
        // can still use the views. Afterwards they stay null until the next onViewCreated binds
        // them again.
        super.onDestroyView();
        contentView_ = null;
        mMapContainer = null;
        mMapNavigationView = null;
        mMapChargingPointView = null;
        mMapLocationSearchView = null;
        mMapAddFavoriteView = null;
        mMapNotificationView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is the context for every manager. Each getInstance_ keeps only the
        // application context, and only its first call in the process creates the manager.
        googlePlayServicesManager = GooglePlayServicesManager_.getInstance_(getActivity());
        availabilityManager = AvailabilityManager_.getInstance_(getActivity());
        chargingPointsManager = ChargingPointsManager_.getInstance_(getActivity());
        userManager = UserManager_.getInstance_(getActivity());
        unreadNotificationsManager = UnreadNotificationsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after the parent's onViewCreated, so the parent's own setup runs
        // before the fields are bound and afterViews is called.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMapContainer = (FrameLayout) hasViews.internalFindViewById(R.id.map_container);
        mMapNavigationView = (MapNavigationView) hasViews.internalFindViewById(R.id.map_navigation_view);
        mMapChargingPointView = (MapChargingPointView) hasViews.internalFindViewById(R.id.map_charging_point_view);
        mMapLocationSearchView = (MapLocationSearchView) hasViews.internalFindViewById(R.id.map_location_search_view);
        mMapAddFavoriteView = (MapAddFavoriteView) hasViews.internalFindViewById(R.id.map_add_favorite_view);
        mMapNotificationView = (MapNotificationView) hasViews.internalFindViewById(R.id.map_notification_view);
        // This runs after all fields are bound.
        afterViews();
    }

    @Override
    protected void createAllClusterItemsForMap(final LatLngBounds bounds) {
        // The id "clusters" lets getAllItemsForMap cancel a run for an older viewport. Any
        // throwable is handed to the default uncaught handler instead of ending with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("clusters", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapFragment_.super.createAllClusterItemsForMap(bounds);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showAllItemsForMap(final List<ChargingPointClusterItem> allClusterItemList) {
        // The parent's showAllItemsForMap, where the map views are touched, always runs on the
        // main thread. It does so even when called from the background cluster task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MapFragment_.super.showAllItemsForMap(allClusterItemList);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MapFragment> {

        @Override
        public MapFragment build() {
            // build makes the subclass rather than a plain MapFragment, so all the wiring above
            // applies. The builder's args become the fragment's arguments unchanged.
            MapFragment_ fragment_ = new MapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
