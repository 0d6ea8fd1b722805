/*
 * Shows the user's place in a region's availability queue as a button with an icon and label, an
 * optional "until" line, and a white spinner while a request runs. The base class drives it: it
 * calls showLoadingFeedback around each request and showQueueData with the user's queue entry or
 * null. A button click goes back to the base class's toggle. The until line appears only when an
 * entry exists and showUntilText has not been set to false.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.DateHelper;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_availability_queue_large)
public class AvailabilityQueueLargeView extends BaseAvailabilityQueueView {

    @ViewById(R.id.queue_progress_bar) protected ProgressBar mQueueProgressBar;
    @ViewById(R.id.queue_button) protected Button mQueueButton;
    @ViewById(R.id.availability_queue_until_text) protected TextView mUntilTextView;

    /**
     * Set to true in the constructor. It is read only on the next showQueueData call, so changing
     * it does not redraw what is already on screen.
     */
    private boolean mShowUntilText;

    public AvailabilityQueueLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mShowUntilText = true;
    }

    public void showUntilText(boolean showUntilText) {
        mShowUntilText = showUntilText;
    }

    @AfterViews
    protected void afterViews() {
        // Runs after the child fields are bound, because mQueueProgressBar is null before that.
        // SRC_IN keeps the spinner's shape and replaces its colour with white.
        mQueueProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void showLoadingFeedback(boolean loading) {
        if (loading) {
            mQueueProgressBar.setVisibility(VISIBLE);
            // The button stays visible but ignores taps while loading. toggle also returns early
            // during a request.
            mQueueButton.setClickable(false);
        } else {
            mQueueProgressBar.setVisibility(GONE);
            mQueueButton.setClickable(true);
        }
    }

    @Override
    protected void showQueueData(AvailabilityQueue availabilityQueue) {
        if (availabilityQueue != null) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_availability_queue_selected, null);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mQueueButton.setCompoundDrawables(drawable, null, null, null);
            mQueueButton.setText(R.string.availability_queue_remove_button);

            if (mShowUntilText) {
                // DateHelper formats the entry's until value, and the result fills the
                // availability_queue_until format string.
                String until = DateHelper.getAvailabilityQueueUntil(getContext(), availabilityQueue.getUntil());

                mUntilTextView.setText(getContext().getString(R.string.availability_queue_until, until));
                mUntilTextView.setVisibility(VISIBLE);
            } else {
                mUntilTextView.setVisibility(GONE);
            }
        } else {
            // With no entry the plain icon and the add label are used. The until line is hidden
            // whatever mShowUntilText says.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icn_availability_queue);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mQueueButton.setCompoundDrawables(drawable, null, null, null);
            mQueueButton.setText(R.string.availability_queue_add_button);

            mUntilTextView.setVisibility(GONE);
        }
    }

    @Click(R.id.queue_button)
    protected void onQueueButtonClick() {
        toggle();
    }
}
