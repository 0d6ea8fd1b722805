/*
 * Subclass that inflates view_map_add_favorite into itself, fills the two text view fields and
 * connects the add and cancel buttons to the panel's click handlers. It can be built from layout
 * attributes or through build. In both cases the constructor registers this object with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout once and then notifies, which runs
 * onViewChanged. The text views are null and the buttons do nothing until that has happened.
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

public final class MapAddFavoriteView_
    extends MapAddFavoriteView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapAddFavoriteView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Runs onFinishInflate directly, because an instance made in code does not get that call from
     * a LayoutInflater.
     */
    public static MapAddFavoriteView build(Context context, AttributeSet attrs) {
        MapAddFavoriteView_ instance = new MapAddFavoriteView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Stops a second call from inflating the layout again, for example when build has already
        // inflated it and the framework calls onFinishInflate too.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_add_favorite, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier by briefly making that notifier current and
        // then restoring the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        mSubTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.sub_title_text));
        View view_add_button = hasViews.internalFindViewById(R.id.add_button);
        View view_cancel_button = hasViews.internalFindViewById(R.id.cancel_button);
        // A button that is missing from the inflated layout simply gets no handler, rather than
        // causing a crash.
        if (view_add_button!= null) {
            view_add_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tap to addButtonClicked, which checks for a listener before
                    // passing the stored data on.
                    MapAddFavoriteView_.this.addButtonClicked();
                }
            });
        }
        if (view_cancel_button!= null) {
            view_cancel_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tap to cancelButtonClicked, which likewise does nothing when no
                    // listener is set.
                    MapAddFavoriteView_.this.cancelButtonClicked();
                }
            });
        }
    }

}
