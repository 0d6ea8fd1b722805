/*
 * Compact queue view: a single icon shows the selected or plain image depending on whether the
 * user has a queue entry, and a spinner takes the icon's place while a request runs. It has no
 * click handling of its own, so nothing in this class calls the base class's toggle.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_availability_queue_small)
public class AvailabilityQueueSmallView extends BaseAvailabilityQueueView {

    @ViewById(R.id.queue_progress_bar) protected ProgressBar mQueueProgressBar;
    @ViewById(R.id.queue_icon_image_view) protected ImageView mQueueIconImageView;

    public AvailabilityQueueSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showLoadingFeedback(boolean loading) {
        if (loading) {
            mQueueProgressBar.setVisibility(VISIBLE);
            // The spinner and the icon always swap, so only one of them is visible at a time.
            mQueueIconImageView.setVisibility(GONE);
        } else {
            mQueueProgressBar.setVisibility(GONE);
            mQueueIconImageView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void showQueueData(AvailabilityQueue availabilityQueue) {
        // A null entry, which means the user is not queued or the load failed, shows the plain
        // icon.
        if (availabilityQueue != null) {
            mQueueIconImageView.setImageResource(R.drawable.icn_availability_queue_selected);
        } else {
            mQueueIconImageView.setImageResource(R.drawable.icn_availability_queue);
        }
    }
}
