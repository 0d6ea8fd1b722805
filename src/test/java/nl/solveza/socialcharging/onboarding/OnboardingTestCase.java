package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.R;

/**
 * Steps through the onboarding screens as a user does: type, click, and follow the screen that a
 * click starts.
 */
public abstract class OnboardingTestCase extends AppTestCase {

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the feedback dialog shown last. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.sub_title_text)).getText().toString();
    }

    /**
     * Waits until the activity starts the next screen for the request code, and checks which
     * screen it is.
     */
    protected static Intent waitForStart(Activity activity, Class<? extends Activity> screen, int requestCode) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric lists it among the plain starts too.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Shows the screen that the intent starts. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
