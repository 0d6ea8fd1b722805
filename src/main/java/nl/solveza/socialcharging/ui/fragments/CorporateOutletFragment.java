/*
 * Lists the outlets of one corporate region with their live availability and per-outlet actions.
 * After views are injected, the fragment registers on EventBus, loads the region, shows its name
 * and requests that region's availability. A successful load or any AvailabilityEvent rebuilds the
 * list adapter through showOutlets. Check-in and check-out answers trigger a new load, and the
 * chat actions open other activities. There is no progress dialog, and a failed load leaves the
 * screen unchanged.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.OutletAdapter;
import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.helpers.ChargingRegionHelper;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.interfaces.OutletListItemListener;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.activities.main.ChatActivity_;
import nl.solveza.socialcharging.ui.views.regions.CorporateRegionHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_corporate_outlet)
public class CorporateOutletFragment extends BaseFragment implements OutletListItemListener {

    /**
     * Key for the region, its availability and the tracked screen name.
     */
    @FragmentArg
    protected long regionId;

    // managers

    @Bean
    protected ChargingPointsManager chargingPointsManager;

    @Bean
    protected AvailabilityManager availabilityManager;

    // views

    @ViewById(R.id.corporate_region_header_view)
    protected CorporateRegionHeaderView mCorporateRegionHeaderView;

    @ViewById(R.id.outlet_list_view)
    protected ListView mOutletListView;

    /**
     * Read by showOutlets and by every list action, so those need setupUI to have run.
     */
    private ChargingRegion mChargingRegion;

    @AfterViews
    void afterViews() {
        // Prevents a double registration when the view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setupUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Tracking fires only when the page becomes visible with an attached activity.
        if(isVisibleToUser) {
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.trackScreen(TrackerManager.getScreenPointCorporateDetailOutlets(regionId));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Events can still arrive between view destruction and this call; showOutlets guards
        // against that.
        EventBus.getDefault().unregister(this);
    }

    private void setupUI() {
        mChargingRegion = chargingPointsManager.getChargingRegion(regionId);

        String name = ChargingRegionHelper.getCorporateName(getContext(), mChargingRegion);
        mCorporateRegionHeaderView.updateName(name);

        // The name is shown right away; availability follows asynchronously.
        loadAvailability();
    }

    private void loadAvailability() {
        List<Long> chargingRegionIds = Arrays.asList(regionId);
        availabilityManager.loadAvailabilityList(chargingRegionIds, false, new LoadCallback<Map<Long, Availability>>() {
            @Override
            public void onSuccess(Map<Long, Availability> map) {
                // The map is ignored because showOutlets reads the cached availability from the
                // manager.
                showOutlets();
            }

            @Override
            public void onFailure(RetrofitError error) {

            }
        });
    }

    private void showOutlets() {
        // Returns quietly when the view is gone or the region is missing or invalid. Event and
        // callback refreshes therefore do nothing in that case.
        if(mOutletListView == null || mChargingRegion == null || !mChargingRegion.isValid()) return;

        Availability availability = availabilityManager.getAvailability(regionId);
        // A null or invalid availability leaves both the header and the list as they were.
        if(availability != null && availability.isValid()) {
            mCorporateRegionHeaderView.updateAvailability(availability);
            // A new adapter is built on each refresh, replacing the previous list contents.
            OutletAdapter outletAdapter = new OutletAdapter(getContext(), this, mChargingRegion, availability, true, false);
            mOutletListView.setAdapter(outletAdapter);
            // Tapping a row clicks its action button, found through the view holder stored as the
            // row's tag, so a row tap acts like pressing that button.
            mOutletListView.setOnItemClickListener((parent, view, position, id) -> {
                OutletAdapter.OutletViewHolder holder = (OutletAdapter.OutletViewHolder) view.getTag();
                holder.actionButton.performClick();
            });
        }
    }

    @Override
    public void checkinButtonClicked() {
        // Availability is reloaded after the user answers, so the list reflects the check-in.
        getBaseActivity().showCheckinQuestionUser(mChargingRegion, data -> {
            loadAvailability();
        });
    }

    @Override
    public void checkoutButtonClicked() {
        getBaseActivity().showCheckoutQuestionUser(mChargingRegion, data -> {
            loadAvailability();
        });
    }

    @Override
    public void chatButtonClicked() {
        // Opens the region's charging point screen on its second tab.
        ChargingPointActivity_.intent(getActivity()).regionId(mChargingRegion.getRegionId()).tabIndex(1).start();
    }

    @Override
    public void chatPrivateButtonClicked(AvailabilityUser user) {
        // Opens a private chat with the outlet's user, passing their id and name.
        ChatActivity_.intent(getActivity()).chatUserId(user.getUserId()).chatUsername(user.getUsername()).start();
    }

    /**
     * Reacts to every AvailabilityEvent, whichever region it concerns.
     */
    public void onEvent(AvailabilityEvent event) {
        showOutlets();
    }
}
