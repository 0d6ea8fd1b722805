/*
 * Binds CorporateQueueLargeView to its layout through AndroidAnnotations. The constructor
 * registers this object as a view listener and fetches three manager singletons. onFinishInflate
 * inflates the layout once and fires the notifier. onViewChanged then fills the view fields, wires
 * the button click and runs afterViews. build() is for creating the view in code, where the system
 * does not call onFinishInflate, so build() calls it once by hand.
 */
package nl.solveza.socialcharging.ui.views.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CorporateQueueLargeView_ extends CorporateQueueLargeView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, which would add a second copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CorporateQueueLargeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CorporateQueueLargeView build(Context context,
                                                AttributeSet attrs) {
        CorporateQueueLargeView_ instance = new CorporateQueueLargeView_(
                context, attrs);
        // Without this call, a view made in code would never be inflated or bound, and every view
        // field would stay null.
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only once, even if onFinishInflate() is called again.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating into this attaches the layout's children directly to this view group.
            inflate(getContext(), R.layout.view_corporate_queue_large, this);
            // This runs after inflation, so the lookups in onViewChanged can find the children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own one while registering, then
        // the previous one is restored. This keeps any enclosing component's notifier in place for
        // its own registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These calls assign fields inherited from the base view. They run in the constructor,
        // before any inflation or binding.
        availabilityManager = AvailabilityManager_.getInstance_(getContext());
        chargingPointsManager = ChargingPointsManager_.getInstance_(getContext());
        userManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; an id whose view has another type throws ClassCastException where
        // the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mQueueButton = (Button) hasViews.internalFindViewById(R.id.queue_button);
        mIconImageView = (ImageView) hasViews.internalFindViewById(R.id.icon_image_view);
        mTitleTextView = (TextView) hasViews.internalFindViewById(R.id.title_text_view);
        mDetailContainer = (ViewGroup) hasViews.internalFindViewById(R.id.detail_container);
        mDetailImageView = (ImageView) hasViews.internalFindViewById(R.id.detail_image_view);
        mDetailTextView = (TextView) hasViews.internalFindViewById(R.id.detail_text_view);
        mQueueProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.queue_progress_bar);
        // If a layout has no queue button, the view is left unwired instead of throwing.
        if (mQueueButton != null) {
            mQueueButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    onQueueButtonClick();
                }
            });
        }
        // afterViews runs last because it uses mDetailContainer and mQueueProgressBar, which are
        // null until assigned above.
        afterViews();
    }

}
