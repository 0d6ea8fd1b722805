/*
 * Shows one AccountFormItem as a form row, with its title and value, and lets the user change it.
 * Items that are not list type are edited by typing, and each change is written back into the
 * item. List-type items are changed by tapping a button, which passes the item to a listener.
 * setAccountFormItem must be called before setEditMode or notifyUpdated, because both read the
 * item. displayText always pulls the title and text fresh from the item.
 */
package nl.solveza.socialcharging.ui.views.lists;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.enums.AccountFormItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_account_form)
public class AccountFormListItem extends RelativeLayout {

    public interface AccountFormListItemListener {

        public void accountFormListItemClicked(AccountFormItem accountFormItem);
    }

    @ViewById(R.id.title_text_view)
    protected TextView mTitleTextView;

    @ViewById(R.id.value_edit_text)
    protected AppCompatEditText mValueEditText;

    @ViewById(R.id.indicator_image_view)
    protected ImageView mIndicatorImageView;

    @ViewById(R.id.button)
    protected View mButton;

    private AccountFormItem mAccountFormItem;
    private AccountFormListItemListener mListener;

    public AccountFormListItem(Context context) {
        super(context);
    }

    public AccountFormItem getAccountFormItem() {
        return mAccountFormItem;
    }

    /**
     * Hands the item this view's context, then sets up the row and fills the text. setupUI runs
     * before displayText, so the setText in displayText already fires the new watcher and copies
     * the shown text into the item's updated value.
     */
    public void setAccountFormItem(AccountFormItem accountFormItem) {
        mAccountFormItem = accountFormItem;
        mAccountFormItem.setContext(getContext());

        setupUI();
        displayText();
    }

    public void setListener(AccountFormListItemListener listener) {
        mListener = listener;
    }

    /**
     * A typed item only has its edit text enabled or disabled, and it always takes the else branch
     * below. A list item gets the click listener and a visible indicator only when enabled is
     * true. For example, a list item with enabled false keeps its edit text as it is, while its
     * button becomes inert and its indicator is gone.
     */
    public void setEditMode(boolean enabled) {
        if (!mAccountFormItem.getListType()) {
            mValueEditText.setEnabled(enabled);
        }

        if (enabled && mAccountFormItem.getListType()) {
            mButton.setOnClickListener(buttonClickListener);
            mIndicatorImageView.setVisibility(View.VISIBLE);
        } else {
            mButton.setOnClickListener(null);
            mIndicatorImageView.setVisibility(View.GONE);
        }
    }

    public void notifyUpdated() {
        displayText();
    }

    private void setupUI() {
        // Only typed items hide the button and watch their text. List items keep the button and
        // never write typed text back.
        if (!mAccountFormItem.getListType()) {
            mButton.setVisibility(View.GONE);
            mValueEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mAccountFormItem.setUpdatedValue(mValueEditText.getText().toString());
                }
            });
        }
    }

    private void displayText() {
        // A title resource id of 0 means there is no title. The text is cleared so that an earlier
        // title does not stay on screen.
        if (mAccountFormItem.getTitleResId() != 0) {
            mTitleTextView.setText(getContext().getString(mAccountFormItem.getTitleResId()));
        } else {
            mTitleTextView.setText("");
        }

        if (mAccountFormItem.getText() != null) {
            mValueEditText.setText(mAccountFormItem.getText());
        } else {
            mValueEditText.setText("");
        }
    }

    /**
     * This listener is attached only by setEditMode, and only for list items in edit mode. A tap
     * is ignored when no listener has been set.
     */
    private View.OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.accountFormListItemClicked(mAccountFormItem);
            }
        }
    };
}
