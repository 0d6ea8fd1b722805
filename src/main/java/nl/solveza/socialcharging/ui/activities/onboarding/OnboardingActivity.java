/*
 * Runs the logged-out entry screen and has two exits. The login button sends the trimmed e-mail
 * address and password to the user service and shows a progress dialog until the callback arrives.
 * The create-account button starts the account flow for a result. Both exits end in
 * startMainActivity, which opens the main screen and finishes this one. The user manager is the
 * shared state: login stores the first returned user in it, and onActivityResult checks that a
 * user is there before leaving.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AuthSessionData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * First screen while nobody is logged in. An existing user logs in with e-mail address and
 * password; a new user creates an account, which runs the onboarding steps for request code 2.
 * Either way the main screen opens and this screen finishes.
 */
@EActivity(R.layout.activity_onboarding)
public class OnboardingActivity extends BaseActivity {

    @ViewById(R.id.emailaddress_text)
    protected AppCompatEditText mEmailAddressText;

    @ViewById(R.id.password_text)
    protected AppCompatEditText mPasswordText;

    @Bean
    protected UserManager userManager;

    @AfterViews
    void afterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("android/onboarding");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every onboarding step passes OK on once the new user is logged in.
        if (requestCode == 2 && resultCode == RESULT_OK && userManager.getUser() != null) {
            // A cancelled account flow, or one that ends without a stored user, leaves this screen
            // open so the user can log in or try again.
            startMainActivity();
        }
    }

    @Click(R.id.create_account_button)
    protected void createAccountButtonClicked() {
        // Request code 2 must match the check in onActivityResult; if only one of them changes,
        // the main screen never opens after sign-up.
        CreateAccountActivity_.intent(this).startForResult(2);
    }

    @Click(R.id.login_button)
    protected void loginButtonClicked() {
        // Both values are trimmed, so leading or trailing spaces are dropped from the password as
        // well as from the address before the request body is built.
        final String emailAddress = mEmailAddressText.getText().toString().trim();
        final String password = mPasswordText.getText().toString().trim();

        // The dialog is dismissed first thing in both callbacks, so it closes whichever way the
        // request ends.
        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        RestClient.userService().loginUser(UserServiceHelper.getLoginJsonObject(emailAddress, password), new Callback<AuthSessionData>() {

            @Override
            public void success(AuthSessionData data, Response response) {
                progressDialog.dismiss();

                // Only the first user of the returned list is kept; an empty list shows the
                // server-error dialog rather than the login-error one.
                if (!ListUtils.isEmpty(data.userList)) {
                    userManager.setUser(data.userList.get(0));
                    startMainActivity();
                } else {
                    getFeedbackDialog(R.string.feedback_server_error_title, R.string.feedback_server_error_message).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("API", "Login: " + error.toString());
                progressDialog.dismiss();
                // Any Retrofit failure ends here, whether a network error or an HTTP error status,
                // and the error is handed to the feedback dialog.
                getFeedbackDialog(R.string.feedback_login_error_title, R.string.feedback_login_error_message, null, error).show();
            }
        });
    }

    /**
     * Shared by both exits; finish() takes this screen off the back stack, so back from the main
     * screen does not return to the login form.
     */
    private void startMainActivity() {
        MainActivity_.intent(this).start();
        finish();
    }
}
