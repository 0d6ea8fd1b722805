/*
 * Shows the favorite state as a single icon that a tap toggles. While a request is pending, the
 * icon is replaced by a spinner in the same spot.
 */
package nl.solveza.socialcharging.ui.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import nl.solveza.socialcharging.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Compact variant: the spinner and the favorite icon take turns in the same spot.
 */
@EViewGroup(R.layout.view_favorite_charging_region_small)
public class FavoriteChargingRegionSmallView extends BaseFavoriteChargingRegionView {

    @ViewById(R.id.favorite_progress_bar) protected ProgressBar mFavoriteProgressBar;
    @ViewById(R.id.favorite_icon_image_view) protected ImageView mFavoriteIconImageView;

    public FavoriteChargingRegionSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showLoadingFeedback(boolean loading) {
        // The two visibilities are always opposite. A GONE icon receives no taps, so it cannot be
        // pressed while loading.
        mFavoriteProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mFavoriteIconImageView.setVisibility(loading ? GONE : VISIBLE);
    }

    @Override
    protected void showFavoriteState(boolean favorite) {
        // Only the image changes; visibility is left to showLoadingFeedback.
        mFavoriteIconImageView.setImageResource(favorite ? R.drawable.icn_favorite_selected : R.drawable.icn_favorite);
    }

    /**
     * This handler is attached to the icon by the subclass's onViewChanged.
     */
    @Click(R.id.favorite_icon_image_view)
    protected void onFavoriteIconClick() {
        toggle();
    }
}
