/*
 * Shows charging regions on a Google map hosted in a child SupportMapFragment, with navigation,
 * quick-view, location-search, add-favorite and notification views laid over it that call back
 * into this fragment. Once the map is ready and has loaded, the visible bounds drive a background
 * Realm query, and its results are handed to the cluster manager on the UI thread; camera moves,
 * EventBus events and availability loads re-run that path. Tapping a marker opens a quick view,
 * requests driving directions and draws the route. A favorite edit mode blocks most navigation
 * buttons and collects the points under a circle centred on the screen. Each resume also fetches
 * pending smart check-in info and walks its form fields through a chain of modal dialogs before
 * sending the answers back.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.ClusterManager;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.AppConstants;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.events.AutoCheckinEvent;
import nl.solveza.socialcharging.events.ChargingPointsEvent;
import nl.solveza.socialcharging.events.LocationPermissionEvent;
import nl.solveza.socialcharging.events.UnreadNotificationsChangedEvent;
import nl.solveza.socialcharging.events.UserEvent;
import nl.solveza.socialcharging.helpers.DateHelper;
import nl.solveza.socialcharging.helpers.UserPreferencesHelper;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.interfaces.MapAddFavoriteListener;
import nl.solveza.socialcharging.interfaces.MapChargingPointListener;
import nl.solveza.socialcharging.interfaces.MapLocationSearchListener;
import nl.solveza.socialcharging.interfaces.MapNavigationListener;
import nl.solveza.socialcharging.managers.CustomClusterManager;
import nl.solveza.socialcharging.managers.GooglePlayServicesManager;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.charging.ChargingRegionGroup;
import nl.solveza.socialcharging.models.directions.Directions;
import nl.solveza.socialcharging.models.directions.Duration;
import nl.solveza.socialcharging.models.directions.Leg;
import nl.solveza.socialcharging.models.directions.Route;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingPoint;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingPoints;
import nl.solveza.socialcharging.models.smart.SmartForm;
import nl.solveza.socialcharging.models.smart.SmartFormField;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.push.NotificationReceivedHandler_;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.SmartUserInfoData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.activities.main.ChatActivity_;
import nl.solveza.socialcharging.ui.activities.main.MainActivity;
import nl.solveza.socialcharging.ui.renderers.ChargingPointClusterRenderer;
import nl.solveza.socialcharging.ui.renderers.ChargingPointClusterRendererListener;
import nl.solveza.socialcharging.ui.views.dialogs.FavoriteLocationDialog;
import nl.solveza.socialcharging.ui.views.dialogs.FeatureFavoriteLocationsDialog;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartButtonSelectDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartConfirmDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartNumberSelectDialog;
import nl.solveza.socialcharging.ui.views.dialogs.smart.SmartTimeSelectDialog;
import nl.solveza.socialcharging.ui.views.lists.ChargingPointClusterItem;
import nl.solveza.socialcharging.ui.views.map.MapAddFavoriteView;
import nl.solveza.socialcharging.ui.views.map.MapChargingPointView;
import nl.solveza.socialcharging.ui.views.map.MapLocationSearchView;
import nl.solveza.socialcharging.ui.views.map.MapNavigationView;
import nl.solveza.socialcharging.ui.views.map.MapNotificationView;
import nl.solveza.socialcharging.utils.LatLngUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The layout provides the map container and the overlay views injected below; the callback
 * interfaces implemented here are wired up in setupMap, setupListeners, onMapReady and
 * createClusterManager.
 */
@EFragment(R.layout.fragment_charging_map)
public class MapFragment extends BaseFragment
        implements OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraMoveListener,
        ClusterManager.OnClusterItemClickListener<ChargingPointClusterItem>,
        MapNavigationListener,
        MapChargingPointListener,
        MapLocationSearchListener,
        MapAddFavoriteListener,
        ChargingPointClusterRendererListener {

    /**
     * The tag is given to the child transaction in setupMap; replace swaps out whatever fragment
     * already sits in map_container.
     */
    private static final String MAP_FRAGMENT_TAG = "mapFragmentTag";

    /**
     * Created in setupMap and used only to read the last known location in
     * handleMapCameraMoveToUserLocation.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap mGoogleMap;
    /**
     * Set once in onMapLoaded. displayMarkersOnMap and centerMap do nothing until then, so the
     * visible bounds are never read from a map that has not been laid out.
     */
    private boolean mGoogleMapLoaded;

    private static final String PERMISSIONS_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PERMISSIONS_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * The user-location and charging-point zooms are both 16; a search result gets the slightly
     * wider 15.
     */
    private static final int USER_LOCATION_ZOOM = 16;
    private static final int CHARGING_POINT_ZOOM = 16;
    private static final int LOCATION_SEARCH_ZOOM = 15;
    /**
     * The zoom level that splits the two marker modes. At 14.5 or below, markers cluster and
     * favorite edit mode is closed. Above it, for example at 15, single markers get availability
     * icons and the favorite button is shown.
     */
    private static final double CLUSTER_THRESHOLD_ZOOM = 14.5;

    /**
     * Created only once, in onMapReady, together with mChargingPointClusterRenderer; both stay
     * null until the map is ready.
     */
    private CustomClusterManager<ChargingPointClusterItem> mClusterManager;
    private ChargingPointClusterRenderer mChargingPointClusterRenderer;

    /**
     * Holds at most one drawn route; removeMapDirections clears it before a new one is added.
     */
    private Polyline mDirectionsPolyline;

    /**
     * True from favoriteChargingPointsButtonClicked until cancelFavoriteLocationClicked. While
     * set, marker taps, the menu, search and location buttons are ignored, and each marker refresh
     * recomputes the favorites under the centre circle.
     */
    private boolean mFavoriteEditMode;

    @ViewById(R.id.map_container)
    protected FrameLayout mMapContainer;

    @ViewById(R.id.map_navigation_view)
    protected MapNavigationView mMapNavigationView;

    @ViewById(R.id.map_charging_point_view)
    protected MapChargingPointView mMapChargingPointView;

    @ViewById(R.id.map_location_search_view)
    protected MapLocationSearchView mMapLocationSearchView;

    @ViewById(R.id.map_add_favorite_view)
    protected MapAddFavoriteView mMapAddFavoriteView;

    @ViewById(R.id.map_notification_view)
    protected MapNotificationView mMapNotificationView;

    /**
     * Shown in setupUI and dismissed by the first showAllItemsForMap, so it covers the time until
     * markers first appear.
     */
    private ProgressDialog mProgressDialog;

    @Bean
    GooglePlayServicesManager googlePlayServicesManager;

    @Bean
    AvailabilityManager availabilityManager;

    @Bean
    ChargingPointsManager chargingPointsManager;

    @Bean
    UserManager userManager;

    @Bean
    UnreadNotificationsManager unreadNotificationsManager;

    /**
     * Null until displayFavoriteLocations first runs; it holds the markers drawn directly on the
     * map so they can be removed on the next reload.
     */
    private List<Marker> mFavoriteLocationMarkerList;
    
    /**
     * The form whose fieldList the smart dialogs walk through, one field at a time.
     */
    private SmartForm mSmartForm;
    /**
     * Answers keyed by each field's name; updateSmartUserInfo sends them under "form".
     */
    private JsonObject mSmartFormReturn;
    /**
     * Index of the field on screen. resetSmartDialogFlow sets it to -1, so the first
     * showNextSmartDialog lands on 0.
     */
    private int mSmartFormIndex;
    private SmartUserInfoData mSmartUserInfoData;
    /**
     * True while the smart info request is in flight, so onResume and AutoCheckinEvent cannot
     * start a second request.
     */
    private boolean mSmartLoading;
    /**
     * True while a smart dialog is on screen; checkSmart does not fetch again until it is cleared.
     */
    private boolean mSmartDialogActive;
    /**
     * Labels taken from the button and time dialogs for the confirm dialog. resetSmartDialogFlow
     * does not clear them, so a restarted flow keeps the earlier values until they are
     * overwritten.
     */
    private String mSmartChargeType;
    private String mSmartChargeUntil;

    /**
     * Order matters. setupUI needs the injected views, setupMap starts the asynchronous map load,
     * and setupListeners registers for EventBus last; events that arrive before the map has loaded
     * pass through displayMarkersOnMap, which checks mGoogleMapLoaded.
     */
    @AfterViews
    void afterViews() {
        setupUI();
        setupMap();
        setupListeners();
    }

    /**
     * Each resume restarts charging point loading and the unread count, and checks for a pending
     * smart check-in. checkSmart's flags stop a second fetch while one is running or a dialog is
     * open.
     */
    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().trackScreen(TrackerManager.SCREEN_MAP);

        chargingPointsManager.startLoading();
        unreadNotificationsManager.load();

        checkSmart();
    }

    /**
     * Unregisters in onDestroy, matching the register call in setupListeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Only hides the container. mMapContainer is checked for null because the injected view may
     * not be set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mMapContainer != null) {
            mMapContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * closeQuickView runs before the map exists, so only its view-hiding steps take effect here;
     * the padding step is skipped.
     */
    private void setupUI() {
        // Request a transparent region for the map container
        mMapContainer.requestTransparentRegion(mMapContainer);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();

        closeQuickView();
    }

    /**
     * getMapAsync makes this fragment receive onMapReady later. Nothing in this method touches
     * mGoogleMap, because it is still null here.
     */
    private void setupMap() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getBaseActivity());

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG);
        ft.commit();
    }

    /**
     * Registers this fragment for the onEvent methods below, and each overlay view reports its
     * clicks back through the listener interfaces.
     */
    private void setupListeners() {
        EventBus.getDefault().register(this);

        mMapNavigationView.setMapNavigationListener(this);
        mMapChargingPointView.setMapChargingPointListener(this);
        mMapLocationSearchView.setMapLocationSearchListener(this);
        mMapAddFavoriteView.setMapAddFavoriteListener(this);
    }

    // -------------------------------------------------------------------
    // Location
    // -------------------------------------------------------------------

    @SuppressLint("MissingPermission")
    private boolean hasLocationPermission() {
        // True if either fine or coarse permission is granted. It is false when the fragment is
        // detached, because getActivity() is then null and the permission checks are skipped.
        return getActivity() != null && (ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requires both fine and coarse permission; otherwise it returns null. When both lookups
     * return a location, the first one wins, and when both are null the result is null.
     */
    private Location getLatestKnownLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Location locationNetwork = locationManager.getLastKnownLocation(PERMISSIONS_ACCESS_FINE_LOCATION);
            Location locationGPS = locationManager.getLastKnownLocation(PERMISSIONS_ACCESS_COARSE_LOCATION);

            if (locationNetwork != null) {
                return locationNetwork;
            } else if (locationGPS != null) {
                return locationGPS;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------
    // Region maps
    // -------------------------------------------------------------------


    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        // Disables the toolbar, my-location button, rotation, tilt and indoor picker, then places
        // the camera at the app's start point at zoom 7. The map therefore shows a wide view until
        // the user's location, if any, replaces it.
        mGoogleMap = googleMap;

        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        mGoogleMap.setOnMapLoadedCallback(this);
        mGoogleMap.setOnMapClickListener(this);

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppConstants.MAP_START_LAT_LNG, 7.0F));
        if (hasLocationPermission()) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        // onMapReady may run again; the null check keeps a single cluster manager and renderer
        // bound to the map.
        if (mClusterManager == null) {
            createClusterManager();
        }

        // Jumps without animation, so the first real view appears immediately instead of panning
        // from the start point.
        handleMapCameraMoveToUserLocation(false);
    }

    /**
     * animate is true only for the location button press; map ready and permission events pass
     * false and jump directly. The method does nothing without permission or before the map
     * exists. If no last location is known, the camera stays where it is.
     */
    @SuppressLint("MissingPermission")
    private void handleMapCameraMoveToUserLocation(Boolean animate) {
        // Before onMapReady there is no map; onMapReady runs this again.
        if (hasLocationPermission() && mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);

            Task<Location> getCurrentLocationTask = mFusedLocationClient.getLastLocation();
            // Tying the listener to the activity removes it when the activity stops, so a late
            // result does not run against a stopped screen.
            getCurrentLocationTask.addOnSuccessListener(getBaseActivity(), location -> {
                if (location != null) {
                    // Stores the location in userManager, where loadDirections reads it to build a
                    // route.
                    userManager.setLocation(location);

                    // center on current user location
                    if (mGoogleMap != null) {
                        if (!animate) {
                            mGoogleMap.moveCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                            LatLngUtils.fromLocation(location),
                                            USER_LOCATION_ZOOM
                                    )
                            );
                        } else {
                            mGoogleMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                            LatLngUtils.fromLocation(location),
                                            USER_LOCATION_ZOOM
                                    )
                            );
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs once, because the callback is cleared right after the flag is set. A region id left in
     * NotificationReceivedHandler_ opens that region's quick view instead of drawing markers, and
     * is reset to 0 so a later load does not open it again.
     */
    @Override
    public void onMapLoaded() {
        mGoogleMapLoaded = true;

        mGoogleMap.setOnMapLoadedCallback(null);

        // Needs userManager.getUser() to return a user, because loadFavoriteLocations reads its
        // userId.
        loadFavoriteLocations();

        if (NotificationReceivedHandler_.regionId == 0) {
            displayMarkersOnMap();
        } else {
            showQuickView(NotificationReceivedHandler_.regionId);
            NotificationReceivedHandler_.regionId = 0;
        }
    }

    /**
     * Each camera move switches clustering on or off around the threshold, exits favorite edit
     * mode when zoomed out, toggles the favorite button and queries markers again. For example, at
     * zoom 14 markers cluster and edit mode closes; at 15 markers are shown singly and the
     * favorite button appears.
     */
    @Override
    public void onCameraMove() {
        CameraPosition cameraPosition = mGoogleMap.getCameraPosition();

        mChargingPointClusterRenderer.setShouldCluster(cameraPosition.zoom <= CLUSTER_THRESHOLD_ZOOM);

        if (mFavoriteEditMode && cameraPosition.zoom <= CLUSTER_THRESHOLD_ZOOM) {
            cancelFavoriteLocationClicked();
        }
        mMapNavigationView.showFavoriteButton(cameraPosition.zoom > CLUSTER_THRESHOLD_ZOOM);

        displayMarkersOnMap();
    }

    /**
     * Clears the previous route and drive time first, so a stale route never stays next to a new
     * region. Without a stored user location the drive time shows a question mark with the minutes
     * suffix, and no request is made.
     */
    private void loadDirections(ChargingRegion chargingRegion) {
        removeMapDirections();
        mMapChargingPointView.setDriveTimeText(null);

        Location userLocation = userManager.getLocation();

        if (userLocation != null) {
            LatLng userLatLng = LatLngUtils.fromLocation(userLocation);
            LatLng chargingPointLatLng = LatLngUtils.fromChargingRegion(chargingRegion);

            RestClient.directionsService().getDirections(
                    getString(R.string.google_server_api_key),
                    LatLngUtils.toString(userLatLng),
                    LatLngUtils.toString(chargingPointLatLng),
                    new Callback<Directions>() {
                        @Override
                        public void success(Directions directions, Response response) {
                            // Skips everything when the fragment is detached or no route came
                            // back; only the first route and its first leg are used.
                            if (getActivity() != null && !ListUtils.isEmpty(directions.routes)) {
                                // first route is only taken
                                Route route = directions.routes.get(0);

                                if (!ListUtils.isEmpty(route.legs)) {
                                    // first leg is only taken
                                    Leg leg = route.legs.get(0);

                                    if (leg.duration != null) {
                                        Duration duration = leg.duration;
                                        // Divides the leg duration by 60 to get minutes before
                                        // formatting; for example, 900 seconds gives 15.
                                        mMapChargingPointView.setDriveTimeText(DateHelper.getDriveTime(getActivity(), duration.value / 60));
                                    }
                                }

                                // Decodes the route's encoded overview polyline into map points,
                                // then draws it 20 pixels wide in the app's primary colour.
                                List<LatLng> pointList = PolyUtil.decode(route.overview_polyline.points);
                                int color = ContextCompat.getColor(getActivity(), R.color.app_primary);
                                // An earlier request's route may have been drawn meanwhile.
                                removeMapDirections();
                                mDirectionsPolyline = mGoogleMap.addPolyline(new PolylineOptions().width(20).color(color).addAll(pointList));
                            }
                        }

                        // Failures are ignored, so the drive time stays blank and no route is
                        // drawn.
                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        } else {
            mMapChargingPointView.setDriveTimeText("?" + " " + getString(R.string.time_minutes_short));
        }
    }

    /**
     * Can be called any number of times; the field is nulled so a second call does nothing.
     */
    private void removeMapDirections() {
        if (mDirectionsPolyline != null) {
            mDirectionsPolyline.remove();
            mDirectionsPolyline = null;
        }
    }

    /**
     * Used for location search results; animates to zoom 15.
     */
    private void centerMapOnLatLng(LatLng latLng) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, LOCATION_SEARCH_ZOOM));
    }

    // -------------------------------------------------------------------
    // Charging point maps
    // -------------------------------------------------------------------

    private void centerMap(ChargingRegion chargingPoint) {
        // Does nothing before the map has loaded or for a null region. A quick view opened from
        // onMapLoaded comes after the flag is set, so it still centres.
        if (mGoogleMapLoaded && chargingPoint != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLngUtils.fromChargingRegion(chargingPoint), CHARGING_POINT_ZOOM));
        }
    }

    // -------------------------------------------------------------------
    // Maps markers
    // -------------------------------------------------------------------

    private void createClusterManager() {
        mClusterManager = new CustomClusterManager<>(getActivity(), mGoogleMap, this);
        mClusterManager.setOnClusterItemClickListener(this);

        mChargingPointClusterRenderer = new ChargingPointClusterRenderer(getActivity(), this, mGoogleMap, mClusterManager);
        mClusterManager.setRenderer(mChargingPointClusterRenderer);

        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
    }

    /**
     * The single entry point for refreshing markers, called from camera moves, events,
     * availability results and edit mode. It waits for the map to load and for charging point data
     * to be available.
     */
    private void displayMarkersOnMap() {
        if (mGoogleMapLoaded && chargingPointsManager.isAvailable()) {
            getAllItemsForMap();
        }
    }

    /**
     * Cancelling the "clusters" task with interruption stops any query still running for older
     * bounds, so only the latest camera position produces markers. The bounds are read here, on
     * the UI thread, and passed into the background query.
     */
    private void getAllItemsForMap() {
        BackgroundExecutor.cancelAll("clusters", true);

        LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        createAllClusterItemsForMap(bounds);

        // The search view gets the same visible bounds as the marker query.
        mMapLocationSearchView.setBounds(bounds);
    }

    /**
     * Runs on a background thread under the id "clusters", with its own Realm instance, which is
     * closed on both the normal and the interrupted exit. The filter keeps regions whose latitude
     * and longitude fall inside the bounds and whose group is 1 or one of the user's groups.
     */
    @Background(id = "clusters")
    protected void createAllClusterItemsForMap(LatLngBounds bounds) {
        // After a logout only the public group (1) is queried.
        User user = userManager.getUser();
        List<Long> groupIds = user != null ? user.getChargingGroupIdList() : new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmQuery<ChargingRegion> query = realm.where(ChargingRegion.class)
                .between("latitude", bounds.southwest.latitude, bounds.northeast.latitude)
                .between("longitude", bounds.southwest.longitude, bounds.northeast.longitude);

        // The group wraps the OR chain so it does not swallow the bound filters. With groups [5,
        // 8], the filter reads: latitude in range AND longitude in range AND (group 1 OR 5 OR 8).
        query.beginGroup();

        query.equalTo("group.groupId", 1);
        for (long groupId : groupIds) {
            query.or().equalTo("group.groupId", groupId);
        }

        query.endGroup();

        RealmResults<ChargingRegion> results = query.findAll();

        List<ChargingPointClusterItem> allClusterItemList = new ArrayList<>();

        for (ChargingRegion chargingRegion : results) {
            // Checked for each row so that a cancel from getAllItemsForMap ends the loop early,
            // without posting stale items to the UI.
            if (Thread.currentThread().isInterrupted()) {
                realm.close();
                return;
            }

            // Stays null unless the region's group has a non-empty icon name.
            String selectedMapIcon = null;

            ChargingRegionGroup regionGroup = chargingRegion.getGroup();
            if (regionGroup != null && !TextUtils.isEmpty(regionGroup.realmGet$icon())) {
                selectedMapIcon = regionGroup.realmGet$icon();
            }

            // The item holds only plain values copied from the Realm row, so the list can still be
            // used after realm.close() and on the UI thread.
            ChargingPointClusterItem clusterItem = new ChargingPointClusterItem(
                    chargingRegion.getRegionId(),
                    LatLngUtils.fromChargingRegion(chargingRegion),
                    chargingRegion.isCorporate(),
                    selectedMapIcon
            );

            allClusterItemList.add(clusterItem);
        }
        realm.close();

        showAllItemsForMap(allClusterItemList);
    }

    /**
     * Runs on the main thread. Availability markers are attached only when not clustering, that is
     * above the threshold zoom. The renderer's lists are reset, and the cluster manager's items
     * are fully replaced before cluster() redraws them.
     */
    @UiThread
    protected void showAllItemsForMap(List<ChargingPointClusterItem> allClusterItemList) {
        if (!mChargingPointClusterRenderer.getShouldCluster()) {
            for (ChargingPointClusterItem item : allClusterItemList) {
                item.setAvailabilityMarker(availabilityManager.getAvailabilityMarker(item.getRegionId()));
            }
        }

        mChargingPointClusterRenderer.itemList = allClusterItemList;
        mChargingPointClusterRenderer.idList = new ArrayList<>();
        mChargingPointClusterRenderer.idToLoad = new ArrayList<>();

        mClusterManager.clearItems();
        mClusterManager.addItems(allClusterItemList);
        mClusterManager.cluster();

        // In edit mode the favorite circle is recomputed from the same fresh list.
        if (mFavoriteEditMode) {
            checkFavoritesInRadius(allClusterItemList);
        }

        // Dismisses the startup progress dialog the first time markers arrive; later calls find it
        // already closed.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called by the renderer with the region ids whose availability it needs; the result comes
     * back through availabilityLoadCallback.
     */
    @Override
    public void doAvailabilityLoad(List<Long> chargingIdList) {
        loadAvailability(chargingIdList);
    }

    /**
     * Gives the renderer access to this fragment's injected UserManager.
     */
    @Override
    public UserManager getUserManger() {
        return userManager;
    }

    /**
     * Passes false as the second argument; the callback only redraws and ignores the returned map.
     */
    private void loadAvailability(List<Long> data) {
        availabilityManager.loadAvailabilityList(data, false, availabilityLoadCallback);
    }

    /**
     * Refreshes the open quick view and runs the marker query again, so the new availability icons
     * appear.
     */
    private void displayAvailability() {
        mMapChargingPointView.updateAvailability();
        displayMarkersOnMap();
    }

    // -------------------------------------------------------------------
    // Favorites
    // -------------------------------------------------------------------

    private void checkFavoritesInRadius(List<ChargingPointClusterItem> allClusterItemList) {
        int centerPixelSize = getResources().getDimensionPixelSize(R.dimen.map_add_favorite_circle_margin);

        LatLng center = mGoogleMap.getCameraPosition().target;
        Point screenLocation = mGoogleMap.getProjection().toScreenLocation(center);
        screenLocation.x = centerPixelSize;
        float radius = LatLngUtils.distanceBetween(mGoogleMap.getProjection().fromScreenLocation(screenLocation), center);

        // The street name stays null when the Geocoder finds no address or throws IOException; the
        // add view receives it as it is.
        String streetname = null;
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(center.latitude, center.longitude, 1);
            if (!ListUtils.isEmpty(addresses)) {
                Address address = addresses.get(0);
                streetname = address.getThoroughfare();
            }
        } catch (IOException ignored) {
        }

        List<ChargingPointClusterItem> selectedClusterItemList = new ArrayList<>();
        for (ChargingPointClusterItem clusterItem : allClusterItemList) {
            float distance = LatLngUtils.distanceBetween(center, clusterItem.getPosition());
            if (distance <= radius) {
                selectedClusterItemList.add(clusterItem);
            }
        }

        mMapAddFavoriteView.setData(streetname, center, radius, selectedClusterItemList);
    }

    /**
     * Fetches the user's "favorite" interactions of type "charging_point_location". An empty
     * result and a failure both pass null, which clears the markers and may still show the feature
     * hint.
     */
    final void loadFavoriteLocations() {
        long userId = userManager.getUser().userId;

        RestClient.userService().getInteraction(userId, "charging_point_location", "favorite", new Callback<FavoriteChargingPoints>() {
            @Override
            public void success(FavoriteChargingPoints favoriteChargingPoints, Response response) {
                if (!ListUtils.isEmpty(favoriteChargingPoints.content)) {
                    displayFavoriteLocations(favoriteChargingPoints.content);
                } else {
                    displayFavoriteLocations(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                displayFavoriteLocations(null);
            }
        });
    }

    /**
     * Removes the previous markers before drawing the new set. Favorite markers are added directly
     * to the map, outside the cluster manager, so they are never clustered.
     */
    private void displayFavoriteLocations(List<FavoriteChargingPoint> favoriteChargingPoints) {
        if (!ListUtils.isEmpty(mFavoriteLocationMarkerList)) {
            for (Marker marker : mFavoriteLocationMarkerList) {
                marker.remove();
            }
        }

        mFavoriteLocationMarkerList = new ArrayList<>();

        if (favoriteChargingPoints != null) {
            for (FavoriteChargingPoint favoriteChargingPoint : favoriteChargingPoints) {
                LatLng latLng = new LatLng(favoriteChargingPoint.lat, favoriteChargingPoint.lng);
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mrkr_favloc)));

                mFavoriteLocationMarkerList.add(marker);
            }
        }
        // Runs after every reload, including a failed one; the dialog's own checks decide whether
        // it appears.
        showLocationFeatureDialog();
    }

    // -------------------------------------------------------------------
    // QuickView
    // -------------------------------------------------------------------

    private void showQuickView(long chargingRegionId) {
        ChargingRegion chargingRegion = chargingPointsManager.getChargingRegion(chargingRegionId);

        if (chargingRegion != null && chargingRegion.isValid()) {
            if (mGoogleMap != null) {
                mGoogleMap.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.map_padding_bottom));
            }

            mMapChargingPointView.setVisibility(View.VISIBLE);
            mMapChargingPointView.setChargingPointRegion(chargingRegion);

            mMapLocationSearchView.hide();

            loadDirections(chargingRegion);

            centerMap(chargingRegion);
        }
    }

    /**
     * Resets the padding that showQuickView set, skipping that step while the map is null, as it
     * is during setupUI.
     */
    private void closeQuickView() {
        if (mGoogleMap != null) {
            mGoogleMap.setPadding(0, 0, 0, 0);
        }
        mMapChargingPointView.setChargingPointRegion(null);
        mMapChargingPointView.setVisibility(View.GONE);
    }

    /**
     * Restores the navigation view that locationSearchButtonClicked hid.
     */
    private void closeLocationSearch() {
        mMapNavigationView.setVisibility(View.VISIBLE);
        mMapLocationSearchView.hide();
    }

    // -------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------

    @Override
    public boolean onClusterItemClick(ChargingPointClusterItem item) {
        if (!mFavoriteEditMode) {
            showQuickView(item.getRegionId());
        }
        return true;
    }

    /**
     * Any tap on empty map closes the quick view.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        closeQuickView();
    }

    // -------------------------------------------------------------------
    // Events
    // -------------------------------------------------------------------

    public void onEvent(LocationPermissionEvent e) {
        handleMapCameraMoveToUserLocation(false);
    }

    /**
     * A user change can alter the user's group list, so markers are queried again and the old
     * route is dropped.
     */
    public void onEvent(UserEvent event) {
        mMapNavigationView.updateChargingPointButtonVisibility();

        removeMapDirections();
        displayMarkersOnMap();
    }

    public void onEvent(ChargingPointsEvent event) {
        displayMarkersOnMap();
    }

    public void onEvent(UnreadNotificationsChangedEvent event) {
        showUnreadNotifications();
    }

    /**
     * An auto check-in triggers the same smart fetch as onResume, under the same guards.
     */
    public void onEvent(AutoCheckinEvent event) {
        checkSmart();
    }

    // -------------------------------------------------------------------
    // Navigation
    // -------------------------------------------------------------------

    @Override
    public void menuButtonClicked() {
        // Opening the drawer casts the host to MainActivity.
        if (!mFavoriteEditMode) {
            ((MainActivity) getActivity()).openDrawer();
        }
    }

    @Override
    public void locationSearchButtonClicked() {
        // Closes the quick view and swaps the navigation view for the search view.
        if (!mFavoriteEditMode) {
            closeQuickView();

            mMapNavigationView.setVisibility(View.GONE);
            mMapLocationSearchView.show();
        }
    }

    @Override
    public void currentUserLocationButtonClicked() {
        if (!mFavoriteEditMode) {
            handleMapCameraMoveToUserLocation(true);
        }
    }

    @Override
    public void currentChargingPointButtonClicked() {
        // Opens the quick view for the user's chargingPointId, and only while userIsCharging is
        // true.
        if (!mFavoriteEditMode && userManager.userIsCharging()) {
            showQuickView(userManager.getUser().chargingPointId);
        }
    }

    @Override
    public void favoriteChargingPointsButtonClicked() {
        // Edit mode is set before the refresh at the end, so that refresh's showAllItemsForMap
        // fills the add view through checkFavoritesInRadius. The hint dialog is shown once,
        // tracked by a stored preference.
        mFavoriteEditMode = true;

        mMapAddFavoriteView.clearData();
        mMapAddFavoriteView.setVisibility(View.VISIBLE);

        if (!UserPreferencesHelper.getFavoriteLocationAddHintShowed(getBaseActivity())) {
            getBaseActivity().getSuccessDialog(R.string.feedback_favorite_add_hint_title, R.string.feedback_favorite_add_hint_message).show();
            UserPreferencesHelper.setFavoriteLocationAddHintShowed(getBaseActivity());
        }
        displayMarkersOnMap();
    }

    // ----------------------------------------------------------------------------
    // Quick View
    // ----------------------------------------------------------------------------

    @Override
    public void outletListItemClicked(ChargingRegion chargingRegion) {
        // Opens the detail screen for the region on its default tab.
        ChargingPointActivity_.intent(getActivity()).regionId(chargingRegion.getRegionId()).start();
    }

    @Override
    public void checkinButtonClicked(ChargingRegion chargingRegion) {
        getBaseActivity().showCheckinQuestionUser(chargingRegion, null);
    }

    @Override
    public void checkoutButtonClicked(ChargingRegion chargingRegion) {
        getBaseActivity().showCheckoutQuestionUser(chargingRegion, null);
    }

    @Override
    public void chatButtonClicked(ChargingRegion chargingRegion) {
        // Chat and queue both open the detail screen on tab index 1.
        ChargingPointActivity_.intent(getActivity()).regionId(chargingRegion.getRegionId()).tabIndex(1).start();
    }

    @Override
    public void viewQueueButtonClicked(ChargingRegion chargingRegion) {
        ChargingPointActivity_.intent(getActivity()).regionId(chargingRegion.getRegionId()).tabIndex(1).start();
    }

    @Override
    public void chatPrivateButtonClicked(AvailabilityUser availabilityUser) {
        // Opens a private chat with the user from the availability list.
        ChatActivity_.intent(getActivity()).chatUserId(availabilityUser.getUserId()).chatUsername(availabilityUser.getUsername()).start();
    }

    @Override
    public void driveTimeTextClicked(Intent intent) {
        // The intent is built by the charging point view; this fragment only starts it.
        startActivity(intent);
    }

    @Override
    public void chargingRegionFavoriteStateChanged(boolean favorite) {
        // Shows a success banner for adding or for removing the region as a favorite.
        if (favorite) {
            mMapNotificationView.addNotification(getString(R.string.feedback_favorite_charging_region_add_success_title));
        } else {
            mMapNotificationView.addNotification(getString(R.string.feedback_favorite_charging_region_remove_success_title));
        }
    }

    @Override
    public void chargingPointCloseClicked() {
        closeQuickView();
    }

    @Override
    public void corporateRegionHeaderClicked(ChargingRegion chargingRegion) {
        ChargingPointActivity_.intent(getActivity()).regionId(chargingRegion.getRegionId()).start();
    }

    // ----------------------------------------------------------------------------
    // Location search
    // ----------------------------------------------------------------------------

    @Override
    public void showLocationSearched(long regionId) {
        // Closes search, opens the region's quick view and records the search click with the
        // region id.
        closeLocationSearch();

        showQuickView(regionId);

        getBaseActivity().trackEvent("Regions", "Click", "Search result", regionId);
    }

    @Override
    public void showLocationSearched(LatLng latLng) {
        // Closes search and centres on the chosen point at the search zoom.
        closeLocationSearch();

        centerMapOnLatLng(latLng);
    }

    @Override
    public void showLocationCancelled() {
        closeLocationSearch();
    }

    // ----------------------------------------------------------------------------
    // Favorites
    // ----------------------------------------------------------------------------

    @Override
    public void addFavoriteLocationClicked(String defaultString, LatLng latLng, float radius, List<ChargingPointClusterItem> clusterItemList) {
        // The dialog starts with defaultString, the geocoded street name, which may be null. When
        // nothing is typed, that default becomes the address. Success leaves edit mode and reloads
        // the favorite markers; failure keeps edit mode and shows an error dialog.
        final FavoriteLocationDialog favoriteLocationDialog = getBaseActivity().getFavoriteLocationDialog();
        favoriteLocationDialog.setContent(defaultString, view -> {
            String typedAddress = favoriteLocationDialog.getAddress();
            String address = typedAddress.equalsIgnoreCase("") ? defaultString : typedAddress;

            favoriteLocationDialog.dismiss();

            final ProgressDialog progressDialog = getBaseActivity().getProgressDialog();
            progressDialog.show();

            // The payload is built from the current user, the chosen address, the circle centre
            // and its radius.
            JsonObject jsonObject = UserServiceHelper.getFavoriteLocationInteractionObject(userManager.getUser(), address, latLng, radius);
            RestClient.userService().addInteraction(jsonObject, new Callback<ResponseData>() {
                @Override
                public void success(ResponseData responseData, Response response) {
                    progressDialog.dismiss();

                    cancelFavoriteLocationClicked();

                    loadFavoriteLocations();
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();

                    getBaseActivity().getFeedbackDialog(R.string.feedback_favorite_location_add_error_title, R.string.feedback_favorite_location_add_error_message).show();
                }
            });
        });
        favoriteLocationDialog.show();
    }

    @Override
    public void cancelFavoriteLocationClicked() {
        mFavoriteEditMode = false;

        mMapAddFavoriteView.setVisibility(View.GONE);
    }

    // ----------------------------------------------------------------------------
    // Notification
    // ----------------------------------------------------------------------------

    private void showUnreadNotifications() {
        // The unread indicator is on for any non-zero total, but a banner appears only for a
        // positive one. A total of 1 uses the "one" string; 3 uses the "other" string with "3".
        int unreadTotal = unreadNotificationsManager.getUnreadTotal();
        mMapNavigationView.showNotificationsUnreadIndicator(unreadTotal != 0);

        if (unreadTotal > 0) {
            if (unreadTotal == 1) {
                mMapNotificationView.addNotification(getString(R.string.notification_total_unread_updates_one, String.valueOf(unreadTotal)));
            } else {
                mMapNotificationView.addNotification(getString(R.string.notification_total_unread_updates_other, String.valueOf(unreadTotal)));
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Loading callbacks
    // ----------------------------------------------------------------------------

    private LoadCallback<Map<Long, Availability>> availabilityLoadCallback = new LoadCallback<Map<Long, Availability>>() {
        @Override
        public void onSuccess(Map<Long, Availability> data) {
            if (getActivity() != null) {
                displayAvailability();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
        }
    };

    // ----------------------------------------------------------------------------

    private void showLocationFeatureDialog() {
        // Shown only when no favorite markers exist, the activity is attached, the hint has not
        // been stored as shown and the launch count is exactly 2. The flag is stored right after
        // show, so later reloads skip it. Tapping the dialog enters favorite edit mode.
        if (ListUtils.isEmpty(mFavoriteLocationMarkerList)) {
            BaseActivity activity = getBaseActivity();
            if (activity != null) {

                int appOpenCount = UserPreferencesHelper.getAppLaunchCount(activity);
                if (!UserPreferencesHelper.getFavoriteLocationFeatureHintShowed(activity) && appOpenCount == 2) {
                    final FeatureFavoriteLocationsDialog dialog = getBaseActivity().getFeatureFavoriteLocationsDialog();
                    dialog.setOnClickListener(v -> {
                        dialog.dismiss();
                        favoriteChargingPointsButtonClicked();
                    });
                    dialog.show();
                    UserPreferencesHelper.setFavoriteLocationFeatureHintShowed(activity);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Smart
    // ----------------------------------------------------------------------------

    private void checkSmart() {
        // Skips the fetch while one is in flight or a smart dialog is open. Reads the current
        // user's userId, so a user must be present. On success the dialog flow starts before the
        // loading flag clears; on failure only the flag clears.
        if (!mSmartLoading && !mSmartDialogActive) {
            mSmartLoading = true;

            long userId = userManager.getUser().userId;
            RestClient.chargingPointService().getLatestSmartUserInfo(userId, new Callback<SmartUserInfoData>() {
                @Override
                public void success(final SmartUserInfoData data, Response response) {
                    handleSmartDialogFlow(data);
                    mSmartLoading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    mSmartLoading = false;
                }
            });

        }
    }

    /**
     * Assumes the response carries userInfo with a form. The flow starts again from the first
     * field each time new data arrives.
     */
    private void handleSmartDialogFlow(SmartUserInfoData data) {
        mSmartUserInfoData = data;
        mSmartForm = mSmartUserInfoData.userInfo.form;

        resetSmartDialogFlow();
        showNextSmartDialog();
    }

    /**
     * Starts again from before the first field with an empty answer object; mSmartChargeType and
     * mSmartChargeUntil keep their old values.
     */
    private void resetSmartDialogFlow() {
        mSmartFormIndex = -1;
        mSmartFormReturn = new JsonObject();
    }

    /**
     * Moves to the next field and opens the dialog for its type; once past the last field, the
     * confirm dialog opens. For fields [timeselect, buttons], index 0 opens the time dialog, 1 the
     * button dialog and 2 the confirm dialog. An empty field list goes straight to confirm. A
     * field of any other type opens no dialog, so the flow stops there.
     */
    private void showNextSmartDialog() {
        mSmartFormIndex++;

        int fieldCount = mSmartForm.fieldList.size();
        if (mSmartFormIndex < fieldCount) {
            SmartFormField smartFormField = mSmartForm.fieldList.get(mSmartFormIndex);

            switch (smartFormField.type) {
                case "timeselect":
                    showSmartTimeSelectDialog(smartFormField);
                    break;
                case "select":
                    showSmartNumberSelectDialog(smartFormField);
                    break;
                case "buttons":
                    showSmartButtonSelectDialog(smartFormField);
                    break;
            }
        } else {
            showSmartConfirmDialog();
        }
    }

    /**
     * Needs the smart info's charging region to be known; otherwise no dialog opens, the active
     * flag stays false and the flow stops. Confirming stores the selected time under the field
     * name and keeps its display text for the confirm dialog. Declining deletes the smart info on
     * the server and ends the flow.
     */
    private void showSmartTimeSelectDialog(SmartFormField smartFormField) {
        ChargingRegion chargingRegion = chargingPointsManager.getChargingRegion(mSmartUserInfoData.userInfo.chargingRegionId);
        if (chargingRegion != null) {
            mSmartDialogActive = true;

            final SmartTimeSelectDialog dialog = getBaseActivity().getTimeSelectDialog(smartFormField.question, chargingRegion.getAddress());
            dialog.setCancelable(false);
            dialog.setPositiveButtonListener(v -> {
                mSmartFormReturn.addProperty(smartFormField.name, dialog.getSelectedTime());

                mSmartChargeUntil = dialog.getSelectedDisplayTime();

                mSmartDialogActive = false;
                dialog.dismiss();
                showNextSmartDialog();
            });
            dialog.setNegativeButtonListener(v -> {
                mSmartDialogActive = false;
                dialog.dismiss();
                deleteSmartUserInfo();
            });
            dialog.show();
        }
    }

    /**
     * Has no negative button and cannot be cancelled, so a value must be chosen. The selected
     * value is stored as the answer, and its label becomes the charge type shown on the confirm
     * dialog.
     */
    private void showSmartButtonSelectDialog(SmartFormField smartFormField) {
        mSmartDialogActive = true;

        final SmartButtonSelectDialog dialog = getBaseActivity().getButtonSelectDialog(smartFormField.question, smartFormField.optionList);
        dialog.setCancelable(false);
        dialog.setPositiveButtonListener(v -> {
            mSmartFormReturn.addProperty(smartFormField.name, dialog.getSelectedValue());

            mSmartChargeType = dialog.getSelectedLabel();

            mSmartDialogActive = false;
            dialog.dismiss();
            showNextSmartDialog();
        });
        dialog.show();
    }

    /**
     * Declining skips this field without storing an answer and moves on, so the submitted form may
     * lack this field's name.
     */
    private void showSmartNumberSelectDialog(SmartFormField smartFormField) {
        mSmartDialogActive = true;

        final SmartNumberSelectDialog dialog = getBaseActivity().getNumberSelectDialog(smartFormField.question, smartFormField.defaultValue, smartFormField.optionList);
        dialog.setCancelable(false);
        dialog.setPositiveButtonListener(v -> {
            mSmartFormReturn.addProperty(smartFormField.name, dialog.getSelectedValue());

            mSmartDialogActive = false;
            dialog.dismiss();
            showNextSmartDialog();
        });
        dialog.setNegativeButtonListener(v -> {
            mSmartDialogActive = false;
            dialog.dismiss();
            showNextSmartDialog();
        });
        dialog.show();
    }

    /**
     * Confirming submits the collected answers. Declining clears them and restarts at the first
     * field; the stored labels stay until new choices replace them.
     */
    private void showSmartConfirmDialog() {
        mSmartDialogActive = true;

        final SmartConfirmDialog dialog = getBaseActivity().getConfirmDialog(mSmartChargeType, mSmartChargeUntil);
        dialog.setCancelable(false);
        dialog.setPositiveButtonListener(v -> {
            mSmartDialogActive = false;
            dialog.dismiss();
            updateSmartUserInfo();
        });
        dialog.setNegativeButtonListener(v -> {
            mSmartDialogActive = false;
            dialog.dismiss();
            resetSmartDialogFlow();
            showNextSmartDialog();
        });
        dialog.show();
    }

    /**
     * Sends {"form": answers} for the smart id from the fetched data. Success only dismisses the
     * progress dialog; failure shows an error dialog that includes the error.
     */
    private void updateSmartUserInfo() {
        final ProgressDialog progressDialog = getBaseActivity().getProgressDialog();
        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("form", mSmartFormReturn);

        long smartId = mSmartUserInfoData.userInfo.smartId;
        RestClient.chargingPointService().updateSmartUserInfo(smartId, jsonObject, new Callback<SmartUserInfoData>() {
            @Override
            public void success(SmartUserInfoData data, Response response) {
                progressDialog.dismiss();

            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();

                getBaseActivity().getFeedbackDialog(R.string.feedback_smart_checkin_error_title, R.string.feedback_smart_checkin_error_message, null, error).show();
            }
        });
    }

    /**
     * Deletes the smart info for the fetched smart id. Both outcomes only dismiss the progress
     * dialog, so a failed delete shows nothing to the user.
     */
    private void deleteSmartUserInfo() {
        final ProgressDialog progressDialog = getBaseActivity().getProgressDialog();
        progressDialog.show();

        long smartId = mSmartUserInfoData.userInfo.smartId;
        RestClient.chargingPointService().deleteSmartUserInfo(smartId, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData data, Response response) {
                progressDialog.dismiss();

            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
            }
        });
    }
}
