/*
 * Shows one onboarding tour page with an image and a message taken from fragment arguments, plus a
 * ready section that appears only when the showReadyButton argument is true; its button starts the
 * ready screen for a result.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.onboarding.ReadyActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tour_page)
public class TourPageFragment extends BaseFragment {

    @ViewById(R.id.tour_image_view)
    protected ImageView mTourImageView;

    @ViewById(R.id.ready_container)
    protected View mReadyContainer;

    @ViewById(R.id.ready_divider)
    protected View mReadyDivider;

    @ViewById(R.id.message_text_view)
    protected TextView mMessageTextView;

    @FragmentArg
    protected int imageResId;

    @FragmentArg
    protected String message;

    @FragmentArg
    protected boolean showReadyButton;

    @AfterViews
    void afterViews() {
        mMessageTextView.setText(message);
        mTourImageView.setImageResource(imageResId);

        // The divider and the ready section are always shown or hidden together.
        if (showReadyButton) {
            mReadyDivider.setVisibility(View.VISIBLE);
            mReadyContainer.setVisibility(View.VISIBLE);
        } else {
            mReadyDivider.setVisibility(View.GONE);
            mReadyContainer.setVisibility(View.GONE);
        }
    }

    @Click(R.id.ready_button)
    protected void readyButtonClicked() {
        // The screen is started from the activity, so the result with request code 2 is delivered
        // to the activity rather than to this fragment.
        ReadyActivity_.intent(getBaseActivity()).startForResult(2);
    }
}
