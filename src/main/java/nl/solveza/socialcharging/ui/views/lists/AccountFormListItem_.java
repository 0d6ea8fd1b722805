/*
 * Subclass that inflates list_item_account_form into itself and fills the four protected view
 * fields by id. The constructor registers this object with its own OnViewChangedNotifier.
 * onFinishInflate then inflates the layout and notifies that notifier, which calls onViewChanged
 * to look up the views. The view fields stay null until onFinishInflate has run.
 */
package nl.solveza.socialcharging.ui.views.lists;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountFormListItem_
    extends AccountFormListItem
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AccountFormListItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself, because a view built in code is not inflated by a
     * LayoutInflater, so nothing else would trigger it.
     */
    public static AccountFormListItem build(Context context) {
        AccountFormListItem_ instance = new AccountFormListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against onFinishInflate running more than once. Without the guard, a second call
        // would inflate a second copy of the layout into this row.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_account_form, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier, registers with it, then restores the previous one.
        // Registration is tied to this view, and the shared current notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the view at that id has another type, the ClassCastException
        // surfaces at the caller's assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_text_view));
        mValueEditText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.value_edit_text));
        mIndicatorImageView = ((ImageView) hasViews.internalFindViewById(R.id.indicator_image_view));
        mButton = ((View) hasViews.internalFindViewById(R.id.button));
    }

}
