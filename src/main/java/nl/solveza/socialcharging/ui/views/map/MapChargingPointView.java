/*
 * Shows the map panel for one charging region: its address, drive time, a favorite toggle, and
 * either an outlet list or a corporate header with a queue view. setChargingPointRegion fills the
 * child views, picks the corporate or non-corporate layout, then asks AvailabilityManager to load
 * availability. The result comes back as an AvailabilityEvent on the default EventBus, which this
 * view listens to only while attached, and updateAvailability redraws from the manager's stored
 * availability. User actions on the panel and its list rows go to the MapChargingPointListener,
 * usually together with the current region.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.greenrobot.event.EventBus;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.OutletAdapter;
import nl.solveza.socialcharging.enums.QueueState;
import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.helpers.ChargingRegionHelper;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.interfaces.MapChargingPointListener;
import nl.solveza.socialcharging.interfaces.OutletListItemListener;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.charging.ChargingPoint;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.queue.Queue;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.favorite.FavoriteChargingRegionSmallView;
import nl.solveza.socialcharging.ui.views.favorite.FavoriteChargingRegionViewListener;
import nl.solveza.socialcharging.ui.views.queue.AvailabilityQueueLargeView;
import nl.solveza.socialcharging.ui.views.queue.CorporateQueueLargeView;
import nl.solveza.socialcharging.ui.views.regions.CorporateRegionHeaderView;
import nl.solveza.socialcharging.utils.ExternalIntentUtils;
import nl.solveza.socialcharging.utils.LatLngUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_map_charging_point)
public class MapChargingPointView extends LinearLayout implements OutletListItemListener, FavoriteChargingRegionViewListener {

    /**
     * Receives every user action; it may be null, and most handlers then do nothing.
     */
    private MapChargingPointListener mListener;

    @ViewById(R.id.address_text)
    protected TextView mAddressTextView;

    @ViewById(R.id.favorite_charging_region_view)
    protected FavoriteChargingRegionSmallView mFavoriteChargingRegionView;

    @ViewById(R.id.drive_time_text)
    protected TextView mDriveTimeTextView;

    @ViewById(R.id.drive_time_progress_bar)
    protected ProgressBar mDriveTimeProgressBar;

    @ViewById(R.id.outlet_list_view)
    protected ListView mOutletListView;

    @ViewById(R.id.corporate_region_header_view)
    protected CorporateRegionHeaderView mCorporateRegionHeaderView;

    @ViewById(R.id.progress_bar)
    protected ProgressBar mProgressBar;

    @ViewById(R.id.availability_queue_view)
    protected AvailabilityQueueLargeView mAvailabilityQueueLargeView;

    @ViewById(R.id.corporate_container)
    protected ViewGroup mCorporateContainer;

    @ViewById(R.id.corporate_queue_view)
    protected CorporateQueueLargeView mCorporateQueueLargeView;

    @ViewById(R.id.view_queue_button)
    protected Button mViewQueueButton;

    @Bean
    protected UserManager userManager;

    @Bean
    protected AvailabilityManager availabilityManager;

    /**
     * Current region; null until one is set, and every show method reads it.
     */
    private ChargingRegion mChargingRegion;
    /**
     * Adapter rebuilt each time valid availability arrives for a non-corporate region; cleared
     * when the region is set to null.
     */
    private OutletAdapter mOutletAdapter;

    public MapChargingPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void afterViews() {
        // Change color of the progress bar
        final int progressBarColor = ContextCompat.getColor(getContext(), R.color.progress_bar_gray_color);
        // SRC_IN keeps the drawable's shape and alpha but replaces its color with the gray, so
        // only the spinner's tint changes.
        mProgressBar.getIndeterminateDrawable().setColorFilter(progressBarColor, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits AvailabilityEvent delivery to the
        // time the view is on screen, and the bus no longer holds this view after detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setMapChargingPointListener(final MapChargingPointListener listener) {
        mListener = listener;
    }

    /**
     * Call this before updateAvailability; the drive time text is set separately through
     * setDriveTimeText.
     */
    public void setChargingPointRegion(ChargingRegion chargingRegion) {
        mChargingRegion = chargingRegion;

        if (chargingRegion != null) {

            long regionId = chargingRegion.getRegionId();
            long userId = userManager.getUser().userId;
            String addressCity = StringHelper.getAddressCity(chargingRegion);

            mFavoriteChargingRegionView.setContent(userId, regionId);
            mFavoriteChargingRegionView.setListener(this);

            // The context must be a BaseActivity, or this cast throws ClassCastException.
            mCorporateQueueLargeView.setBaseActivity((BaseActivity) getContext());
            mCorporateQueueLargeView.setContent(userId, regionId);

            mAvailabilityQueueLargeView.setContent(userId, regionId);
            mAvailabilityQueueLargeView.showUntilText(false);

            mAddressTextView.setText(addressCity);

            // Non-corporate regions show the outlet list and the availability queue. Corporate
            // regions show the header, the corporate container and the queue button, and
            // showAvailability then decides whether the queue is visible.
            if (!chargingRegion.isCorporate()) {
                mOutletListView.setVisibility(View.VISIBLE);
                mCorporateContainer.setVisibility(View.GONE);
                mCorporateRegionHeaderView.setVisibility(View.GONE);
                mCorporateQueueLargeView.setVisibility(View.GONE);
                mAvailabilityQueueLargeView.setVisibility(View.VISIBLE);
                mViewQueueButton.setVisibility(View.GONE);
                showOutlets();
            } else {
                mOutletListView.setVisibility(View.GONE);
                mCorporateContainer.setVisibility(View.VISIBLE);
                mCorporateRegionHeaderView.setVisibility(View.VISIBLE);
                mCorporateRegionHeaderView.updateName(ChargingRegionHelper.getCorporateName(getContext(), mChargingRegion));
                mAvailabilityQueueLargeView.setVisibility(View.GONE);
                showAvailability();
            }

        } else {
            // With no region, only the outlet list is cleared; the other child views keep what
            // they last showed.
            mOutletAdapter = null;
            mOutletListView.setAdapter(null);
        }

        // Loading is requested only for a valid region. Until it finishes, the show methods find
        // no valid availability and display the progress bar.
        if (mChargingRegion != null && mChargingRegion.isValid()) {
            availabilityManager.loadAvailability(mChargingRegion.getRegionId(), true);
        }
    }

    public void setDriveTimeText(final String driveTime) {
        // Display the drive time string
        showDriveTime(driveTime);
    }

    /**
     * Called from onEvent each time availability changes, and by outside code; it reruns the same
     * branch that setChargingPointRegion chose.
     */
    public void updateAvailability() {
        // Don't update if there's no region
        if (mChargingRegion == null) return;

        if (!mChargingRegion.isCorporate()) {
            showOutlets();
        } else {
            showAvailability();
        }
    }

    /**
     * For a valid region with valid availability, a new adapter replaces the old one. If
     * availability is still missing, the list and corporate container are hidden behind the
     * spinner. An invalid region asks the listener to close the panel.
     */
    private void showOutlets() {
        if (mChargingRegion.isValid()) {
            Availability availability = availabilityManager.getAvailability(mChargingRegion.getRegionId());

            if (availability != null && availability.isValid()) {
                mOutletAdapter = new OutletAdapter(getContext(), this, mChargingRegion, availability,
                        mChargingRegion.isCorporate(), true);

                mOutletListView.setAdapter(mOutletAdapter);

                mOutletListView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            } else {
                mOutletListView.setVisibility(View.GONE);
                mCorporateContainer.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            closeContainerClicked();
        }
    }

    /**
     * Does nothing for an invalid region, so the previous header and queue state stay on screen.
     */
    private void showAvailability() {
        if (mChargingRegion.isValid()) {
            Availability availability = availabilityManager.getAvailability(mChargingRegion.getRegionId());
            if (availability == null || !availability.isValid()) {
                mProgressBar.setVisibility(View.VISIBLE);
                return;
            }

            mCorporateRegionHeaderView.updateAvailability(availability);
            mProgressBar.setVisibility(View.GONE);

            // The queue state is worked out for the current user from the same availability
            // snapshot.
            Queue queue = Queue.fromAvailability(userManager.getUser().userId, availability);
            // The queue is hidden only when an outlet is free and the user is not appointed. With
            // 2 available and state not APPOINTED it is hidden. With 0 available it is shown. With
            // 3 available but APPOINTED it is still shown.
            if (availability.getAvailable() > 0 && queue.getQueueState() != QueueState.APPOINTED) {
                mCorporateQueueLargeView.setVisibility(View.GONE);
                mViewQueueButton.setVisibility(View.GONE);
            } else {
                mCorporateQueueLargeView.setVisibility(View.VISIBLE);
                mViewQueueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null drive time means it is still being calculated, so the text is blanked and the small
     * spinner is shown.
     */
    private void showDriveTime(final String driveTime) {
        if (driveTime != null) {
            // Drive time is available
            mDriveTimeTextView.setText(driveTime);
            mDriveTimeProgressBar.setVisibility(View.GONE);
        } else {
            // Drive time is loading
            mDriveTimeTextView.setText("");
            mDriveTimeProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The user tapped on a listItem from the listView
     *
     * @param position The position of the clicked listItem
     */
    @ItemClick(R.id.outlet_list_view)
    protected void outletListItemClicked(final int position) {
        // The clicked position is not passed on; the listener gets the whole region.
        if (mListener != null)
            mListener.outletListItemClicked(mChargingRegion);
    }

    /**
     * The user clicked the close container button
     */
    @Click(R.id.close_container)
    protected void closeContainerClicked() {
        if (mListener != null)
            mListener.chargingPointCloseClicked();
    }

    /**
     * The user clicked on the drive time container
     */
    @Click(R.id.drive_time_container)
    protected void driveTimeContainerClicked() {
        // The intent points at the region's location and uses the first charging point's address
        // as a label, or an empty label if the list yields no first element.
        if (mChargingRegion == null || mListener == null) return;

        ChargingPoint outlet = mChargingRegion.getChargingPointList().first();
        Intent navigationIntent = ExternalIntentUtils.geoIntent(LatLngUtils.fromChargingRegion(mChargingRegion), outlet != null ? outlet.getAddress() : "");
        mListener.driveTimeTextClicked(navigationIntent);
    }

    /**
     * The user clicked on the corporate region header
     */
    @Click(R.id.corporate_region_header_view)
    protected void corporateRegionHeaderClicked() {
        // Unlike the other handlers, this one and viewQueueButtonClicked call mListener without a
        // null check.
        mListener.corporateRegionHeaderClicked(mChargingRegion);
    }

    @Click(R.id.view_queue_button)
    protected void viewQueueButtonClicked() {
        mListener.viewQueueButtonClicked(mChargingRegion);
    }

    /* OUTLET LIST ITEM LISTENER START */

    @Override
    public void checkinButtonClicked() {
        if (mListener != null)
            mListener.checkinButtonClicked(mChargingRegion);
    }

    @Override
    public void checkoutButtonClicked() {
        if (mListener != null)
            mListener.checkoutButtonClicked(mChargingRegion);
    }

    @Override
    public void chatButtonClicked() {
        if (mListener != null)
            mListener.chatButtonClicked(mChargingRegion);
    }

    @Override
    public void chatPrivateButtonClicked(AvailabilityUser availabilityUser) {
        if (mListener != null)
            mListener.chatPrivateButtonClicked(availabilityUser);
    }

    /* OUTLET LIST ITEM LISTENER END */

    @Override
    public void favoriteStateChanged(boolean isFavorite) {
        if (mListener != null)
            mListener.chargingRegionFavoriteStateChanged(isFavorite);
    }

    /**
     * Called by EventBus for each AvailabilityEvent; it redraws from the manager's stored
     * availability instead of reading the event.
     */
    public void onEvent(AvailabilityEvent event) {
        // Update the availability
        updateAvailability();
    }

}
