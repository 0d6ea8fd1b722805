/*
 * Displays the unread chat count from the unread notifications manager, formatted into the
 * chats_unread string once the view is bound. It reports the chats screen to the host activity
 * each time the fragment resumes.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The chats section. The app has no message service, so it shows the unread chat count that the
 * server reports.
 */
@EFragment(R.layout.fragment_chats)
public class ChatsFragment extends BaseFragment {

    @Bean
    protected UnreadNotificationsManager unreadNotificationsManager;

    @ViewById(R.id.unread_chats_text)
    protected TextView mUnreadChatsText;

    @AfterViews
    void afterViews() {
        // The count is read only here, once per view creation, so resuming alone does not refresh
        // it.
        mUnreadChatsText.setText(getString(R.string.chats_unread, unreadNotificationsManager.getUnreadChats()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on each resume, including returns from other screens, so every visit is tracked.
        getBaseActivity().trackScreen(TrackerManager.SCREEN_CHATS);
    }
}
