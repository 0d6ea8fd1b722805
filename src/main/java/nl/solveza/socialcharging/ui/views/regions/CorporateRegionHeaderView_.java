/*
 * Binds CorporateRegionHeaderView to its layout through AndroidAnnotations. The constructor
 * registers this object on its own notifier. onFinishInflate inflates the layout once and
 * notifies. onViewChanged then assigns the three text fields and runs afterViews. build() serves
 * code-created views, where the system never calls onFinishInflate, so build() calls it by hand.
 */
package nl.solveza.socialcharging.ui.views.regions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CorporateRegionHeaderView_ extends CorporateRegionHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, which would add a second copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CorporateRegionHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CorporateRegionHeaderView build(Context context,
            AttributeSet attrs) {

        CorporateRegionHeaderView_ instance =
                new CorporateRegionHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only once, even if onFinishInflate() is called again.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_corporate_region_header, this);
            // This notification fills the text fields that updateName and updateAvailability
            // depend on.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only while registering, and the previous one is restored,
        // so an enclosing component keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type throws ClassCastException at the
        // assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNameText = (TextView) hasViews.internalFindViewById(R.id.name_text);
        mAvailabilityText = (TextView) hasViews.internalFindViewById(R.id.availability_text);
        mSinceText = (TextView) hasViews.internalFindViewById(R.id.since_text);
        // afterViews runs after the fields are assigned, so it can use them.
        afterViews();
    }

}
