/*
 * Shared logic for the availability queue views. After setContent stores a user and a region, it
 * fetches the region's queue list, picks the entry whose user id matches, and passes that entry or
 * null to the subclass's showQueueData. toggle either removes the user or asks for a duration and
 * adds them. A successful add or remove removes the region from the availability manager and
 * reloads the list. mLoading blocks toggles and new loads while any request is running, and
 * subclasses show that state through showLoadingFeedback.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.DialogHelper;
import nl.solveza.socialcharging.interfaces.AvailabilityQueueAlertDialogListener;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AvailabilityQueueData;
import nl.solveza.socialcharging.rest.dto.ResponseData;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean
public abstract class BaseAvailabilityQueueView extends RelativeLayout {

    @Bean
    protected AvailabilityManager availabilityManager;

    /**
     * Set when a load, add or remove starts. Each callback clears it first, so any reload the
     * callback triggers is not blocked by it.
     */
    private boolean mLoading;

    private long mUserId;
    private long mRegionId;

    /**
     * The user's entry from the last completed load, or null if they were not listed or the load
     * failed. toggle uses it to choose between remove and add.
     */
    private AvailabilityQueue mAvailabilityQueue;

    public BaseAvailabilityQueueView(Context context) {
        super(context);
    }

    public BaseAvailabilityQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAvailabilityQueueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ids default to 0 until this is called. If a load is already running, the new region's
     * load starts once it ends.
     */
    public void setContent(long userId, long regionId) {
        mUserId = userId;
        mRegionId = regionId;

        loadQueueData();
    }

    protected void toggle() {
        // Taps are ignored while any load, add or remove is in flight.
        if (mLoading) {
            return;
        }

        if (mAvailabilityQueue != null) {
            queueRemoveUser();
        } else {
            // The duration chosen in the dialog is passed unchanged to the add request.
            DialogHelper.getQueueAddAlertDialog(getContext(), new AvailabilityQueueAlertDialogListener() {
                @Override
                public void durationItemClicked(int duration) {
                    queueAddUser(duration);
                }
            }).show();
        }
    }

    private void loadQueueData() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        showLoadingFeedback(true);

        // The region is captured as a string when the request is sent so the callbacks can compare
        // it with the current mRegionId. For example, a load sent for region 5 that returns after
        // setContent(u, 7) is discarded, and a load for 7 starts instead.
        String regionId = String.valueOf(mRegionId);
        RestClient.chargingPointService().getAvailabilityQueue(regionId, new Callback<AvailabilityQueueData>() {
            @Override
            public void success(AvailabilityQueueData availabilityQueueData, Response response) {
                mLoading = false;
                // The view may have been given another region meanwhile.
                if (!regionId.equals(String.valueOf(mRegionId))) {
                    loadQueueData();
                    return;
                }
                handleQueueData(availabilityQueueData.list);
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                if (!regionId.equals(String.valueOf(mRegionId))) {
                    loadQueueData();
                    return;
                }
                // A failed load is shown the same way as "not in the queue".
                handleQueueData(null);
            }
        });
    }

    private void handleQueueData(List<AvailabilityQueue> availabilityQueueList) {
        showLoadingFeedback(false);

        AvailabilityQueue availabilityQueue = null;
        // ListUtils.isEmpty also covers the null list passed on failure. The first entry whose
        // user id equals mUserId is used, and any later matches are ignored.
        if (!ListUtils.isEmpty(availabilityQueueList)) {
            for (AvailabilityQueue queue : availabilityQueueList) {
                if (queue.getUserId() == mUserId) {
                    availabilityQueue = queue;
                    break;
                }
            }
        }
        showQueueData(availabilityQueue);

        // Stored only after the subclass has drawn it, so toggle acts on what the user sees.
        mAvailabilityQueue = availabilityQueue;
    }

    private void queueAddUser(int duration) {
        // Sets the gate so that toggles wait for the result. Because mLoading is cleared before
        // loadQueueData is called, the reload after success is not blocked.
        mLoading = true;
        showLoadingFeedback(true);

        RestClient.chargingPointService().availabilityQueueAddUser(mUserId, mRegionId, duration, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                mLoading = false;

                // Removes this region's availability from the manager before the queue list is
                // fetched again.
                availabilityManager.removeAvailability(mRegionId);

                loadQueueData(); // Reload entire queue list
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                // On failure the spinner is hidden and mAvailabilityQueue keeps its old value, so
                // the view stays in its previous state under the error dialog.
                showLoadingFeedback(false);

                DialogHelper.getFeedbackAlertDialog(getContext(), R.drawable.ldr_fail,
                        R.string.feedback_availability_queue_add_load_error_title,
                        R.string.feedback_availability_queue_add_load_error_message,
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

                loadQueueData(); // Reload entire queue list
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                showLoadingFeedback(false);

                DialogHelper.getFeedbackAlertDialog(getContext(), R.drawable.ldr_fail,
                        R.string.feedback_availability_queue_remove_load_error_title,
                        R.string.feedback_availability_queue_remove_load_error_message,
                        null, error).show();
            }
        });
    }

    /**
     * Subclass hooks. showQueueData receives null when the user has no entry or the load failed,
     * and showLoadingFeedback is called with true before each request and with false once results
     * are shown or a request fails.
     */
    protected abstract void showQueueData(AvailabilityQueue availabilityQueue);
    protected abstract void showLoadingFeedback(boolean loading);
}
