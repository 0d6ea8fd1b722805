/*
 * Builds the small queue view by inflating its layout into itself and then binding the icon and
 * spinner fields. It follows the same steps as the large view: the constructor registers with a
 * private notifier, and onFinishInflate inflates once and fires it so that onViewChanged can look
 * up the children. Unlike the large view it sets no click listener and runs no after-views step.
 * build is the entry point for views created in code.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvailabilityQueueSmallView_
    extends AvailabilityQueueSmallView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call, from build and then from a layout inflater, from adding
     * the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AvailabilityQueueSmallView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AvailabilityQueueSmallView build(Context context, AttributeSet attrs) {
        AvailabilityQueueSmallView_ instance = new AvailabilityQueueSmallView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_availability_queue_small, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is current only while this view registers itself and the manager is
        // obtained. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        availabilityManager = AvailabilityManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type throws ClassCastException at the caller's
        // assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be bound before the first showLoadingFeedback call, which setContent
        // triggers.
        mQueueIconImageView = ((ImageView) hasViews.internalFindViewById(R.id.queue_icon_image_view));
        mQueueProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.queue_progress_bar));
    }

}
