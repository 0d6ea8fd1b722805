/*
 * Renders the favorite state on a button with a progress bar beside it. The button's icon and
 * label offer the opposite action, and a click calls toggle in the base class. While a request is
 * pending, the bar is visible and the button ignores clicks.
 */
package nl.solveza.socialcharging.ui.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ProgressBar;

import nl.solveza.socialcharging.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Only the subclass with the trailing underscore inflates this layout and binds the fields.
 */
@EViewGroup(R.layout.view_favorite_charging_region_large)
public class FavoriteChargingRegionLargeView extends BaseFavoriteChargingRegionView {

    @ViewById(R.id.favorite_progress_bar) protected ProgressBar mFavoriteProgressBar;
    @ViewById(R.id.favorite_button) protected Button mFavoriteButton;

    public FavoriteChargingRegionLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showLoadingFeedback(boolean loading) {
        // Turning off clicks here adds a second barrier next to the mLoading check in toggle.
        mFavoriteProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mFavoriteButton.setClickable(!loading);
    }

    @Override
    protected void showFavoriteState(boolean favorite) {
        if (favorite) {
            // A region that is already a favorite gets the selected icon and the remove label,
            // because pressing the button removes it.
            mFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_favorite_selected, 0, 0, 0);
            mFavoriteButton.setText(R.string.favorite_charging_region_remove_button);
        } else {
            mFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_favorite, 0, 0, 0);
            mFavoriteButton.setText(R.string.favorite_charging_region_add_button);
        }
    }

    /**
     * This handler is attached to the button by the subclass's onViewChanged, not by this class.
     */
    @Click(R.id.favorite_button)
    protected void onFavoriteButtonClick() {
        toggle();
    }
}
