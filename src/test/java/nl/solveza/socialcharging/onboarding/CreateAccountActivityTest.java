/*
 * Checks the account-creation screen. A valid form or a Facebook sign-in leaves a logged-in user
 * and starts the next screen. A bad form or a taken email shows a feedback dialog, starts nothing
 * and logs nobody in. The Facebook tests set a profile on LoginManager before clicking the
 * Facebook button, and the @After method clears it so that one test's profile cannot reach the
 * next. Which screen follows depends on the account: a new one goes to the licence-plate step, and
 * one that already has car details goes to the ready screen.
 */
package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.ui.activities.onboarding.CreateAccountActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.CreateAccountActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.LicensePlateActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.ReadyActivity_;

public class CreateAccountActivityTest extends OnboardingTestCase {

    private CreateAccountActivity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.setupActivity(CreateAccountActivity_.class);
    }

    @After
    public void signOutOfFacebook() {
        LoginManager.setProfile(null);
    }

    /**
     * Sets all four fields and both boxes on every call. Each validation row therefore starts from
     * its own values, and none carry over from the row before.
     */
    private void fillForm(String name, String email, String password, String passwordCheck, boolean terms, boolean privacy) {
        type(activity, R.id.name_text, name);
        type(activity, R.id.emailaddress_text, email);
        type(activity, R.id.password_text, password);
        type(activity, R.id.password_check_text, passwordCheck);
        ((CheckBox) activity.findViewById(R.id.terms_and_conditions_accept_checkbox)).setChecked(terms);
        ((CheckBox) activity.findViewById(R.id.privacy_policy_accept_checkbox)).setChecked(privacy);
    }

    /**
     * The failure tests expect null here, meaning no user was kept.
     */
    private User user() {
        return UserManager_.getInstance_(activity).getUser();
    }

    @Test
    public void createAccountRegistersLogsInAndAsksForThePlate() {
        fillForm("Eva Smit", "eva@example.com", "geheim1", "geheim1", true, true);
        click(activity, R.id.create_account_button);

        // The licence-plate step is started with request code 2. The user is read only after that
        // start, once registration and login have run.
        waitForStart(activity, LicensePlateActivity_.class, 2);
        assertEquals("eva@example.com", user().emailaddress);
        assertEquals("Eva Smit", user().username);
    }

    @Test
    public void facebookSignsUpANewUser() throws Exception {
        LoginManager.setProfile(new JSONObject("{\"id\":\"77\",\"name\":\"Fenna Dijk\",\"email\":\"fenna@example.com\","
                + "\"token_for_business\":\"fb-token-fenna\"}"));
        click(activity, R.id.facebook_login_button);

        waitForStart(activity, LicensePlateActivity_.class, 2);
        // The email comes from the Facebook profile, since no form field was filled.
        assertEquals("fenna@example.com", user().emailaddress);
    }

    @Test
    public void facebookLinksAnExistingEmailAndSkipsTheCarSteps() throws Exception {
        // Anna has car details, so she goes straight to the last step.
        LoginManager.setProfile(new JSONObject("{\"id\":\"11\",\"name\":\"Anna de Vries\",\"email\":\"anna@domstad.example\","
                + "\"token_for_business\":\"fb-token-anna\"}"));
        click(activity, R.id.facebook_login_button);

        // Request code 2 again, now for the ready screen. User id 1 shows that the existing
        // account was linked rather than a new one created.
        waitForStart(activity, ReadyActivity_.class, 2);
        assertEquals(1, user().userId);
    }

    @Test
    public void termsAndPrivacyTextsOpenTheirDocuments() {
        click(activity, R.id.terms_and_conditions_accept_text);
        // The legal texts open their PDF links with ACTION_VIEW as a plain start, not for result,
        // so getNextStartedActivity sees them.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(activity.getString(R.string.legal_terms_and_conditions_pdf_url), terms.getDataString());

        click(activity, R.id.privacy_policy_accept_text);
        assertEquals(activity.getString(R.string.legal_privacy_policy_pdf_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() {
        // Each row holds the form values in fillForm's order and the message expected. Each row
        // breaks one rule while passing every check before it: empty name, incomplete email,
        // four-character password, mismatched repeat, terms unticked, privacy unticked.
        Object[][] cases = {
                {new Object[]{"", "eva@example.com", "geheim1", "geheim1", true, true}, R.string.feedback_form_fields_empty_message},
                {new Object[]{"Eva", "eva@", "geheim1", "geheim1", true, true}, R.string.feedback_form_emailaddress_error_message},
                {new Object[]{"Eva", "eva@example.com", "abcd", "abcd", true, true}, R.string.feedback_form_password_length_error_message},
                {new Object[]{"Eva", "eva@example.com", "geheim1", "geheim2", true, true}, R.string.feedback_form_password_check_failed_message},
                {new Object[]{"Eva", "eva@example.com", "geheim1", "geheim1", false, true}, R.string.feedback_form_disclaimer_accept_message},
                {new Object[]{"Eva", "eva@example.com", "geheim1", "geheim1", true, false}, R.string.feedback_form_privacy_statement_accept_message},
        };
        for (Object[] c : cases) {
            Object[] f = (Object[]) c[0];
            fillForm((String) f[0], (String) f[1], (String) f[2], (String) f[3], (Boolean) f[4], (Boolean) f[5]);
            // The keyboard's done action on the repeated password sends the form too.
            ((TextView) activity.findViewById(R.id.password_check_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Only the latest dialog is read, so each row must show its own message.
            assertEquals(activity.getString((Integer) c[1]), dialogMessage());
        }
        // After all six rows, nothing was started and no user was kept.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(user());
    }

    @Test
    public void aTakenEmailIsRefusedAndNobodyIsLoggedIn() {
        // The email is one the server already holds, so registration is refused. The test polls
        // until the register error dialog shows.
        fillForm("Anna", "anna@domstad.example", "geheim1", "geheim1", true, true);
        click(activity, R.id.create_account_button);

        waitFor(() -> activity.getString(R.string.feedback_register_error_message).equals(dialogMessage()));
        assertNull(user());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
