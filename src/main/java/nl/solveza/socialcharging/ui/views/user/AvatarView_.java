/*
 * Wires up AvatarView. The constructor gets the UserManager_ instance and registers this view for
 * view-change callbacks. onFinishInflate inflates R.layout.view_avatar into the view once and then
 * notifies listeners, so onViewChanged binds mImageView. Views created in code go through build(),
 * which calls onFinishInflate itself because no layout inflater does.
 */
package nl.solveza.socialcharging.ui.views.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvatarView_ extends AvatarView
        implements HasViews, OnViewChangedListener {

    /**
     * Stops the layout from being inflated twice when both build() and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AvatarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AvatarView build(Context context, AttributeSet attrs) {
        AvatarView_ view = new AvatarView_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_avatar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's own notifier is swapped in only while registering and the previous one is
        // restored afterwards. That way the listener lands on this view's notifier, not on one
        // shared with an enclosing component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageView = (RoundedImageView) hasViews.internalFindViewById(R.id.image_view);
    }

}
