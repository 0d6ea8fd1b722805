/*
 * Wires ChatsFragment the same way as the other fragments. onCreate injects the unread
 * notifications manager while this fragment's notifier is current. onCreateView keeps the base
 * view or inflates fragment_chats. onViewCreated fires the notifier, so onViewChanged binds the
 * count text and runs afterViews. onDestroyView clears both view references.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the unread notifications manager, binds the count view and then calls
 * afterViews.
 */
public final class ChatsFragment_
    extends ChatsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Null outside the span between onCreateView and onDestroyView; lookups return null while it
     * is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only this fragment's own
        // registration uses this notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Only when the base class supplies no view is fragment_chats inflated, unattached to the
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chats, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared after the base teardown, so the text view is not held once the view is
        // destroyed.
        mUnreadChatsText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is the host here, because onCreate follows attach.
        unreadNotificationsManager = UnreadNotificationsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after contentView_ exists, so the lookup in onViewChanged can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatsFragment_ .FragmentBuilder_ builder() {
        return new ChatsFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Assigned without a null check, and afterViews sets text on it, so the layout must
        // contain unread_chats_text.
        mUnreadChatsText = ((TextView) hasViews.internalFindViewById(R.id.unread_chats_text));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChatsFragment_ .FragmentBuilder_, ChatsFragment>
    {


        @Override
        public ChatsFragment build() {
            // The builder defines no arguments of its own, so args holds only what the base
            // builder collected.
            ChatsFragment_ fragment_ = new ChatsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
