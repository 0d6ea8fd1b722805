/*
 * Fills the small favorite view. The constructor registers this view on its own notifier. The
 * first onFinishInflate inflates view_favorite_charging_region_small and fires the notifier.
 * onViewChanged then binds the icon and spinner and routes icon taps to onFavoriteIconClick.
 * build() is for creation in code.
 */
package nl.solveza.socialcharging.ui.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the small layout, binds its two views and wires the icon click.
 */
public final class FavoriteChargingRegionSmallView_
    extends FavoriteChargingRegionSmallView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes a second onFinishInflate call skip inflation and binding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoriteChargingRegionSmallView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FavoriteChargingRegionSmallView build(Context context, AttributeSet attrs) {
        FavoriteChargingRegionSmallView_ instance = new FavoriteChargingRegionSmallView_(context, attrs);
        // No inflater calls onFinishInflate on a view built in code; without this call the two
        // fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_favorite_charging_region_small, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration is made on this view's notifier, and the previous notifier is
        // reinstated right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup covers this view's whole subtree, where the inflated layout lives.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mFavoriteIconImageView = ((ImageView) hasViews.internalFindViewById(R.id.favorite_icon_image_view));
        mFavoriteProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.favorite_progress_bar));
        // When the layout has no icon with this id, no tap listener is set and nothing throws.
        if (mFavoriteIconImageView!= null) {
            mFavoriteIconImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FavoriteChargingRegionSmallView_.this.onFavoriteIconClick();
                }
            });
        }
    }

}
