/*
 * Offers a feedback button that builds an email intent addressed from string resources and lets
 * the user choose an email app. The screen is tracked on each resume.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.TrackerManager;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_feedback)
public class FeedbackFragment extends BaseFragment {
    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().trackScreen(TrackerManager.SCREEN_FEEDBACK);
    }

    @Click(R.id.feedback_button)
    protected void feedbackButtonClicked() {
        String toEmailAddress = getString(R.string.feedback_to_email_address);
        String carbonCopyEmailAddress = getString(R.string.feedback_cc_email_address);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmailAddress});

        // The copy address is added only when its resource is non-empty. With an empty value, the
        // mail goes to the main address alone.
        if (!TextUtils.isEmpty(carbonCopyEmailAddress)) {
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{carbonCopyEmailAddress});
        }

        Intent chooserIntent = Intent.createChooser(emailIntent, getString(R.string.android_email_client_choose_title));

        try {
            // When no app can handle the chooser, startActivity throws ActivityNotFoundException,
            // and a long toast informs the user instead of the app crashing.
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.android_email_client_activity_not_found), Toast.LENGTH_LONG).show();
        }
    }
}
