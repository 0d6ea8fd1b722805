/*
 * Shows the charging queue of one corporate region, chosen by the regionId argument. Once the
 * views are bound, it registers on the default EventBus, resolves the region, fills the header and
 * the large queue view, and asks AvailabilityManager to load that region's availability. Both the
 * load's success callback and each later AvailabilityEvent call showQueue. showQueue reads the
 * cached availability and either lists the queue or shows the disabled container. The fragment is
 * also the OutletListItemListener for the list rows, where it opens the region's chat tab or a
 * private chat.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.QueueAdapter;
import nl.solveza.socialcharging.enums.QueueState;
import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.helpers.ChargingRegionHelper;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.interfaces.OutletListItemListener;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.queue.Queue;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.activities.main.ChatActivity_;
import nl.solveza.socialcharging.ui.views.queue.CorporateQueueLargeView;
import nl.solveza.socialcharging.ui.views.regions.CorporateRegionHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_corporate_queue)
public class CorporateQueueFragment extends BaseFragment implements OutletListItemListener {
    /**
     * Filled from the fragment arguments before onCreate. It drives the region lookup, the
     * availability request and the screen-tracking name.
     */
    @FragmentArg
    protected long regionId;

    @ViewById(R.id.corporate_region_header_view)
    protected CorporateRegionHeaderView mCorporateRegionHeaderView;
    @ViewById(R.id.queue_total_text_view)
    protected TextView mQueueTotalTextView;
    @ViewById(R.id.corporate_queue_view)
    protected CorporateQueueLargeView mCorporateQueueView;
    @ViewById(R.id.list_view)
    protected ListView mListView;
    @ViewById(R.id.queue_disabled_container)
    protected ViewGroup mQueueDisabledContainer;

    /**
     * Set in setupUI. showQueue does nothing while it is null or not valid.
     */
    private ChargingRegion mChargingRegion;

    @Bean
    protected ChargingPointsManager chargingPointsManager;
    @Bean
    protected UserManager userManager;
    @Bean
    protected AvailabilityManager availabilityManager;

    @AfterViews
    void afterViews() {
        // afterViews runs on every view creation but onDestroy unregisters only once. A rebuilt
        // view on the same instance would therefore register twice, which greenrobot EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Tracks only on becoming visible. getBaseActivity can be null before the fragment is
        // attached, and tracking is skipped then.
        if (isVisibleToUser) {
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.trackScreen(TrackerManager.getScreenPointCorporateDetailQueue(regionId));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering in onDestroy, not onDestroyView, means events can still arrive after the
        // view is gone. showQueue covers this through its null check on mListView.
        EventBus.getDefault().unregister(this);
    }

    private void setupUI() {
        mChargingRegion = chargingPointsManager.getChargingRegion(regionId);

        mCorporateRegionHeaderView.updateName(ChargingRegionHelper.getCorporateName(getContext(), mChargingRegion));

        mCorporateQueueView.setBaseActivity(getBaseActivity());
        mCorporateQueueView.setContent(userManager.getUser().userId, regionId);
        // The large queue view starts disabled, and showQueue never changes that.
        mCorporateQueueView.setEnabled(false);

        loadAvailability();
    }

    private void loadAvailability() {
        // loadAvailabilityList takes a list, so the single region is wrapped in a one-element
        // list.
        List<Long> regionIdList = Arrays.asList(regionId);
        availabilityManager.loadAvailabilityList(regionIdList, false, new LoadCallback<Map<Long, Availability>>() {
            @Override
            public void onSuccess(Map<Long, Availability> response) {
                // The response map is not read. showQueue fetches this region's entry from
                // availabilityManager instead.
                showQueue();
            }

            @Override
            public void onFailure(RetrofitError error) {

            }
        });
    }

    private void showQueue() {
        // showQueue is reached from both the load callback and AvailabilityEvent, so data may not
        // be ready yet, or the view may be gone. In that case the views are left unchanged.
        if (mListView == null || mChargingRegion == null || !mChargingRegion.isValid()) {
            return;
        }

        // Reads from the manager's store, so it also sees data loaded by other screens.
        Availability availability = availabilityManager.getAvailability(regionId);
        if (availability == null || !availability.isValid()) {
            return;
        }

        mCorporateRegionHeaderView.updateAvailability(availability);

        Queue queue = Queue.fromAvailability(userManager.getUser().userId, availability);
        // The count stays 0 when the queue is disabled or its list is empty. For example, an
        // enabled queue with three entries shows 3.
        int numberInQueue = 0;
        if (queue.getQueueState() != QueueState.DISABLED && !ListUtils.isEmpty(availability.getQueueList())) {
            numberInQueue = availability.getQueueList().size();
        }

        mQueueTotalTextView.setText(getString(R.string.corporate_queue_total, numberInQueue));

        // Exactly one of the list and the disabled container is visible afterwards, and only an
        // enabled queue gets an adapter.
        if (queue.getQueueState() != QueueState.DISABLED) {
            QueueAdapter adapter = new QueueAdapter(getContext(), this, availability);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A tap anywhere on a row is forwarded to that row's action button. This
                    // relies on QueueAdapter storing an OutletViewHolder as each row's tag.
                    QueueAdapter.OutletViewHolder viewHolder = (QueueAdapter.OutletViewHolder) view.getTag();
                    viewHolder.actionButton.performClick();
                }
            });

            mQueueDisabledContainer.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mQueueDisabledContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void checkinButtonClicked() {
        // Not used
    }

    @Override
    public void checkoutButtonClicked() {
        // Not used
    }

    @Override
    public void chatButtonClicked() {
        // Opens the region's detail screen directly on tab index 1.
        ChargingPointActivity_.intent(getActivity()).regionId(mChargingRegion.getRegionId()).tabIndex(1).start();
    }

    @Override
    public void chatPrivateButtonClicked(AvailabilityUser availabilityUser) {
        // Starts a one-to-one chat with the tapped queue member, passing their user id and name.
        ChatActivity_.intent(getActivity()).chatUserId(availabilityUser.getUserId()).chatUsername(availabilityUser.getUsername()).start();
    }

    /**
     * EventBus calls this by its onEvent name for each posted AvailabilityEvent. The event's
     * contents are not checked, so every such event redraws this region from the cache.
     */
    public void onEvent(AvailabilityEvent availabilityEvent) {
        showQueue();
    }
}
