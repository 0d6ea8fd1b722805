/*
 * Checks where the app goes at launch and after login. routeFromSplash advances the main looper's
 * clock 100 ms at a time until the splash screen finishes, then returns the class it started.
 * logIn submits the onboarding login form. assertMainOpened waits for the onboarding screen to
 * finish and checks that it started the main screen.
 */
package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.CreateAccountActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.OnboardingActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.OnboardingActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.SplashActivity_;

/**
 * Launch and log in: the splash screen routes, and the onboarding screen opens the main screen
 * for a user who logs in or has just created an account.
 */
public class StartTest extends OnboardingTestCase {

    /** The screen that the splash screen opens once its delay has passed. */
    private static String routeFromSplash() {
        Activity splash = Robolectric.setupActivity(SplashActivity_.class);
        // The splash screen routes only after its delay, so the looper's clock is moved on in 100
        // ms steps until the screen finishes, rather than waiting in real time.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertMainOpened(Activity activity) {
        waitFor(activity::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static OnboardingActivity logIn(String emailaddress, String password) {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity_.class);
        type(activity, R.id.emailaddress_text, emailaddress);
        type(activity, R.id.password_text, password);
        click(activity, R.id.login_button);
        return activity;
    }

    @Test
    public void splashOpensOnboardingWithoutAUserAndMainWithOne() {
        // The same launch gives onboarding without a user and main once one is logged in, so the
        // route follows the stored user.
        assertEquals(OnboardingActivity_.class.getName(), routeFromSplash());
        login("anna@domstad.example", "laden123");
        assertEquals(MainActivity_.class.getName(), routeFromSplash());
    }

    @Test
    public void existingUserLogsInAndMainOpens() {
        OnboardingActivity activity = logIn("bram@domstad.example", "laden123");
        assertMainOpened(activity);
        // The test expects this account to be user 2 in the server's data.
        assertEquals(2, UserManager_.getInstance_(activity).getUser().userId);
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndKeepsNobody() {
        OnboardingActivity activity = logIn("bram@domstad.example", "laden124");
        // Polls until the login error dialog shows. The screen must then still be open, with no
        // user kept.
        waitFor(() -> activity.getString(R.string.feedback_login_error_message).equals(dialogMessage()));
        assertNull(UserManager_.getInstance_(activity).getUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void createdAccountOpensMainWhenTheStepsReturnOk() {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity_.class);
        click(activity, R.id.create_account_button);
        // Account creation is started for result with request code 2, so its outcome comes back
        // through receiveResult.
        Intent createAccount = waitForStart(activity, CreateAccountActivity_.class, 2);

        // Backing out of the steps leaves the user here.
        shadowOf(activity).receiveResult(createAccount, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Logging in directly puts a user in place as the account steps would. A RESULT_OK from
        // those steps then makes the onboarding screen open main and finish.
        login("carla@amstel.example", "laden123");
        shadowOf(activity).receiveResult(createAccount, Activity.RESULT_OK, null);
        assertMainOpened(activity);
    }
}
