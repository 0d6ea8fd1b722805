/*
 * Shows the status page of one charging region: a static map with a status marker, a check-in or
 * check-out button, the users charging there now, and rows of details such as status, power,
 * payment, price, cards, address, owner, phone and name. After the views are bound, setupUI reads
 * the cached region and availability for regionId, starts the map and asks the availability
 * manager to reload this one region. When that load succeeds, showAvailability reads the result
 * back from the manager's cache and builds the user and detail rows. onMapReady picks its marker
 * from the availability read in setupUI, not from the reloaded one. The progress dialog field is
 * shared by the load call and its callbacks.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.enums.ChargingPointStatus;
import nl.solveza.socialcharging.helpers.DateHelper;
import nl.solveza.socialcharging.helpers.ImageResizeHelper;
import nl.solveza.socialcharging.helpers.SessionPriceHelper;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.interfaces.ChargingStateCallback;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.EVProvidersManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityOutlet;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.availability.AvailabilityUserSession;
import nl.solveza.socialcharging.models.car.EVProvider;
import nl.solveza.socialcharging.models.charging.ChargingPoint;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.ui.views.favorite.FavoriteChargingRegionLargeView;
import nl.solveza.socialcharging.ui.views.lists.StatusListItem;
import nl.solveza.socialcharging.ui.views.queue.AvailabilityQueueLargeView;
import nl.solveza.socialcharging.utils.DimensionUtils;
import nl.solveza.socialcharging.utils.LatLngUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * Implements OnMapReadyCallback so that setupUI can pass this fragment itself to getMapAsync.
 */
@EFragment(R.layout.fragment_status)
public class StatusFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Every manager lookup in this fragment is keyed by this id; it is filled from the fragment
     * arguments in onCreate, before the views are bound.
     */
    @FragmentArg
    protected long regionId;

    @ViewById(R.id.map_container)
    protected FrameLayout mMapContainer;

    @ViewById(R.id.checkin_button)
    protected Button mCheckinButton;

    @ViewById(R.id.checkout_button)
    protected Button mCheckoutButton;

    @ViewById(R.id.availability_queue_view)
    protected AvailabilityQueueLargeView mAvailabilityQueueLargeView;

    @ViewById(R.id.favorite_charging_region_view)
    protected FavoriteChargingRegionLargeView mFavoriteChargingRegionLargeView;

    @ViewById(R.id.charging_now_container)
    protected ViewGroup mChargingNowContainer;

    @ViewById(R.id.charging_users_container)
    protected ViewGroup mChargingUsersContainer;

    @ViewById(R.id.status_container)
    protected LinearLayout mStatusContainer;

    @Bean
    protected ChargingPointsManager chargingPointsManager;

    @Bean
    protected AvailabilityManager availabilityManager;

    @Bean
    protected EVProvidersManager evProvidersManager;

    @Bean
    protected UserManager userManager;

    /**
     * Non-null only while a dialog is showing; the show and hide helpers use null as the "not
     * showing" marker.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Read once in setupUI and then used by showAvailability, onMapReady and both button handlers,
     * which all dereference it without a null check, so the region must be present in the manager
     * for regionId.
     */
    private ChargingRegion mChargingRegion;

    /**
     * Holds the availability from before the reload; only onMapReady reads it, to choose the
     * marker icon.
     */
    private Availability mAvailability;

    @AfterViews
    void afterViews() {
        setupUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.trackScreen(TrackerManager.getScreenPointDetailStatus(regionId));
            }
        }
    }

    private void setupUI() {
        mChargingRegion = chargingPointsManager.getChargingRegion(regionId);
        mAvailability = availabilityManager.getAvailability(regionId);

        // Make sure the map is invisible
        mMapContainer.setAlpha(0f);

        // Map
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // onMapReady is called later; the map container stays fully transparent until onMapReady
        // has placed the camera and fades it in, so the first camera position is never seen.
        mapFragment.getMapAsync(this);

        // The child fragment manager ties the map fragment's lifetime to this fragment and puts it
        // into map_container, replacing anything already there.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map_container,  mapFragment);
        fragmentTransaction.commit();

        // Buttons
        if (userManager.userIsChargingHere(regionId)) {
            // A user already charging at this region can only check out; everyone else is offered
            // check-in.
            mCheckinButton.setVisibility(View.GONE);
            mCheckoutButton.setVisibility(View.VISIBLE);
        } else {
            mCheckinButton.setVisibility(View.VISIBLE);
            mCheckoutButton.setVisibility(View.GONE);
        }

        // Both large views get the current user's id, so getUser() must return a user at this
        // point.
        mAvailabilityQueueLargeView.setContent(userManager.getUser().userId, regionId);
        mFavoriteChargingRegionLargeView.setContent(userManager.getUser().userId, regionId);

        loadAvailability();
    }

    /**
     * Shows the activity's progress dialog only if none is held, so repeated calls open a single
     * dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = getBaseActivity().getProgressDialog();
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the held dialog; calling it when none is held does nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void loadAvailability() {
        showProgressDialog();

        // Only this region is reloaded; the map handed to onSuccess is ignored because
        // showAvailability reads the fresh value back from the manager by regionId.
        List<Long> regionIds = Arrays.asList(regionId);
        availabilityManager.loadAvailabilityList(regionIds, false, new LoadCallback<Map<Long, Availability>>() {
            @Override
            public void onSuccess(Map<Long, Availability> data) {
                showAvailability();
            }

            @Override
            public void onFailure(RetrofitError error) {
                // On failure only the dialog is closed; no user or detail rows are built.
                hideProgressDialog();
            }
        });
    }

    /**
     * Rows are appended to the two containers rather than replacing what they hold, so each call
     * adds another full set of rows.
     */
    private void showAvailability() {
        hideProgressDialog();
        // The answer can arrive after the fragment's view is gone.
        if (mStatusContainer == null) {
            return;
        }

        Availability availability = availabilityManager.getAvailability(regionId);

        // With no availability or an empty outlet list the user section is skipped and
        // charging_now_container keeps the visibility it has in the layout.
        if (availability != null && !ListUtils.isEmpty(availability.getOutletList())) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            List<AvailabilityOutlet> availabilityOutletList = availability.getOutletList();
            int size = availabilityOutletList.size();

            AvailabilityUserSession availabilityUserSession;
            AvailabilityUser availabilityUser;
            AvailabilityOutlet availabilityOutlet;

            for (int i = 0; i < size; i++) {
                availabilityOutlet = availabilityOutletList.get(i);
                availabilityUserSession = availabilityOutlet.getAvailabilityUserSession();
                // Outlets without a session, or whose session has no user, get no row.
                if (availabilityUserSession != null) {
                    availabilityUser = availabilityUserSession.getAvailabilityUser();

                    if (availabilityUser != null) {
                        // attachToRoot is false so the row gets layout params from the container
                        // but is only attached by the addView call further down.
                        View container = layoutInflater.inflate(
                                R.layout.list_item_charging_user, mChargingUsersContainer, false);

                        ImageView avatarImageView = (ImageView) container.findViewById(R.id.avatar_image_view);
                        TextView usernameTextView = (TextView) container.findViewById(R.id.user_name_text);
                        TextView sinceTextView = (TextView) container.findViewById(R.id.since_text);

                        // setup avatar
                        if (!StringUtils.isEmpty(availabilityUser.getAvatar())) {
                            // The avatar string only decides whether to load; the URL itself is
                            // built from the user id and the size returned by dpToPx(100).
                            int size100 = DimensionUtils.dpToPx(100);
                            String avatarUrl = ImageResizeHelper.getAvatarResizedUrl(availabilityUser.getUserId(), size100);

                            Picasso.with(getActivity()).load(avatarUrl).
                                    placeholder(R.drawable.icn_missing_avatar_lrg).into(avatarImageView);

                            // The loaded URL is also registered with the user manager.
                            userManager.addAvatarUrl(avatarUrl);
                        } else {
                            avatarImageView.setImageResource(R.drawable.icn_missing_avatar_sml);
                        }

                        usernameTextView.setText(availabilityUser.getUsername());

                        // setup since
                        if (availabilityOutlet.getRefreshedAt() != 0) {
                            sinceTextView.setText(DateHelper.getStatusSince(getActivity(), availabilityOutlet.getRefreshedAt()));
                        }

                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a charging user switches the host to tab index 1; the
                                // cast requires this fragment to live in a ChargingPointActivity.
                                ChargingPointActivity chargingPointActivity = (ChargingPointActivity) getActivity();
                                chargingPointActivity.setSelectedTab(1);
                            }
                        });

                        mChargingUsersContainer.addView(container);
                        // The section is made visible as soon as at least one user row exists.
                        mChargingNowContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Runs even when availability is null, in which case fromApi is handed null.
        ChargingPointStatus chargingPointStatus = ChargingPointStatus.fromApi(availability);

        // show details
        String statusValue = getResources().getString(chargingPointStatus.getTextResourceId());

        int statusTextColor = ContextCompat.getColor(getContext(), chargingPointStatus.getTextColorId());

        String powerValue = getString(R.string.detail_power_cell_value, StringHelper.getFormattedNumber(mChargingRegion.getPower()));
        String addressPostalcodeCity = StringHelper.getAddressPostalcodeCity(mChargingRegion);

        // price
        double price = 0.0;
        // Starts as the "unknown" text and is replaced only when a nonzero price is computed
        // below.
        String priceValue = getString(R.string.car_detail_unkown_cell_value);

        UserCarDetails userCarDetails = userManager.getUserCarDetails();
        // A price needs the user's car capacity; no car details or a capacity of exactly 0 leaves
        // the unknown text.
        if (userCarDetails != null && userCarDetails.capacity != 0.0f) {
            // Only the region's first charging point supplies the owner and price used here.
            ChargingPoint chargingPoint = mChargingRegion.getChargingPointList().first();
            if (chargingPoint != null) {
                String evProviderKey = evProvidersManager.getEVProviderKey(chargingPoint.getOwner());

                // can be null (unsupported eg)
                if (evProviderKey != null) {

                    // The Realm instance is opened for this lookup and closed after it; the
                    // EVProvider result is used only while the instance is still open.
                    Realm realm = Realm.getDefaultInstance();
                    // Finds the provider whose search field equals the key derived from the
                    // point's owner; no match leaves price at 0.
                    EVProvider evProvider = realm.where(EVProvider.class).equalTo("search", evProviderKey).findFirst();

                    if (evProvider != null) {
                        float capacity = userCarDetails.capacity;

                        price = SessionPriceHelper.getSessionPrice(evProvider, capacity, chargingPoint.getPrice());
                    }

                    realm.close();
                }
            }
        }

        // A computed price of exactly 0 is shown as unknown, the same as no price at all.
        if (price != 0.0) {
            priceValue = getString(R.string.detail_price_cell_value, StringHelper.getFormattedNumber(price));
        }

        // Detail rows are built only when the first charging point is non-null; otherwise
        // status_container gets nothing.
        ChargingPoint chargingPoint = mChargingRegion.getChargingPointList().first();
        if (chargingPoint != null) {
            // status
            StatusListItem statusItem = new StatusListItem(getActivity(), getString(R.string.detail_status_cell_title), statusValue, statusTextColor);
            mStatusContainer.addView(statusItem);
            // Passing a root to inflate without an attach flag attaches the divider to
            // mStatusContainer directly, so no addView is needed.
            LayoutInflater.from(getActivity()).inflate(R.layout.list_view_divider_secondary, mStatusContainer);

            // power
            StatusListItem powerItem = new StatusListItem(getActivity(), getString(R.string.detail_power_cell_title), powerValue);
            StatusListItem paymentItem = new StatusListItem(getActivity(), getString(R.string.detail_payment_cell_title), chargingPoint.getPaymentmethod());
            StatusListItem priceItem = new StatusListItem(getActivity(), getString(R.string.detail_price_cell_title), priceValue);

            mStatusContainer.addView(powerItem);
            mStatusContainer.addView(paymentItem);
            mStatusContainer.addView(priceItem);
            LayoutInflater.from(getActivity()).inflate(R.layout.list_view_divider_secondary, mStatusContainer);

            // cards
            String cards = "";
            if (!StringUtils.isEmpty(chargingPoint.getCards())) {
                // Splits the stored comma-separated list and joins it again with ", ", e.g.
                // "A,B,C" becomes "A, B, C"; an empty or null value leaves an empty row.
                cards = TextUtils.join(", ", TextUtils.split(chargingPoint.getCards(), ","));
            }

            StatusListItem cardsItem = new StatusListItem(getActivity(), getString(R.string.detail_cards_cell_title), cards);
            mStatusContainer.addView(cardsItem);
            LayoutInflater.from(getActivity()).inflate(R.layout.list_view_divider_secondary, mStatusContainer);

            StatusListItem addressItem = new StatusListItem(getActivity(), getString(R.string.detail_address_cell_title), addressPostalcodeCity);
            StatusListItem ownerItem = new StatusListItem(getActivity(), getString(R.string.detail_owner_cell_title), chargingPoint.getOwner());
            // Only the phone row is created with the extra true flag.
            StatusListItem phoneItem = new StatusListItem(getActivity(), getString(R.string.detail_phone_cell_title), chargingPoint.getPhonenumber(), true);
            StatusListItem nameItem = new StatusListItem(getActivity(), getString(R.string.detail_name_cell_title), mChargingRegion.getName());

            mStatusContainer.addView(addressItem);
            mStatusContainer.addView(ownerItem);
            mStatusContainer.addView(phoneItem);
            mStatusContainer.addView(nameItem);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // make sure the map is not interactable
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        // add marker and move camera
        LatLng chargingRegionLatLng = LatLngUtils.fromChargingRegion(mChargingRegion);
        ChargingPointStatus chargingPointStatus = ChargingPointStatus.fromApi(mAvailability);

        googleMap.addMarker(new MarkerOptions().
                position(chargingRegionLatLng).
                icon(chargingPointStatus.getBitmapDescriptor()));

        // The first move happens at zoom 17 so the projection used below matches the zoom of the
        // final move; the pixel offset is only valid at the same zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(chargingRegionLatLng, 17));

        // calculate focus offset on camera
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), chargingPointStatus.getBitmapResource());

        // With the camera centred on the region, markerPoint is the screen centre. Moving it up by
        // half the icon height and recentring there centres the icon, which by default hangs above
        // its position. For example, with a 120 px tall icon and a centre at (540, 960), the
        // camera is recentred on (540, 900).
        Point markerPoint = googleMap.getProjection().toScreenLocation(chargingRegionLatLng);
        Point movedPoint = new Point();
        movedPoint.x = markerPoint.x;
        movedPoint.y = markerPoint.y - bitmap.getHeight() / 2;

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                googleMap.getProjection().fromScreenLocation(movedPoint), 17f));

        // animate the appearance
        mMapContainer.animate().alpha(1f).setDuration(750);
    }

    @Click(R.id.checkin_button)
    protected void checkinButtonClicked() {
        // On a confirmed check-in the activity is finished, so the screen closes instead of
        // toggling its buttons.
        getBaseActivity().showCheckinQuestionUser(mChargingRegion, new ChargingStateCallback() {
            @Override
            public void onSuccess(ResponseData data) {
                getBaseActivity().finish();
            }
        });
    }

    @Click(R.id.checkout_button)
    protected void checkoutButtonClicked() {
        // On a confirmed check-out the activity is finished as well, rather than this fragment
        // updating itself.
        getBaseActivity().showCheckoutQuestionUser(mChargingRegion, new ChargingStateCallback() {
            @Override
            public void onSuccess(ResponseData data) {
                getBaseActivity().finish();
            }
        });
    }
}
