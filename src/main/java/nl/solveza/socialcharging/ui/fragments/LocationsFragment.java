/*
 * Lists the current user's favorite charging regions. Once the view is ready it loads them from
 * the charging point service, with the host's progress dialog showing during the request, and
 * shows them through LocationsAdapter. Clicking a row passes that adapter item to
 * LocationActivity, started for a result with REQUEST_LOCATION. A RESULT_OK coming back triggers a
 * fresh load. The adapter field is shared: the load callback replaces it and the click handler
 * reads from it.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.LocationsAdapter;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.FavoriteChargingRegionsData;
import nl.solveza.socialcharging.ui.activities.main.LocationActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the user's favorite regions and locations. A row opens LocationActivity, and the list is
 * reloaded when that activity reports a removed favorite.
 */
@EFragment(R.layout.fragment_locations)
public class LocationsFragment extends BaseFragment {

    /**
     * Starting through LocationActivity_.intent(this) sends the result to this fragment, where
     * this code is checked in onActivityResult.
     */
    private static final int REQUEST_LOCATION = 1;

    @Bean
    protected UserManager userManager;

    @ViewById(R.id.locations_list_view)
    protected ListView mLocationsListView;

    /**
     * Replaced on every successful load; null before the first one, when the list has no adapter
     * and therefore no rows to click.
     */
    private LocationsAdapter mLocationsAdapter;

    @AfterViews
    void afterViews() {
        // Runs each time the view is bound, so recreating the view reloads the list from the
        // server.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().trackScreen(TrackerManager.SCREEN_LOCATIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK means the favorite was removed.
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
            // Other request codes or results, such as a cancelled LocationActivity, leave the
            // current list as it is.
            loadData();
        }
    }

    private void loadData() {
        final ProgressDialog progressDialog = getBaseActivity().getProgressDialog();
        progressDialog.show();

        // Uses the logged-in user's id from the user manager, so a user must be stored before this
        // fragment loads.
        RestClient.chargingPointService().getFavoriteChargingRegions(userManager.getUser().userId, new Callback<FavoriteChargingRegionsData>() {
            @Override
            public void success(FavoriteChargingRegionsData favoriteChargingRegionsData, Response response) {
                progressDialog.dismiss();
                // The answer can arrive after the fragment's view is gone.
                if (mLocationsListView != null) {
                    // A missing list becomes an empty one, so the adapter always gets a list and
                    // the view shows no rows.
                    mLocationsAdapter = new LocationsAdapter(getActivity(), favoriteChargingRegionsData.list != null
                            ? favoriteChargingRegionsData.list : new ArrayList<>());
                    mLocationsListView.setAdapter(mLocationsAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // The error dialog comes from the host activity, so it is skipped once the
                // fragment has none.
                if (getActivity() != null) {
                    getBaseActivity().getFeedbackDialog(R.string.feedback_favorite_locations_load_error_title,
                            R.string.feedback_favorite_locations_load_error_message, null, error).show();
                }
            }
        });
    }

    @ItemClick(R.id.locations_list_view)
    protected void locationsItemClicked(int position) {
        // The position indexes the adapter currently set on the list view, which is the same
        // object as mLocationsAdapter.
        LocationActivity_.intent(this)
                .favoriteChargingRegion(mLocationsAdapter.getItem(position))
                .startForResult(REQUEST_LOCATION);
    }
}
