/*
 * Shared logic for corporate queue views. It loads the region's availability, turns the first
 * entry into a Queue for the current user with Queue.fromAvailability, and passes that Queue to
 * the subclass. toggle joins when the state is NONE and leaves when it is WAITING. Before joining,
 * it checks whether the user already holds a queue spot and, if so, shows a leave dialog whose
 * button forces the join. After a successful join or leave it asks the availability manager to
 * reload the region and refreshes the user, and this view is redrawn only when an
 * AvailabilityEvent reaches it while it is attached to a window.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.enums.QueueState;
import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.helpers.DialogHelper;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;
import nl.solveza.socialcharging.models.queue.Queue;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AvailabilityData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.queue.QueueLeaveAlertDialog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean
public abstract class BaseCorporateQueueView extends RelativeLayout {

    @Bean protected UserManager userManager;
    @Bean protected ChargingPointsManager chargingPointsManager;
    @Bean protected AvailabilityManager availabilityManager;

    /**
     * Same gate as in the availability view: it is set while any load, join or leave is running,
     * and toggle and new loads do nothing during that time.
     */
    private boolean mLoading;
    private long mUserId;
    private long mRegionId;

    private Queue mQueue;
    /**
     * Optional and used only for event tracking. When it is null, tracking is skipped.
     */
    private BaseActivity mBaseActivity;

    public BaseCorporateQueueView(Context context) {
        super(context);
    }

    public BaseCorporateQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCorporateQueueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The view registers while attached and unregisters on detach, so onEvent only fires for
        // views that are on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }

    public void setContent(long userId, long regionId) {
        mUserId = userId;
        mRegionId = regionId;

        loadAvailabilityData();
    }

    protected void toggle() {
        if (mLoading) {
            return;
        }

        if (mQueue != null) {
            // Other states do nothing. A null mQueue, as before the first load finishes, makes the
            // tap do nothing as well.
            if (mQueue.getQueueState() == QueueState.NONE) {
                queueAddUser(false);
            } else if (mQueue.getQueueState() == QueueState.WAITING) {
                queueRemoveUser();
            }
        }
    }

    private void loadAvailabilityData() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        showLoadingFeedback(true);

        // Captured so that a late reply for an earlier region is discarded. For example, a request
        // for region 5 that answers after setContent(u, 7) starts a load for 7 instead.
        String regionId = String.valueOf(mRegionId);
        RestClient.chargingPointService().getAvailability(regionId, new Callback<AvailabilityData>() {
            @Override
            public void success(AvailabilityData availabilityData, Response response) {
                mLoading = false;
                // The view may have been given another region meanwhile.
                if (!regionId.equals(String.valueOf(mRegionId))) {
                    loadAvailabilityData();
                    return;
                }

                Availability availability = null;
                if (!ListUtils.isEmpty(availabilityData.list)) {
                    // Only the first availability entry is used. A null or empty list leaves
                    // availability null.
                    availability = availabilityData.list.get(0);
                }
                handleAvailabilityData(availability);
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                if (!regionId.equals(String.valueOf(mRegionId))) {
                    loadAvailabilityData();
                    return;
                }
                handleAvailabilityData(null);
            }
        });
    }

    private void handleAvailabilityData(Availability availability) {
        showLoadingFeedback(false);

        // Queue.fromAvailability is given null when the load failed or returned no entries.
        Queue queue = Queue.fromAvailability(mUserId, availability);
        showQueueData(queue);

        mQueue = queue;
    }

    private boolean isUserInQueue() {
        User user = userManager.getUser();
        // Any entry with a non-zero region id whose type equals "queue", ignoring case, counts as
        // a held spot, whichever region it belongs to.
        if (!ListUtils.isEmpty(user.queueSpotList)) {
            for (final AvailabilityQueue availabilityQueue : user.queueSpotList) {
                if (availabilityQueue.getChargingRegionId() != 0 && availabilityQueue.getType() != null
                        && availabilityQueue.getType().equalsIgnoreCase("queue")) {
                    String city = StringHelper.getAddressCity(chargingPointsManager.getChargingRegion(availabilityQueue.getChargingRegionId()));
                    // Requires the view's context to be a BaseActivity, otherwise the cast throws.
                    // The dialog names the city of the region where the user already holds a spot.
                    final QueueLeaveAlertDialog dialog = ((BaseActivity) getContext()).getQueueLeaveAlertDialog(city);
                    dialog.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Passes true so that the held-spot check is skipped and the dialog
                            // does not reappear.
                            queueAddUser(true);
                        }
                    });
                    dialog.show();

                    // Returns at once after showing the dialog for the first matching spot, so the
                    // join waits for the user's choice.
                    return true;
                }
            }
        }

        return false;
    }

    private void queueAddUser(boolean forceAdd) {
        if (!forceAdd && isUserInQueue()) {
            return;
        }

        if (mBaseActivity != null) {
            mBaseActivity.trackEvent("Queue", "Click", "Join queue", mRegionId);
        }

        mLoading = true;
        showLoadingFeedback(true);

        RestClient.chargingPointService().corporateQueueAddUser(mUserId, mRegionId, 0L, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                // mLoading is cleared, but the spinner stays up until handleAvailabilityData runs
                // from the next AvailabilityEvent.
                mLoading = false;

                availabilityManager.removeAvailability(mRegionId);
                availabilityManager.loadAvailability(mRegionId, true);

                userManager.refreshUserFromServer();
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                // On failure mQueue is left unchanged, so the view keeps its earlier state under
                // the error dialog.
                showLoadingFeedback(false);

                DialogHelper.getFeedbackAlertDialog(getContext(), R.drawable.ldr_fail,
                        R.string.feedback_corporate_queue_add_load_error_title,
                        R.string.feedback_corporate_queue_add_load_error_message,
                        null, error).show();
            }
        });
    }

    private void queueRemoveUser() {
        mLoading = true;
        showLoadingFeedback(true);

        RestClient.chargingPointService().availabilityQueueRemoveUser(mUserId, mRegionId, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                mLoading = false;

                availabilityManager.removeAvailability(mRegionId);
                availabilityManager.loadAvailability(mRegionId, true);

                userManager.refreshUserFromServer();
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                showLoadingFeedback(false);

                DialogHelper.getFeedbackAlertDialog(getContext(), R.drawable.ldr_fail,
                        R.string.feedback_corporate_queue_remove_load_error_title,
                        R.string.feedback_corporate_queue_remove_load_error_message,
                        null, error).show();
            }
        });
    }

    // =============================================================================================
    // Events
    // =============================================================================================

    public void onEvent(AvailabilityEvent event) {
        // The event's contents are not read. The view redraws from whatever the manager holds for
        // its own region, which also hides the spinner left up after a join or leave.
        Availability availability = availabilityManager.getAvailability(mRegionId);
        handleAvailabilityData(availability);
    }

    // =============================================================================================
    // Updating UI
    // =============================================================================================

    protected abstract void showQueueData(Queue queue);
    /**
     * Subclass hooks: showQueueData receives the Queue built for the current user, and
     * showLoadingFeedback is called with true before each request and with false once data is
     * shown or a request fails.
     */
    protected abstract void showLoadingFeedback(boolean loading);
}
