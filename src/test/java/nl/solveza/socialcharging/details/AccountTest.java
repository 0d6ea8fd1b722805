/*
 * Drives the account section of the main screen: an edit that changes car, provider, card number,
 * name, a setting and the avatar and is then saved and read back from the server; cancelling an
 * edit after the car list failed to load with the server stopped; and logging out. Choices made in
 * list screens come back as activity results fed in through the shadow activity. The avatar is a
 * JPEG written to the cache directory, made real by native graphics mode. The test object itself
 * subscribes to the event bus to see a logout's user event.
 */
package nl.solveza.socialcharging.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.events.UserEvent;
import nl.solveza.socialcharging.helpers.UserPreferencesHelper;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.UserData;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// Real image encoding, since the server only keeps what it can read as an image.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends DetailTestCase {

    /**
     * Set by onEvent; an AtomicBoolean, so a post made on another thread is still visible to the
     * test.
     */
    private final AtomicBoolean userEvent = new AtomicBoolean();

    /**
     * EventBus 2 finds subscriber methods named onEvent by reflection, so this public name is what
     * subscribes the test to UserEvent.
     */
    public void onEvent(UserEvent event) {
        userEvent.set(true);
    }

    /** Clicks a row of the account screen and answers the screen it starts. */
    private static void choose(MainActivity_ host, int row, Intent result) {
        // The click starts a list screen for a result, and that request is answered with RESULT_OK
        // and the given extras.
        host.findViewById(row).performClick();
        // getNextStartedActivityForResult removes the request it returns from the shadow's queue.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static String text(MainActivity_ host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void accountEditSavesCarProviderCardNameAvatarAndSettings() throws Exception {
        User anna = login("anna@domstad.example", "laden123");
        // Drawer row 3 opens the account section.
        MainActivity_ host = openSection(3);
        // Waits until the seeded car details have loaded into the form before editing.
        waitFor(() -> text(host, R.id.car_make_edit_text).equals("Tesla"));
        assertEquals("Model 3", text(host, R.id.car_model_edit_text));
        assertEquals("NewMotion", text(host, R.id.ev_provider_edit_text));

        shadowOf(host).clickMenuItem(R.id.action_edit);
        choose(host, R.id.car_make_button, new Intent().putExtra("chosenListItemKeyExtra", "nissan"));
        choose(host, R.id.car_model_button, new Intent().putExtra("chosenListItemKeyExtra", "leaf"));
        choose(host, R.id.ev_provider_button, new Intent().putExtra("chosenListItemKeyExtra", "vattenfall"));
        // The model field shows the display text, while the stored value is the lowercase key, as
        // the asserts below show.
        assertEquals("Leaf", text(host, R.id.car_model_edit_text));
        ((TextView) host.findViewById(R.id.card_number_edit_text)).setText("NL-NUO-000111-2");
        ((TextView) host.findViewById(R.id.username_edit_text)).setText("Anna Jansen");
        // The first settings row is location services.
        LinearLayout settings = host.findViewById(R.id.temp_container);
        // The row's button opens a list for a result; answering 0 as the changed value turns
        // location services off, read back below as locationServicesEnabled 0.
        settings.getChildAt(0).findViewById(R.id.button).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("listItemValueChangedExtra", 0));

        File photo = new File(host.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800 by 600 bitmap compressed to JPEG at quality 90: blank, but readable as an
            // image.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.findViewById(R.id.avatar_edit_button).performClick();
        // The avatar button first shows a dialog; its positive button starts the picker, answered
        // with the file's Uri as the result's data.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        shadowOf(host).clickMenuItem(R.id.action_save);
        // Saving ends with a dialog titled Saved, polled for since the save goes through the
        // server.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null
                && "Saved".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString()));

        // The user is fetched fresh from the server and set in the manager, so the asserts read
        // what was saved rather than the local edit.
        Answer<UserData> saved = new Answer<>();
        RestClient.userService().getUser(anna.userId, saved);
        UserManager_ userManager = UserManager_.getInstance_(host);
        userManager.setUser(saved.get().userList.get(0));
        assertEquals("Anna Jansen", userManager.getUser().username);
        assertEquals("leaf", userManager.getUserCarDetails().model);
        assertEquals("vattenfall", userManager.getUserEVProvider().evProvider);
        assertEquals("NL-NUO-000111-2", userManager.getUserEVProvider().cardNumber);
        assertEquals(0, userManager.getUser().settings.locationServicesEnabled);
        // The avatar URL is built by the server under its own root; passing it as the message
        // shows the actual value when the check fails.
        assertTrue(userManager.getUser().avatar, userManager.getUser().avatar.startsWith(backend.root() + "/image/user_1_"));
    }

    @Test
    public void editCanBeCancelledWhenTheCarListFailedToLoad() throws Exception {
        login("anna@domstad.example", "laden123");
        // The port is kept so the server can restart on the same one, which the app's settings
        // point at.
        int port = backend.port();
        backend.stop();
        try {
            MainActivity_ host = openSection(3);
            // The car list does not load: the screen says so.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
            shadowOf(host).clickMenuItem(R.id.action_edit);
            shadowOf(host).clickMenuItem(R.id.action_cancel);
            // Cancelling leaves edit mode, so the name field is disabled again.
            assertFalse(host.findViewById(R.id.username_edit_text).isEnabled());
        } finally {
            // Restarting in finally keeps later tests working even when this one fails; the static
            // backend field is replaced by the new server.
            backend = BackendServer.start(port);
        }
    }

    @Test
    public void logoutClearsTheUser() {
        login("bram@domstad.example", "laden123");
        MainActivity_ host = openSection(3);
        // Registered only after the section opened, so only events from the logout set the flag.
        EventBus.getDefault().register(this);

        host.findViewById(R.id.logout_button).performClick();
        assertNull(UserManager_.getInstance_(host).getUser());
        // The user is cleared from the stored preferences as well as from the manager.
        assertNull(UserPreferencesHelper.getUser(host));
        assertTrue(userEvent.get());
    }
}
