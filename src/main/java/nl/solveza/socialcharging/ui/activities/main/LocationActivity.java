/*
 * Lists the charging regions of one favorite with their availability, and lets the user open a
 * region or remove the favorite. afterViews sets the toolbar and starts loadData. loadData fetches
 * only the uncached region ids, in one request, and caches them. loadAvailability then builds
 * mRegionList from the cache and asks AvailabilityManager about all ids before displayData sets
 * the adapter. The progress dialog opened in loadData is handed along and closed in both
 * availability callbacks.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.LocationAdapter;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingRegion;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ChargingRegionsData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_location)
public class LocationActivity extends BaseActivity {

    /**
     * The favorite to show. setupUI and loadData read its fields directly, so it must be present
     * in the intent.
     */
    @Extra
    protected FavoriteChargingRegion favoriteChargingRegion;

    @Bean ChargingPointsManager chargingPointsManager;
    @Bean AvailabilityManager availabilityManager;
    @Bean UserManager userManager;

    @ViewById(R.id.location_list_view)
    protected ListView mLocationListView;

    /**
     * Null until loadAvailability fills it. It holds only regions found in the cache, in the
     * favorite's id order.
     */
    private List<ChargingRegion> mRegionList;

    @AfterViews
    void afterViews() {
        setupUI();
        loadData();
    }

    @ItemClick(R.id.location_list_view)
    protected void locationItemClicked(int position) {
        // mRegionList is filled in loadAvailability and also backs the adapter, so the list
        // position maps directly to a region.
        long regionId = mRegionList.get(position).getRegionId();

        ChargingPointActivity_.intent(this)
                .regionId(regionId)
                .start();

        // The region id is sent as the event value.
        trackEvent("Regions", "Click", "Favorites overview", regionId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the delete action is handled here. Other items fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_delete:
                removeLocation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle(favoriteChargingRegion.title);
        }
    }

    private void loadData() {
        // Not stored in a field. It is passed down to loadAvailability, which closes it.
        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        // Regions that are not cached are loaded from the server first.
        List<Long> missingRegionIdList = new ArrayList<>();
        for (Long regionId : favoriteChargingRegion.regionIdList) {
            if (chargingPointsManager.getChargingRegion(regionId) == null) {
                missingRegionIdList.add(regionId);
            }
        }
        // When every region is cached, including when the favorite has no ids at all, the network
        // is skipped.
        if (missingRegionIdList.isEmpty()) {
            loadAvailability(progressDialog);
            return;
        }
        // The missing ids go in one request, joined with commas: for ids 12 and 40 the argument is
        // "12,40".
        RestClient.chargingPointService().getRegionDetails(TextUtils.join(",", missingRegionIdList), new Callback<ChargingRegionsData>() {
            @Override
            public void success(ChargingRegionsData chargingRegionsData, Response response) {
                // A null list saves nothing, and failure also continues to loadAvailability.
                // Regions still not cached are left off the list instead of ending in an error.
                if (chargingRegionsData.list != null) {
                    for (ChargingRegion chargingRegion : chargingRegionsData.list) {
                        chargingPointsManager.saveData(chargingRegion);
                    }
                }
                loadAvailability(progressDialog);
            }

            @Override
            public void failure(RetrofitError error) {
                loadAvailability(progressDialog);
            }
        });
    }

    private void loadAvailability(final ProgressDialog progressDialog) {
        List<Long> regionIdList = favoriteChargingRegion.regionIdList;

        mRegionList = new ArrayList<>();
        // Regions come from the local cache. A region that could not be loaded is left out, and
        // the adapter and item clicks share this list's order.
        for (Long regionId : regionIdList) {
            ChargingRegion chargingRegion = chargingPointsManager.getChargingRegion(regionId);
            if (chargingRegion != null) {
                mRegionList.add(chargingRegion);
            }
        }

        // Availability is asked for every id of the favorite, including regions missing from
        // mRegionList.
        availabilityManager.loadAvailabilityList(regionIdList, true, new LoadCallback<Map<Long, Availability>>() {
            @Override
            public void onSuccess(Map<Long, Availability> availabilityMap) {
                progressDialog.dismiss();
                displayData(availabilityMap);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                progressDialog.dismiss();
                // On failure the list is still built, with a null map in place of availability.
                displayData(null);
            }
        });
    }

    private void removeLocation() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();

        // Assumes a logged-in user. getUser() is dereferenced with no null check.
        long userId = userManager.getUser().userId;

        // Favorites without a region id are removed as user interactions
        if (favoriteChargingRegion.regionId != 0) {
            // Both branches share removeLocationSuccess and removeLocationFailure, so the outcome
            // is handled the same way either way.
            RestClient.chargingPointService().removeFavoriteChargingRegion(userId, favoriteChargingRegion.regionId, new Callback<ResponseData>() {
                @Override
                public void success(ResponseData responseData, Response response) {
                    removeLocationSuccess(progressDialog);

                }

                @Override
                public void failure(RetrofitError error) {
                    removeLocationFailure(progressDialog, error);
                }
            });
        } else {
            RestClient.userService().deleteInteraction(favoriteChargingRegion.interactionId, userManager.getUser().userId, new Callback<ResponseData>() {
                @Override
                public void success(ResponseData responseData, Response response) {
                    removeLocationSuccess(progressDialog);

                }

                @Override
                public void failure(RetrofitError error) {
                    removeLocationFailure(progressDialog, error);
                }
            });
        }
    }

    private void removeLocationSuccess(ProgressDialog dialog) {
        dialog.dismiss();
        // RESULT_OK reports the removal to a caller that started this screen for a result.
        setResult(RESULT_OK);
        finish();
    }

    private void removeLocationFailure(ProgressDialog dialog, RetrofitError error) {
        dialog.dismiss();

        // The error is handed to the feedback dialog. The screen stays open, so the delete action
        // can be tried again.
        getFeedbackDialog(R.string.feedback_favorite_location_remove_error_title, R.string.feedback_favorite_location_remove_error_message, null, error).show();
    }

    /**
     * The adapter gets mRegionList itself, so its row positions match the indexes that
     * locationItemClicked reads.
     */
    private void displayData(Map<Long, Availability> availabilityMap) {
        LocationAdapter locationAdapter = new LocationAdapter(this, mRegionList, availabilityMap);
        mLocationListView.setAdapter(locationAdapter);
    }
}
