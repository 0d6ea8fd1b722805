/*
 * Subclass that gives MapNavigationView its user manager and its bound views. It inflates the
 * layout once, then lets the view-changed notifier call onViewChanged, which finds the indicator
 * and the buttons, attaches click listeners that call the parent's handlers, and then runs
 * afterViews. build() covers views created in code; XML inflation reaches the same steps through
 * onFinishInflate.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationView_ extends MapNavigationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time when onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapNavigationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MapNavigationView build(Context context, AttributeSet attrs) {
        MapNavigationView_ instance = new MapNavigationView_(context, attrs);
        // Code-created views get no framework onFinishInflate, so it is triggered here to inflate
        // and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_navigation, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is replaced only for the registration and restored afterwards, so
        // this view's listener goes to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before inflation, because afterViews calls userIsCharging as soon as the views are
        // bound.
        userManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This view stays untyped, since only its visibility is changed.
        mNotificationsUnReadIndicator = hasViews.internalFindViewById(R.id.notifications_unread_indicator);
        mChargingPointButton = ((ImageButton) hasViews.internalFindViewById(R.id.charging_point_button));
        mFavoriteButton = ((ImageButton) hasViews.internalFindViewById(R.id.favorite_button));
        // These three buttons have no fields; they are looked up only so their click listeners can
        // be attached.
        View view_menu_button = hasViews.internalFindViewById(R.id.menu_button);
        View view_location_search_button = hasViews.internalFindViewById(R.id.location_search_button);
        View view_user_location_button = hasViews.internalFindViewById(R.id.user_location_button);
        // A missing id in the layout just leaves that button without a handler.
        if (view_menu_button!= null) {
            view_menu_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationView_.this.menuButtonClicked();
                }

            });
        }
        if (view_location_search_button!= null) {
            view_location_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationView_.this.locationSearchButtonClicked();
                }

            });
        }
        if (view_user_location_button!= null) {
            view_user_location_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationView_.this.userLocationButtonClicked();
                }

            });
        }
        // The charging-point and favorite buttons reuse the fields bound above instead of a second
        // lookup.
        if (mChargingPointButton!= null) {
            mChargingPointButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationView_.this.chargingPointButtonClicked();
                }

            });
        }
        if (mFavoriteButton!= null) {
            mFavoriteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationView_.this.favoriteButtonClicked();
                }

            });
        }
        // Called last, when fields and click listeners are in place, because it reads the
        // indicator and the charging-point button.
        afterViews();
    }

}
