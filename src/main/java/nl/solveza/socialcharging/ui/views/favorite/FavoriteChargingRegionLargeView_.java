/*
 * Fills the large favorite view in a fixed order. The constructor registers this view on its own
 * notifier. The first onFinishInflate inflates the layout into this view and fires the notifier.
 * onViewChanged then binds the button and progress bar and hooks the button click to
 * onFavoriteButtonClick. build() covers creation in code, where no inflater calls onFinishInflate.
 */
package nl.solveza.socialcharging.ui.views.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete view that inflates the large layout, binds the fields and wires the button click.
 */
public final class FavoriteChargingRegionLargeView_
    extends FavoriteChargingRegionLargeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate runs again after
     * build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoriteChargingRegionLargeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FavoriteChargingRegionLargeView build(Context context, AttributeSet attrs) {
        FavoriteChargingRegionLargeView_ instance = new FavoriteChargingRegionLargeView_(context, attrs);
        // Without this call the fields stay null, and the showLoadingFeedback call that setContent
        // triggers would fail on them.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_favorite_charging_region_large, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration goes to this view's notifier while it is installed; the caller's
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view and its children, which include the inflated layout.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mFavoriteButton = ((Button) hasViews.internalFindViewById(R.id.favorite_button));
        mFavoriteProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.favorite_progress_bar));
        {
            // A layout without this button leaves the field null and skips the listener instead of
            // throwing.
            if (mFavoriteButton!= null) {
                mFavoriteButton.setOnClickListener(new View.OnClickListener() {


                                                       @Override
                                                       public void onClick(View view) {
                                                           FavoriteChargingRegionLargeView_.this.onFavoriteButtonClick();
                                                       }

                                                   }
                );
            }
        }
    }

}
