/*
 * Subclass that inflates the MapNotificationView layout once, binds the count text view through
 * the view-changed notifier, and then calls afterViews to set up the handler and hide the banner.
 * build() is used for views made in code, and XML inflation goes through onFinishInflate.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNotificationView_ extends MapNotificationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate runs again, for example after build().
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapNotificationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MapNotificationView build(Context context, AttributeSet attrs) {
        MapNotificationView_ instance = new MapNotificationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_notification, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens while this view's own notifier is installed; the previous notifier
        // is then restored for other views.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The text view must be bound before afterViews and any later showNotification call sets
        // its text.
        mNotificationsTotalTextView = ((TextView) hasViews.internalFindViewById(R.id.notifications_total_text_view));
        afterViews();
    }

}
