/*
 * Shows a user's place in a corporate charging queue as one large button whose background,
 * clickability, icon, title and detail row follow the queue state. It overrides two hooks from
 * BaseCorporateQueueView: showLoadingFeedback and showQueueData. Both only change views. A tap on
 * the button calls toggle() from the base class. afterViews sets the starting look. It and both
 * hooks dereference the @ViewById fields without checks, so they must run only after those fields
 * are bound.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.queue.Queue;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_corporate_queue_large)
public class CorporateQueueLargeView extends BaseCorporateQueueView {

    /**
     * These fields stay null until the layout is inflated and bound, and nothing below checks them
     * for null.
     */
    @ViewById(R.id.queue_button) protected Button mQueueButton;
    @ViewById(R.id.icon_image_view) protected ImageView mIconImageView;
    @ViewById(R.id.title_text_view) protected TextView mTitleTextView;
    @ViewById(R.id.detail_container) protected ViewGroup mDetailContainer;
    @ViewById(R.id.detail_image_view) protected ImageView mDetailImageView;
    @ViewById(R.id.detail_text_view) protected TextView mDetailTextView;
    @ViewById(R.id.queue_progress_bar) protected ProgressBar mQueueProgressBar;

    public CorporateQueueLargeView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @AfterViews protected void afterViews() {
        // The detail row stays hidden until a queue state that uses it is shown.
        mDetailContainer.setVisibility(View.GONE);
        int color = ContextCompat.getColor(getContext(), android.R.color.white);
        // SRC_IN keeps the spinner's alpha shape but paints every visible pixel white.
        mQueueProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void showLoadingFeedback(boolean loading) {
        // While loading, the button is made non-clickable, so taps no longer reach
        // onQueueButtonClick and toggle() cannot run again until loading ends. The enabled look is
        // untouched.
        if (loading) {
            mQueueProgressBar.setVisibility(View.VISIBLE);
            mQueueButton.setClickable(false);
        } else {
            mQueueProgressBar.setVisibility(View.GONE);
            mQueueButton.setClickable(true);
        }
    }

    @Override
    protected void showQueueData(Queue queue) {
        // Every case sets the button background, clickable and enabled flags, the icon, the title
        // and the title colour. Cases that hide the detail row leave its image and text as they
        // were. A state with no case here leaves every view unchanged.
        switch (queue.getQueueState()) {
            case NONE:
                mQueueButton.setBackgroundResource(R.drawable.button_available_bg);
                mQueueButton.setClickable(true);
                mQueueButton.setEnabled(true);

                mIconImageView.setImageResource(R.drawable.icn_queue);
                mTitleTextView.setText(R.string.corporate_queue_state_none_button);
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                mDetailContainer.setVisibility(View.GONE);
                break;

            case WAITING:
                mQueueButton.setBackgroundResource(R.drawable.button_orange_bg);
                mQueueButton.setClickable(true);
                mQueueButton.setEnabled(true);

                mIconImageView.setImageResource(R.drawable.icn_queue);
                mTitleTextView.setText(R.string.corporate_queue_state_waiting_button);
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

                mDetailContainer.setVisibility(View.VISIBLE);
                // Resource 0 clears the detail image, so only the place number shows. For example,
                // place 3 shows the text "3".
                mDetailImageView.setImageResource(0);
                // Concatenating with "" turns the numeric place into text.
                mDetailTextView.setText(queue.getUserPlaceInQueue() + "");
                break;

            case APPOINTED:
                mQueueButton.setBackgroundResource(R.drawable.button_gray_bg);
                // The button stays enabled, so it keeps its normal look, but it is not clickable,
                // so taps are ignored.
                mQueueButton.setClickable(false);
                mQueueButton.setEnabled(true);

                // Resource 0 clears the icon; the detail image carries the state instead.
                mIconImageView.setImageResource(0);
                // A null or empty label falls back to the plain appointed title. Otherwise the
                // label is passed as the format argument of the label string.
                if (TextUtils.isEmpty(queue.getUserPlaceLabel())) {
                    mTitleTextView.setText(R.string.corporate_queue_state_appointed_button);
                } else {
                    String label = getResources().getString(R.string.corporate_queue_state_appointed_label_button, queue.getUserPlaceLabel());
                    mTitleTextView.setText(label);
                }
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_queue_appointed));

                mDetailContainer.setVisibility(View.VISIBLE);
                mDetailImageView.setImageResource(R.drawable.icn_queue_appointed);
                // The text is cleared so that a place number left from WAITING does not stay next
                // to the appointed image.
                mDetailTextView.setText("");
                break;

            case CHARGING:
                mQueueButton.setBackgroundResource(R.drawable.button_gray_bg);
                mQueueButton.setClickable(false);
                mQueueButton.setEnabled(true);

                mIconImageView.setImageResource(0);
                mTitleTextView.setText(R.string.corporate_queue_state_charging_button);
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_queue_appointed));

                mDetailContainer.setVisibility(View.VISIBLE);
                mDetailImageView.setImageResource(R.drawable.icn_queue_charging);
                mDetailTextView.setText("");
                break;

            case DISABLED:
                mQueueButton.setBackgroundResource(R.drawable.button_gray_bg);
                mQueueButton.setClickable(false);
                // DISABLED is the only state that also disables the button. It reuses the NONE
                // icon and title, but the view gets a disabled look and ignores taps.
                mQueueButton.setEnabled(false);

                mIconImageView.setImageResource(R.drawable.icn_queue);
                mTitleTextView.setText(R.string.corporate_queue_state_none_button);
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                mDetailContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each tap on the queue button is forwarded to toggle() in the base class.
     */
    @Click(R.id.queue_button) protected void onQueueButtonClick() {
        toggle();
    }

}
