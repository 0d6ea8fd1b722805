/*
 * Builds the large queue view by inflating its layout into itself, binding the three annotated
 * child fields, wiring the button click and then running afterViews. The constructor registers
 * this object with its own OnViewChangedNotifier. onFinishInflate inflates the layout once and
 * fires that notifier, which calls back into onViewChanged to look up the children. Views created
 * in code should come from build, because build calls onFinishInflate itself.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvailabilityQueueLargeView_
    extends AvailabilityQueueLargeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate can be called both by build
     * and by a layout inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AvailabilityQueueLargeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AvailabilityQueueLargeView build(Context context, AttributeSet attrs) {
        AvailabilityQueueLargeView_ instance = new AvailabilityQueueLargeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_availability_queue_large, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that the listener registration lands on it. The
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the availabilityManager field that the base class uses after a join or leave.
        availabilityManager = AvailabilityManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the assignment
        // in onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mQueueButton = ((Button) hasViews.internalFindViewById(R.id.queue_button));
        mQueueProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.queue_progress_bar));
        mUntilTextView = ((TextView) hasViews.internalFindViewById(R.id.availability_queue_until_text));
        {
            // If the layout has no queue_button, no click listener is attached and toggle can't be
            // reached from this view.
            if (mQueueButton!= null) {
                mQueueButton.setOnClickListener(new View.OnClickListener() {


                                                    @Override
                                                    public void onClick(View view) {
                                                        AvailabilityQueueLargeView_.this.onQueueButtonClick();
                                                    }

                                                }
                );
            }
        }
        // Called only after all three fields are assigned, because afterViews uses the progress
        // bar.
        afterViews();
    }

}
