/*
 * A map location search panel. Each edit of the query text sends a Places autocomplete request,
 * and the predictions are merged with the user's favorite locations and the recent searches stored
 * in Realm into one list of at most six rows. Tapping a row reports either a region id or
 * coordinates to the listener. A prediction row that has no coordinates yet is first resolved with
 * a place fetch, and the result is stored as search history. The view must be shown with show()
 * and closed with hide(): show clears the old query, and hide drops the autocomplete session token
 * so the next opening starts a new session.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.LocationSearchAdapter;
import nl.solveza.socialcharging.interfaces.MapLocationSearchListener;
import nl.solveza.socialcharging.managers.GooglePlayServicesManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.FavoriteLocation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_map_location_search)
public class MapLocationSearchView extends LinearLayout {
    /**
     * Orders rows case-insensitively by title. It sorts only the favorites block, because history
     * and predictions are appended after the sort.
     */
    public class LocationComparator implements Comparator<FavoriteLocation> {
        @Override
        public int compare(FavoriteLocation fl1, FavoriteLocation fl2) {
            return fl1.getTitle().compareToIgnoreCase(fl2.getTitle());
        }
    }

    private final static String TAG = "PLACES";

    @ViewById(R.id.location_edit_text)
    protected EditText mLocationEditText;
    @ViewById(R.id.list_view)
    protected ListView mListView;
    @ViewById(R.id.progress_bar)
    protected ProgressBar mProgressBar;
    /**
     * Injected by the subclass's init_ before any view callback runs, so afterViews can already
     * read the user's favorites.
     */
    @Bean
    UserManager userManager;
    @Bean
    GooglePlayServicesManager googlePlayServicesManager;

    private LocationSearchAdapter mLocationSearchAdapter;
    private MapLocationSearchListener mMapLocationSearchListener;
    /**
     * Stays null until setBounds is called; it is only used as a location bias for autocomplete.
     */
    private LatLngBounds mBounds;
    /**
     * Created lazily and reused by every autocomplete request while the panel is open; hide() sets
     * it back to null.
     */
    private AutocompleteSessionToken autocompleteSessionToken;

    public MapLocationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void afterViews() {
        setupUI();
    }

    /**
     * The list ends up visible anyway: showLocationSearchResults turns it back on after filling it
     * with favorites and history.
     */
    private void setupUI() {
        mListView.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        showLocationSearchResults(null);
    }

    private void reset() {
        // setText triggers the text watcher, which sees an empty term and rebuilds the default
        // list, so the list is built once more below.
        mLocationEditText.setText("");
        showLocationSearchResults(null);
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    public void setMapLocationSearchListener(MapLocationSearchListener listener) {
        mMapLocationSearchListener = listener;
    }

    public void show() {
        // Reset first, so an old query and its predictions are not visible when the panel
        // reappears.
        reset();

        setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard; focus is not requested here.
        imm.showSoftInput(mLocationEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hide() {
        setVisibility(View.GONE);
        // Dropping the token ends the autocomplete session, so the next search gets a fresh one.
        autocompleteSessionToken = null;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mLocationEditText.getApplicationWindowToken(), 0);
    }

    @TextChange(R.id.location_edit_text)
    protected void locationTextChanged() {
        // A request goes out on every edit; an empty field skips the network and shows favorites
        // and history only.
        final String searchTerm = mLocationEditText.getText().toString();
        if (!StringUtils.isEmpty(searchTerm)) {
            getAutocompletePredictions(searchTerm);

        } else {
            showLocationSearchResults(null);
        }
    }

    @Click(R.id.close_button)
    protected void closeButtonClicked() {
        // Assumes setMapLocationSearchListener has been called; the listener is used without a
        // null check.
        mMapLocationSearchListener.showLocationCancelled();
        hide();
    }

    @ItemClick(R.id.list_view)
    protected void listItemClicked(int position) {
        final FavoriteLocation favoriteLocation = mLocationSearchAdapter.getItem(position);
        // A row with a place id but latitude 0 has no coordinates yet, so they are fetched first
        // and reported from the fetch callback. Otherwise a non-zero region id wins over
        // coordinates. Example: a row with regionId 0 and latitude 52.1 falls through to the
        // LatLng branch.
        if (!TextUtils.isEmpty(favoriteLocation.getPlaceId()) && favoriteLocation.getLatitude() == 0) {
            getPlaceDetails(favoriteLocation.getPlaceId(), favoriteLocation.getTitle());

        } else if (favoriteLocation.getRegionId() != 0) {
            mMapLocationSearchListener.showLocationSearched(favoriteLocation.getRegionId());

        } else {
            mMapLocationSearchListener.showLocationSearched(new LatLng(favoriteLocation.getLatitude(), favoriteLocation.getLongitude()));
        }
        // Clearing the text rebuilds the default list at once, while any place fetch started above
        // completes later.
        mLocationEditText.setText("");
    }

    /*** GOOGLE PLACES ***/
    private AutocompleteSessionToken getAutocompleteSessionToken() {
        if (autocompleteSessionToken == null) {
            autocompleteSessionToken = AutocompleteSessionToken.newInstance();
        }
        return autocompleteSessionToken;
    }

    private void getAutocompletePredictions(String query) {
        // Hidden again by showLocationSearchResults on success, or by the failure listener for
        // ApiException.
        mProgressBar.setVisibility(VISIBLE);
        // Results are biased toward, not limited to, the bounds last passed to setBounds; before the
        // first marker render there are none and the results are unbiased.
        final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(mBounds != null ? RectangularBounds.newInstance(mBounds) : null)
                .setSessionToken(getAutocompleteSessionToken())
                .setQuery(query)
                .build();

        PlacesClient placesClient = googlePlayServicesManager.getPlacesClient(getContext());
        Task<FindAutocompletePredictionsResponse> findAutocompletePredictionsResponse = placesClient.findAutocompletePredictions(request);
        findAutocompletePredictionsResponse.addOnSuccessListener(response -> showLocationSearchResults(response.getAutocompletePredictions()));
        findAutocompletePredictionsResponse.addOnFailureListener(e -> {
            if (e instanceof ApiException) {
                mProgressBar.setVisibility(GONE);
            }
        });
    }

    /**
     * Builds the rows in this order: up to 4 favorites whose title contains the term, sorted by
     * title; then history, only when the term is empty; then predictions, capping the total at 6.
     * Example: empty term, 5 favorites, 3 history entries, and no predictions gives 4 favorites
     * and 2 history rows. The term "ams" with 1 matching favorite and 5 predictions gives 1
     * favorite and 5 predictions.
     */
    private void showLocationSearchResults(List<AutocompletePrediction> predictions) {
        final String searchTerm = mLocationEditText.getText().toString();

        // Get favorite locations from user
        final List<FavoriteLocation> favoriteLocationList = userManager.getUser().getFavoriteLocationList();

        // Get recent search from DB
        final List<FavoriteLocation> searchHistory = getSearchHistory();

        // Build list items
        List<FavoriteLocation> listItems = new ArrayList<>();
        // Always equals listItems.size(); it carries the 4- and 6-row caps across the three
        // blocks.
        int listItemCount = 0;

        // Add favorites
        if (!ListUtils.isEmpty(favoriteLocationList)) {
            int totalFavorites = favoriteLocationList.size();
            for (int i = 0; i < totalFavorites; i++) {
                FavoriteLocation fl = favoriteLocationList.get(i);
                // Only add when a limit is not reached yet and no searchterm, or when searchterm matches the favorite location
                if (listItemCount < 4 && (TextUtils.isEmpty(searchTerm) || fl.getTitle().toLowerCase().contains(searchTerm.toLowerCase()))) {
                    listItems.add(favoriteLocationList.get(i));
                    listItemCount++;
                }
            }
        }
        // Sort by name
        Collections.sort(listItems, new LocationComparator());

        // Add search history
        if (TextUtils.isEmpty(searchTerm) && !ListUtils.isEmpty(searchHistory)) {
            int totalHistory = searchHistory.size();
            // History is already newest first, so the most recent entries fill the remaining slots
            // up to 6.
            for (int i = 0; i < totalHistory && listItemCount < 6; i++) {
                listItems.add(searchHistory.get(i));
                listItemCount++;
            }
        }
        // Add suggestions when max not reached
        if (predictions != null) {
            for (AutocompletePrediction prediction : predictions) {
                // Predictions keep the order the Places API returned them in and stop once 6 rows
                // exist.
                if (listItemCount < 6) {
                    listItems.add(new FavoriteLocation(prediction));
                    listItemCount++;
                } else {
                    break;
                }
            }
        }
        // A new adapter is made on each rebuild, and listItemClicked reads rows from this latest
        // one.
        mLocationSearchAdapter = new LocationSearchAdapter(getContext(), listItems);
        mListView.setAdapter(mLocationSearchAdapter);

        // The list is shown even when it has no rows.
        mListView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    private ArrayList<FavoriteLocation> getSearchHistory() {
        // Every stored FavoriteLocation row in the default Realm counts as history, newest
        // timestamp first; the rows are copied into a plain list.
        RealmResults<FavoriteLocation> results = Realm.getDefaultInstance().where(FavoriteLocation.class).findAllSorted("timestamp", Sort.DESCENDING);
        ArrayList<FavoriteLocation> list = new ArrayList<>();

        int total = results.size();
        for (int i = 0; i < total; i++) {
            list.add(results.get(i));
        }
        return list;
    }

    private void getPlaceDetails(final String placeId, final String title) {
        // Only the id and coordinates are requested, which is why the row title is passed along to
        // name the stored entry.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG)).build();
        PlacesClient placesClient = googlePlayServicesManager.getPlacesClient(getContext());
        Task<FetchPlaceResponse> fetchPlaceResponse = placesClient.fetchPlace(request);
        fetchPlaceResponse.addOnSuccessListener(response -> {
            final Place place = response.getPlace();

            // The map is moved before the place is written to history.
            mMapLocationSearchListener.showLocationSearched(place.getLatLng());
            persistSearchHistory(place, title);
        });
        fetchPlaceResponse.addOnFailureListener(e -> {
        });
    }

    private void persistSearchHistory(final Place place, final String title) {
        // copyToRealmOrUpdate replaces a row with the same primary key instead of adding a second
        // one.
        FavoriteLocation favoriteLocation = new FavoriteLocation(place, title);

        Realm realm = Realm.getDefaultInstance();
        // Realm writes must run inside a transaction; the instance is closed afterwards because it
        // was opened only for this write.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(favoriteLocation);
        realm.commitTransaction();
        realm.close();
    }
}
