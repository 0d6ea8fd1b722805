/*
 * Adds lifecycle steps to the locations fragment. In onCreate, the fragment registers on its own
 * notifier and gets the user manager before the parent's onCreate runs. onCreateView inflates
 * fragment_locations when the parent supplies no view. onViewCreated then fires the notifier,
 * which calls onViewChanged. onDestroyView drops the view references, so they are bound again each
 * time the view is recreated. Instances come from builder(), which attaches the arguments.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the user manager, binds mLocationsListView, routes item clicks to
 * locationsItemClicked and then calls afterViews.
 */
public final class LocationsFragment_
    extends LocationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView. It is null before the view exists and after onDestroyView, and
     * internalFindViewById then returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // While this fragment's notifier is installed, the registration in init_ goes to it. The
        // earlier notifier is put back after the parent's onCreate, so other objects keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept; the layout is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_locations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mLocationsListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The manager is set before super.onCreate runs, so the parent's onCreate can already use
        // it.
        userManager = UserManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocationsFragment_ .FragmentBuilder_ builder() {
        return new LocationsFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // When the layout has no list with this id, the field stays null and no click listener is
        // set, but afterViews is still called below.
        mLocationsListView = ((ListView) hasViews.internalFindViewById(R.id.locations_list_view));
        if (mLocationsListView!= null) {
            mLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    locationsItemClicked(position);
                }
            });
        }
        // Runs after every binding, so it runs again each time the view is recreated.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocationsFragment_ .FragmentBuilder_, LocationsFragment>
    {


        @Override
        public LocationsFragment build() {
            // build returns this subclass so that the injection and binding hooks take effect;
            // args holds what was put on the builder.
            LocationsFragment_ fragment_ = new LocationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
