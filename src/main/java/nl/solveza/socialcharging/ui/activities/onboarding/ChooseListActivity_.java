/*
 * Subclass of ChooseListActivity that copies the title, selected key and item list from the
 * launching Intent into inherited fields and sets the activity_choose_list layout. Once the layout
 * is set, it binds mListView, forwards item clicks to listViewItemClicked, and then calls
 * afterViews. A per-instance OnViewChangedNotifier links those steps: listener registration
 * happens while it is the current notifier, and every setContentView variant fires it. The nested
 * IntentBuilder_ puts the three extras and can start the screen from a Context, a framework
 * Fragment or a support Fragment.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.car.ChooseListItem;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseListActivity_
extends ChooseListActivity
implements HasViews, OnViewChangedListener {


public final static String ITEM_SELECTED_KEY_EXTRA = "itemSelectedKey";

public final static String TITLE_EXTRA = "title";

public final static String ITEM_LIST_EXTRA = "itemList";

private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so the
        // registerOnViewChangedListener call in init_ attaches this instance to it. The previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so title, itemSelectedKey and itemList are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calls the overridden setContentView below, which fires onViewChanged and so binds the
        // list view and runs afterViews.
        setContentView(R.layout.activity_choose_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the views are bound again and afterViews runs
        // again whenever the content view is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChooseListActivity_.IntentBuilder_ intent(Context context) {
        return new ChooseListActivity_.IntentBuilder_(context);
    }

    public static ChooseListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseListActivity_.IntentBuilder_(fragment);
    }

    public static ChooseListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChooseListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no list_view, mListView is null and no click listener is attached, but
        // afterViews still runs.
        mListView = ((ListView) hasViews.internalFindViewById(R.id.list_view));
        if (mListView!= null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the clicked view and row id are not used.
                    ChooseListActivity_.this.listViewItemClicked(position);
                }

            }
            );
        }
        afterViews();
    }

    private void injectExtras_() {
        // A missing key leaves its field at whatever value it already held, and a null extras
        // bundle leaves all three fields unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(ITEM_SELECTED_KEY_EXTRA)) {
                itemSelectedKey = extras_.getString(ITEM_SELECTED_KEY_EXTRA);
            }
            if (extras_.containsKey(ITEM_LIST_EXTRA)) {
                // The value is read back as a Serializable and cast, matching what the itemList
                // builder method stores.
                itemList = ((ArrayList<ChooseListItem> ) extras_.getSerializable(ITEM_LIST_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that a later setIntent call updates the three fields; views are
        // not rebound here.
        injectExtras_();
    }

    public static class IntentBuilder_
    extends ActivityIntentBuilder<ChooseListActivity_.IntentBuilder_> {

        /**
         * At most one of these two is set, depending on which constructor was used; startForResult
         * checks them in turn.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ChooseListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context.
            super(fragment.getActivity(), ChooseListActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChooseListActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in order: support fragment, then framework fragment, then
            // Activity context. A non-Activity context falls back to startActivity, so requestCode
            // is dropped and no result comes back.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, whichever path actually started
            // the activity.
            return new PostActivityStarter(context);
        }

        public ChooseListActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public ChooseListActivity_.IntentBuilder_ itemSelectedKey(String itemSelectedKey) {
            return super.extra(ITEM_SELECTED_KEY_EXTRA, itemSelectedKey);
        }

        /**
         * ArrayList is Serializable, which is how injectExtras_ reads this extra back.
         */
        public ChooseListActivity_.IntentBuilder_ itemList(ArrayList<ChooseListItem> itemList) {
            return super.extra(ITEM_LIST_EXTRA, itemList);
        }

    }

}
