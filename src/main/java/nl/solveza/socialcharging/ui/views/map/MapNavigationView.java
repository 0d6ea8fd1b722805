/*
 * A row of map buttons whose clicks are forwarded to a MapNavigationListener. Clicks made before a
 * listener is set are dropped. The view also toggles three optional elements: the charging-point
 * button, which follows the user's charging state, the unread-notifications indicator, and the
 * favorites button. None of these update on their own; the owner must call the matching method
 * again whenever the state changes.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.interfaces.MapNavigationListener;
import nl.solveza.socialcharging.managers.user.UserManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_map_navigation)
public class MapNavigationView extends RelativeLayout {

    /**
     * Starts hidden in afterViews and is shown only through showNotificationsUnreadIndicator.
     */
    @ViewById(R.id.notifications_unread_indicator)
    protected View mNotificationsUnReadIndicator;
    @ViewById(R.id.charging_point_button)
    protected ImageButton mChargingPointButton;
    @ViewById(R.id.favorite_button)
    protected ImageButton mFavoriteButton;
    /**
     * Injected before the views are bound, so afterViews can already ask whether the user is
     * charging.
     */
    @Bean
    UserManager userManager;

    private MapNavigationListener mMapNavigationListener;

    public MapNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        // Hidden until a caller reports unread notifications.
        mNotificationsUnReadIndicator.setVisibility(View.GONE);

        updateChargingPointButtonVisibility();
    }

    public void setMapNavigationListener(MapNavigationListener listener) {
        mMapNavigationListener = listener;
    }

    /**
     * The visibility is read once here; it must be called again when the charging state changes,
     * since nothing here observes it.
     */
    public void updateChargingPointButtonVisibility() {
        if (userManager.userIsCharging()) {
            mChargingPointButton.setVisibility(VISIBLE);

        } else {
            mChargingPointButton.setVisibility(GONE);
        }
    }

    public void showNotificationsUnreadIndicator(final boolean show) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        if (show) {
            mNotificationsUnReadIndicator.setVisibility(VISIBLE);
        } else {
            mNotificationsUnReadIndicator.setVisibility(GONE);
        }
    }

    public void showFavoriteButton(final boolean show) {
        // GONE also frees the button's space in the surrounding layout.
        if (show) {
            mFavoriteButton.setVisibility(VISIBLE);
        } else {
            mFavoriteButton.setVisibility(GONE);
        }
    }

    /**** CLICK EVENTS ****/
    @Click(R.id.menu_button)
    protected void menuButtonClicked() {
        // Each click handler checks for null, so taps before setMapNavigationListener are ignored
        // and do not throw.
        if (mMapNavigationListener != null) {
            mMapNavigationListener.menuButtonClicked();
        }
    }

    @Click(R.id.location_search_button)
    protected void locationSearchButtonClicked() {
        if (mMapNavigationListener != null) {
            mMapNavigationListener.locationSearchButtonClicked();
        }
    }

    @Click(R.id.user_location_button)
    protected void userLocationButtonClicked() {
        if (mMapNavigationListener != null) {
            mMapNavigationListener.currentUserLocationButtonClicked();
        }
    }

    @Click(R.id.charging_point_button)
    protected void chargingPointButtonClicked() {
        if (mMapNavigationListener != null) {
            mMapNavigationListener.currentChargingPointButtonClicked();
        }
    }

    @Click(R.id.favorite_button)
    protected void favoriteButtonClicked() {
        if (mMapNavigationListener != null) {
            mMapNavigationListener.favoriteChargingPointsButtonClicked();
        }
    }
}
