/*
 * Loads and toggles, through the REST charging point service, whether one user has one region as a
 * favorite. setContent stores the two ids and starts the load. toggle sends an add or a remove
 * request for the opposite state. Both paths share the same callback pattern: clear the loading
 * flag, hide the feedback, then draw the state. mFavorite changes only when the server answers
 * with success, and the listener is told only after a successful toggle.
 */
package nl.solveza.socialcharging.ui.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.DialogHelper;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the favorite state of one region for one user. Subclasses only render it through
 * showFavoriteState and showLoadingFeedback.
 */
public abstract class BaseFavoriteChargingRegionView extends RelativeLayout {

    /**
     * One in-flight flag shared by load and toggle. While it is set, toggle returns immediately.
     */
    private boolean mLoading;
    /**
     * Last state confirmed by the server; false until a load or toggle succeeds.
     */
    private boolean mFavorite;

    private long mUserId;
    private long mRegionId;

    private FavoriteChargingRegionViewListener mListener;

    public BaseFavoriteChargingRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every call starts a new request, and mLoading does not block it, so calling again for
     * another region sends a second load.
     */
    public void setContent(long userId, long regionId) {
        mUserId = userId;
        mRegionId = regionId;

        loadFavoriteState();
    }

    public void setListener(FavoriteChargingRegionViewListener listener) {
        mListener = listener;
    }

    private void loadFavoriteState() {
        mLoading = true;
        showLoadingFeedback(true);

        // The server answers with the favorite in "content", or an empty list when there is none.
        RestClient.chargingPointService().isFavoriteChargingRegions(mUserId, mRegionId, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                mLoading = false;
                showLoadingFeedback(false);
                // A non-empty content list counts as favorite, so one entry gives true and an
                // empty list gives false.
                mFavorite = !ListUtils.isEmpty(responseData.content);
                showFavoriteState(mFavorite);
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                showLoadingFeedback(false);
                // A failed load redraws the state held before, which is false if nothing has
                // loaded yet.
                showFavoriteState(mFavorite);
            }
        });
    }

    protected void toggle() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        showLoadingFeedback(true);

        // The target state is fixed before the request. For example, with mFavorite false,
        // favorite is true, the add call is sent, and success sets mFavorite to true.
        final boolean favorite = !mFavorite;
        Callback<ResponseData> callback = new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                mLoading = false;
                showLoadingFeedback(false);
                mFavorite = favorite;
                showFavoriteState(mFavorite);

                // The listener is optional and is called only after the server accepts the change.
                if (mListener != null) {
                    mListener.favoriteStateChanged(mFavorite);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                // On failure the previous state stays shown; only the spinner is hidden.
                showLoadingFeedback(false);

                // The error dialog is the only failure feedback; mFavorite and the drawn state
                // stay as they were.
                DialogHelper.getFeedbackAlertDialog(getContext(), R.drawable.ldr_fail,
                        R.string.feedback_favorite_charging_region_error_title,
                        R.string.feedback_favorite_charging_region_error_message,
                        null, error).show();
            }
        };

        // The add request carries an empty JSON object as its body; remove sends none.
        if (favorite) {
            RestClient.chargingPointService().addFavoriteChargingRegion(mUserId, mRegionId, new JsonObject(), callback);
        } else {
            RestClient.chargingPointService().removeFavoriteChargingRegion(mUserId, mRegionId, callback);
        }
    }

    protected abstract void showFavoriteState(boolean favorite);
    protected abstract void showLoadingFeedback(boolean loading);
}
