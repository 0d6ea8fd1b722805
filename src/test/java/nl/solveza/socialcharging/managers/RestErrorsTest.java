/*
 * Checks what a failed check-out looks like once it reaches the app, and what title FeedbackDialog
 * gives it. checkoutError runs a real check-out through the user manager against the test backend
 * and waits for the error. feedbackTitle shows that error in a dialog from a fresh ReadyActivity_
 * and reads back the title. The backend is stopped partway through to produce the network case and
 * restarted in finally.
 */
package nl.solveza.socialcharging.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.onboarding.ReadyActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;

/**
 * A refused request and an unreachable server reach the app as the two kinds of RetrofitError,
 * and only the unreachable one gets the network text.
 */
public class RestErrorsTest extends AppTestCase {

    /**
     * A success fails the test, and the error is polled until onFailure has stored it.
     */
    private static RetrofitError checkoutError() {
        final AtomicReference<RetrofitError> failure = new AtomicReference<>();
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).checkout(101L, new LoadCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                throw new AssertionError("checked out");
            }

            @Override
            public void onFailure(RetrofitError error) {
                failure.set(error);
            }
        });
        waitFor(() -> failure.get() != null);
        return failure.get();
    }

    private static String feedbackTitle(RetrofitError error) {
        ReadyActivity_ activity = Robolectric.buildActivity(ReadyActivity_.class).setup().get();
        // The dialog gets the check-out title and message, null as the third argument, and the
        // error.
        FeedbackDialog dialog = activity.getFeedbackDialog(R.string.feedback_checkout_error_title,
                R.string.feedback_checkout_error_message, null, error);
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void refusedAndUnreachableRequestsFailWithTheirKind() throws Exception {
        login("anna@domstad.example", "laden123");

        // Not checked in at that region: the server refuses.
        RetrofitError refused = checkoutError();
        assertEquals(RetrofitError.Kind.HTTP, refused.getKind());
        assertTrue(refused.getResponse().getStatus() >= 400);
        // A refused request keeps the check-out title given to the dialog.
        assertEquals("Check-out failed", feedbackTitle(refused));

        // The port is kept so the server can be restarted on the same port afterwards.
        int port = backend.port();
        backend.stop();
        try {
            RetrofitError unreachable = checkoutError();
            assertEquals(RetrofitError.Kind.NETWORK, unreachable.getKind());
            // A network error replaces the given title with the connection text.
            assertEquals("No connection", feedbackTitle(unreachable));
        } finally {
            // Restarting in finally leaves a running server in the backend field for what runs
            // after this test, even when an assertion fails.
            backend = BackendServer.start(port);
        }
    }
}
