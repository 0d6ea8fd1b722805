/*
 * Account-creation screen that registers a user either from the email form or through Facebook,
 * then logs that user in and moves on to the next onboarding screen. On the email path,
 * registerDefaultUser reads and trims the form, checkDefaultUserData validates it, and
 * registerUser posts it; on success, loginUser signs in with the same credentials. On the Facebook
 * path, the button starts the Facebook login and the callback registered in setupUI receives the
 * token. getFacebookUserDetails then fetches the profile, and checkFacebookUserExists either
 * attaches Facebook to an existing account (registerFacebookService) or registers a new one; both
 * branches end in loginUser. A successful login stores the user in userManager and starts the next
 * screen with request code 2, and onActivityResult closes this screen with RESULT_OK when that
 * screen reports success.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.AppConstants;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.exceptions.DataException;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AuthSessionData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.utils.ExternalIntentUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_create_account)
public class CreateAccountActivity extends BaseActivity {

    @ViewById(R.id.name_text)
    protected AppCompatEditText mNameText;

    @ViewById(R.id.emailaddress_text)
    protected AppCompatEditText mEmailAddressText;

    @ViewById(R.id.password_text)
    protected AppCompatEditText mPasswordText;

    @ViewById(R.id.password_check_text)
    protected AppCompatEditText mPasswordCheckText;

    @ViewById(R.id.privacy_policy_accept_checkbox)
    protected CheckBox mPrivacyPolicyAcceptCheckbox;

    @ViewById(R.id.privacy_policy_accept_text)
    protected TextView mPrivacyPolicyAcceptText;

    @ViewById(R.id.terms_and_conditions_accept_checkbox)
    protected CheckBox mTermsAndConditionsAcceptCheckbox;

    @ViewById(R.id.terms_and_conditions_accept_text)
    protected TextView mTermsAndConditionsAcceptText;

    @Bean
    protected UserManager userManager;

    /**
     * Created in setupUI, which runs from afterViews; onActivityResult passes every result except
     * a successful request 2 to it, so it has to exist before any result arrives.
     */
    private CallbackManager mFacebookCallbackManager;

    @AfterViews
    void afterViews() {
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, including returns from Facebook login or the legal documents.
        trackScreen("android/account/create");
    }

    @EditorAction(R.id.password_check_text)
    protected boolean passwordEditorActions(int action) {
        // Only the Done action submits the form; returning false reports the action as not
        // consumed, so the framework's default handling still runs.
        if (action == EditorInfo.IME_ACTION_DONE) {
            registerDefaultUser();
        }

        return false;
    }

    @Click(R.id.create_account_button)
    protected void registerButtonClicked() {
        registerDefaultUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 is the request code used in determineNextActivity. When that screen finishes with
        // RESULT_OK, this screen passes OK to its own caller and closes. Any other combination,
        // including a cancelled request 2, goes to the Facebook callback manager.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Facebook handle
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.screen_create_account_title);
        }

        // Both password fields take the name field's typeface, so all three inputs look the same.
        mPasswordText.setTypeface(mNameText.getTypeface());
        mPasswordCheckText.setTypeface(mNameText.getTypeface());

        // Style the terms and conditions text
        mTermsAndConditionsAcceptText.setText(Html.fromHtml(getString(R.string.disclaimer_accept_text)));
        // Html.fromHtml renders markup in the string resources; tapping these texts opens the
        // matching document through the click handlers at the end.
        mPrivacyPolicyAcceptText.setText(Html.fromHtml(getString(R.string.privacy_statement_accept_text)));

        // Callback registration
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success without a token is treated like an error and shows the same Facebook
                // error dialog.
                if (loginResult == null || loginResult.getAccessToken() == null) {
                    Log.d("FB", "LoginResult == null || AccessToken == null");
                    getFeedbackDialog(R.string.feedback_facebook_error_title, R.string.feedback_facebook_error_message).show();
                    return;
                }

                getFacebookUserDetails(loginResult.getAccessToken());
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FB", error.toString());
                getFeedbackDialog(R.string.feedback_facebook_error_title, R.string.feedback_facebook_error_message).show();
            }

            @Override
            public void onCancel() { }
        });
    }

    private void checkDefaultUserData(String name, String emailAddress, String password, String passwordCheck,
                                      boolean disclaimerAccepted, boolean privacyPolicyAccepted)
    throws DataException {
        // The checks run in this order and the first failure throws, so only one message is shown.
        // For example, a 4-character password that also differs from the check field reports only
        // the length error. Whitespace-only input counts as empty, because registerDefaultUser
        // trims before calling.
        if (StringUtils.isEmpty(name)
                || StringUtils.isEmpty(emailAddress)
                || StringUtils.isEmpty(password)
                || StringUtils.isEmpty(passwordCheck)) {
            throw new DataException(R.string.feedback_form_fields_empty_message);
        }

        if (!StringUtils.isValidEmail(emailAddress)) {
            throw new DataException(R.string.feedback_form_emailaddress_error_message);
        }

        // Minimum length is 5: "abcd" is rejected and "abcde" passes.
        if (password.length() < 5) {
            throw new DataException(R.string.feedback_form_password_length_error_message);
        }

        if (!password.equals(passwordCheck)) {
            throw new DataException(R.string.feedback_form_password_check_failed_message);
        }

        if (!disclaimerAccepted) {
            throw new DataException(R.string.feedback_form_disclaimer_accept_message);
        }

        if (!privacyPolicyAccepted) {
            throw new DataException(R.string.feedback_form_privacy_statement_accept_message);
        }
    }

    private void registerDefaultUser() {
        final String name = mNameText.getText().toString().trim();
        final String emailAddress = mEmailAddressText.getText().toString().trim();
        // The password is trimmed as well, so leading and trailing spaces are dropped both in the
        // check and in what is sent.
        final String password = mPasswordText.getText().toString().trim();
        final String passwordCheck = mPasswordCheckText.getText().toString().trim();
        final boolean disclaimerAccepted = mTermsAndConditionsAcceptCheckbox.isChecked();
        final boolean privacyPolicyAccepted = mPrivacyPolicyAcceptCheckbox.isChecked();

        try {
            checkDefaultUserData(name, emailAddress, password, passwordCheck, disclaimerAccepted, privacyPolicyAccepted);
            // The login object uses the same email and password, so a successful registration is
            // followed directly by a login with those credentials.
            registerUser(UserServiceHelper.getDefaultRegisterObject(name, emailAddress, password),
                    UserServiceHelper.getLoginJsonObject(emailAddress, password));
        } catch (DataException ex) {
            // DataException carries a string resource id, which becomes the dialog message.
            getFeedbackDialog(R.string.feedback_form_error_title, ex.getMessageRes()).show();
        }
    }

    private void getFacebookUserDetails(AccessToken accessToken) {
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        // getString throws JSONException for any absent field, and every such case
                        // shows the email-missing message, whichever field was absent.
                        String personId = object.getString("id");
                        String name = object.getString("name");
                        String email = object.getString("email");
                        String avatarUrl = StringHelper.getFacebookAvatarURL(personId);
                        // token_for_business, not the person id, is the identifier sent to the
                        // server for both registration and login.
                        String tokenForBusiness = object.getString("token_for_business");

                        checkFacebookUserExists(tokenForBusiness, name, email, avatarUrl);
                    } catch (JSONException ex) {
                        Log.d("FB", "Register: " + ex.toString());
                        getFeedbackDialog(R.string.feedback_facebook_error_title, R.string.feedback_facebook_email_missing_message).show();
                    }
                }
            });
            Bundle parameters = new Bundle();
            // The Graph "me" request returns only the fields listed here.
            parameters.putString("fields", "id,name,email,picture,token_for_business");
            request.setParameters(parameters);
            // The request runs asynchronously; onCompleted above receives the result later.
            request.executeAsync();
        } else {
            getFeedbackDialog(R.string.feedback_facebook_error_title, R.string.feedback_facebook_error_message).show();
        }
    }

    private void checkFacebookUserExists(final String tokenForBusiness, final String name, final String email, final String avatarUrl) {
        RestClient.userService().existingUser(email, new Callback<AuthSessionData>() {

            @Override
            public void success(AuthSessionData authSessionData, Response response) {
                User user;

                // Only the first user in the list is used. A null response or an empty list is
                // treated as a new account.
                if (authSessionData != null && !ListUtils.isEmpty(authSessionData.userList)) {
                    user = authSessionData.userList.get(0);
                    registerFacebookService(tokenForBusiness, user.userId);
                } else {
                    registerFacebookUser(tokenForBusiness, name, email, avatarUrl);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any failure of the existence check, including a network error, falls back to
                // registering a new Facebook user.
                registerFacebookUser(tokenForBusiness, name, email, avatarUrl);
            }
        });
    }

    private void registerFacebookService(final String tokenForBusiness, long userId) {
        final JsonObject registerServiceObject = UserServiceHelper.getFacebookBusinessServiceRegisterObject(tokenForBusiness);
        final JsonObject loginObject = UserServiceHelper.getLoginBusinessJsonObject(tokenForBusiness);

        // A non-cancelable progress dialog blocks input until the call returns; both callbacks
        // dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this); 
        progressDialog.setCancelable(false);
        progressDialog.show();

        RestClient.userService().registerFacebookService(userId, registerServiceObject, new Callback<AuthSessionData>() {

            @Override
            public void success(AuthSessionData data, Response response) {
                progressDialog.dismiss();

                // Once Facebook is attached to the existing account, the login uses the business
                // token, not a password.
                loginUser(loginObject);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("API", "Register: " + error.toString());
                progressDialog.dismiss();
                getFeedbackDialog(R.string.feedback_register_error_title, R.string.feedback_register_error_message, null, error).show();
            }
        });
    }

    private void registerFacebookUser(String tokenForBusiness, String name, String email, String avatarUrl) {
        JsonObject registerObject = UserServiceHelper.getFacebookBusinessRegisterObject(tokenForBusiness, name, email, avatarUrl);
        JsonObject loginObject = UserServiceHelper.getLoginBusinessJsonObject(tokenForBusiness);

        // Shares registerUser with the email path, so both kinds of new account end in the same
        // login step.
        registerUser(registerObject, loginObject);
    }

    private void registerUser(JsonObject registerObject, final JsonObject loginObject) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RestClient.userService().registerUser(registerObject, new Callback<AuthSessionData>() {

            @Override
            public void success(AuthSessionData data, Response response) {
                progressDialog.dismiss();

                loginUser(loginObject);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("API", "Register: " + error.toString());
                progressDialog.dismiss();
                getFeedbackDialog(R.string.feedback_register_error_title, R.string.feedback_register_error_message, null, error).show();
            }
        });
    }

    private void loginUser(JsonObject loginObject) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RestClient.userService().loginUser(loginObject, new Callback<AuthSessionData>() {

            @Override
            public void success(AuthSessionData data, Response response) {
                progressDialog.dismiss();

                // A successful response with no users counts as a server error, and no user is
                // stored.
                if (!ListUtils.isEmpty(data.userList)) {
                    User user = data.userList.get(0);

                    // The user is stored before determineNextActivity, which asks userManager
                    // whether car details exist.
                    userManager.setUser(user);
                    determineNextActivity();
                } else {
                    Log.d("API", "Login: no user found in response.");
                    getFeedbackDialog(R.string.feedback_server_error_title, R.string.feedback_server_error_message).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("API", "Login: " + error.toString());
                progressDialog.dismiss();
                // Failure shows the login error dialog; the account created just before stays
                // registered.
                getFeedbackDialog(R.string.feedback_login_error_title, R.string.feedback_login_error_message, null, error).show();
            }
        });
    }

    private void determineNextActivity() {
        // Go to next Onboarding activity in the flow.
        if (!userManager.userHasCarDetails()) {
            // Both branches use request code 2, which onActivityResult checks to close this screen
            // on success.
            LicensePlateActivity_.intent(this).startForResult(2);
        } else {
            ReadyActivity_.intent(this).startForResult(2);
        }
    }

    @Click(R.id.facebook_login_button)
    protected void onFacebookLoginButtonClicked() {
        // Facebook handle
        LoginManager.getInstance().logInWithReadPermissions(this, AppConstants.FACEBOOK_READ_PERMISSIONS);
    }

    @Click(R.id.terms_and_conditions_accept_text)
    protected void onTermsAndConditionsAcceptTextClicked() {
        // The terms URL comes from a string resource and is opened through ExternalIntentUtils.
        ExternalIntentUtils.openUrl(this, getString(R.string.legal_terms_and_conditions_pdf_url));
    }

    @Click(R.id.privacy_policy_accept_text)
    protected void onPrivacyPolicyAcceptTextClicked() {
        // Same as the terms handler, but with the privacy policy URL.
        ExternalIntentUtils.openUrl(this, getString(R.string.legal_privacy_policy_pdf_url));
    }
}
