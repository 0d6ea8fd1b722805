/*
 * Single-choice list screen. It receives a title, a list of ChooseListItem and the currently
 * selected key as extras, and shows them in a ListView under a toolbar with that title. A tap
 * returns the tapped item's key to the caller with RESULT_OK and closes the screen.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.ChooseListAdapter;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_choose_list)
public class ChooseListActivity extends BaseActivity {
    /**
     * Result extra key that callers such as CardNumberActivity read in onActivityResult.
     */
    public static final String CHOSEN_LIST_ITEM_KEY_EXTRA = "chosenListItemKeyExtra";

    @ViewById(R.id.list_view)
    protected ListView mListView;

    @Extra
    protected String title;
    @Extra
    protected ArrayList<ChooseListItem> itemList;
    /**
     * Handed to the adapter together with the list; CardNumberActivity passes its current provider
     * key here.
     */
    @Extra
    protected String itemSelectedKey;

    private ChooseListAdapter mChooseListAdapter;

    @AfterViews
    void afterViews() {
        setupUI();
    }

    @ItemClick(R.id.list_view)
    protected void listViewItemClicked(int position) {
        // position indexes the adapter built in setupUI, so afterViews must have run before any
        // click.
        ChooseListItem chosenItem = mChooseListAdapter.getItem(position);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(CHOSEN_LIST_ITEM_KEY_EXTRA, chosenItem.getKey());
        // This is the only path in this class that sets RESULT_OK, and it always comes with the
        // key extra.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        mChooseListAdapter = new ChooseListAdapter(this, itemList, itemSelectedKey);
        mListView.setAdapter(mChooseListAdapter);
    }
}
