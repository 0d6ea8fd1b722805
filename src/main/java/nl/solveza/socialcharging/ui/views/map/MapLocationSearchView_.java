/*
 * Subclass that makes MapLocationSearchView usable. It supplies the two injected managers,
 * inflates the layout once, and then, through the view-changed notifier, looks up the child views,
 * attaches the close, row-click and text-change listeners, and finally calls afterViews. Instances
 * created in code go through build(); instances inflated from XML reach the same setup through
 * onFinishInflate.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.GooglePlayServicesManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapLocationSearchView_ extends MapLocationSearchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when both build() and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapLocationSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MapLocationSearchView build(Context context, AttributeSet attrs) {
        MapLocationSearchView_ instance = new MapLocationSearchView_(context, attrs);
        // A view created in code never gets onFinishInflate from the framework, so build calls it
        // to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_location_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped in only while this instance registers itself, and the
        // previous one is restored afterwards, so registration from another view does not land
        // here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayServicesManager = GooglePlayServicesManager_.getInstance_(getContext());
        userManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks that id; the listener blocks below check
        // for null before attaching.
        mLocationEditText = ((EditText) hasViews.internalFindViewById(R.id.location_edit_text));
        mListView = ((ListView) hasViews.internalFindViewById(R.id.list_view));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        {
            View view = hasViews.internalFindViewById(R.id.close_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MapLocationSearchView_.this.closeButtonClicked();
                    }

                });
            }
        }
        {
            if (mListView!= null) {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        MapLocationSearchView_.this.listItemClicked(position);
                    }

                });
            }
        }
        {
            // onTextChanged fires for typing and for setText calls alike, so clearing the field in
            // reset or after a row click also triggers a search update.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.location_edit_text));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        MapLocationSearchView_.this.locationTextChanged();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                });
            }
        }
        // Runs last, when fields and listeners are all in place, because setupUI reads these views
        // and the injected managers.
        afterViews();
    }

}
