/*
 * A banner that slides down from above its own top edge to show a text, then slides back up 5
 * seconds after the last call to addNotification. Each new call replaces the text and restarts the
 * 5-second timer. mIsShowing prevents a second slide-down while the banner is already showing. The
 * slide-up clears that flag when it starts, so a notification arriving mid-slide brings the banner
 * back down.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.solveza.socialcharging.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_map_notification)
public class MapNotificationView extends RelativeLayout {

    @ViewById(R.id.notifications_total_text_view)
    protected TextView mNotificationsTotalTextView;

    /**
     * Banner height in pixels; it is both the hidden offset and the distance slid up.
     */
    private float mHeight;
    private Handler mHandler;
    private boolean mIsShowing;

    public MapNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        // Created on the thread that binds the views, so the hide runnable runs there too.
        mHandler = new Handler();
        mHeight = getResources().getDimensionPixelSize(R.dimen.map_notification_height);
        // Starts the banner one banner height above its position, out of sight. Example: a height
        // of 80 px gives y = -80.
        setY(-mHeight);
    }

    public void addNotification(final String text){
        showNotification(text);
    }

    private void showNotification(final String unReadNotificationsText) {
        mNotificationsTotalTextView.setText(unReadNotificationsText);

        // Slides only when not yet showing. The slide ends at its place even when it starts
        // midway through the slide-up, and the slide-up's listener is dropped so that it does not
        // clear the flag again.
        if (!mIsShowing) {
            mIsShowing = true;
            // Waits 500 ms, then slides for 250 ms.
            animate().setListener(null).translationY(0).setDuration(250).setStartDelay(500);
        }

        // Reset timer
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUnreadNotifications();
            }
        }, 5000);
    }

    private void hideUnreadNotifications() {
        // The move is relative to the current translation, so it is meant to start from the shown
        // position at 0.
        animate().translationYBy(-mHeight).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at the start rather than the end, so a notification during the slide-up
                // is treated as not showing and slides the banner down again.
                mIsShowing = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
