/*
 * Fills the drawer header the first time onFinishInflate runs. It inflates view_navigation_header
 * into itself, and the notifier then calls onViewChanged to look up the avatar and name views. The
 * constructor registers this view on its own notifier, so the listener is in place before any
 * inflation.
 */
package nl.solveza.socialcharging.ui.views.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.views.user.AvatarView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_navigation_header and binds the avatar and name views. Use build() to create one
 * in code.
 */
public final class NavigationHeaderView_ extends NavigationHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and later by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NavigationHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NavigationHeaderView build(Context context, AttributeSet attrs) {
        NavigationHeaderView_ view = new NavigationHeaderView_(context, attrs);
        // No layout inflater calls onFinishInflate on a view made in code. Without this call the
        // fields stay null and setUser would fail on them.
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_navigation_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap makes the registration land on this view's notifier; the previous one is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAvatarView = (AvatarView) hasViews.internalFindViewById(R.id.avatar_view);
        mNameTextView = (TextView) hasViews.internalFindViewById(R.id.name_text);
    }

}
