/*
 * Checks three chat screens against seeded server data: the unread count in the chat section, the
 * title of a region's updates chat, and the private chat that a colleague's outlet row opens. A
 * second user first checks in at corporate region 201, then the first user logs in, so the manager
 * and screens show the first user's view.
 */
package nl.solveza.socialcharging.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager_;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.activities.main.ChatActivity_;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.fragments.ChatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatScreensTest extends DetailTestCase {

    @Test
    public void chatScreensShowTheUnreadCountTheRegionAndTheColleague() {
        // The check-in at region 201 is sent while the second user is logged in; the next login
        // replaces the kept user.
        interact(UserServiceHelper.getCheckinInteractionObject(login("bram@domstad.example", "laden123"), 201, 0));
        User anna = login("anna@domstad.example", "laden123");

        backend.setUnreadChats(anna.userId, 3);
        final UnreadNotificationsManager unread = UnreadNotificationsManager_.getInstance_(RuntimeEnvironment.getApplication());
        // The count is loaded and awaited before the section opens, since the section's text is
        // read straight after opening with no wait.
        unread.load();
        waitFor(() -> unread.getUnreadChats() == 3);
        MainActivity_ host = openSection(1);
        assertEquals("Unread chats: 3", ((TextView) host.findViewById(R.id.unread_chats_text)).getText().toString());

        // Tab 1 of region 101 holds the chat fragment.
        ChargingPointActivity_ region = openRegion(101, 1);
        TextView updates = fragment(region, ChatFragment.class).getView().findViewById(R.id.chat_title_text);
        assertEquals("Updates about Jaarbeursplein 1, Utrecht", updates.getText().toString());

        // Bram's outlet is the last row of the corporate outlets; its action opens a private chat.
        ChargingPointActivity_ office = openRegion(201, 0);
        final ListView outlets = office.findViewById(R.id.outlet_list_view);
        // Waits for all three rows of region 201; getView then builds row 2 on demand, and its
        // action button is clicked directly.
        waitFor(() -> outlets.getAdapter() != null && outlets.getAdapter().getCount() == 3);
        outlets.getAdapter().getView(2, null, outlets).findViewById(R.id.action_button).performClick();
        // The started chat intent is built into a ChatActivity_, whose action bar title names the
        // colleague.
        Intent chat = shadowOf(office).getNextStartedActivity();
        ChatActivity_ activity = Robolectric.buildActivity(ChatActivity_.class, chat).setup().get();
        assertEquals("Bram Jansen", activity.getSupportActionBar().getTitle().toString());
    }
}
