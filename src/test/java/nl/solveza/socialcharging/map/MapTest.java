/*
 * Tests the map screen against the seeded backend. It covers which region markers show and with
 * which icons at various zooms, the quick view a marker opens, drive time and navigation, place
 * search, favourites, the location and own-charging-point buttons, the smart-charging prompt, and
 * checking in and out. Loading markers and icons, routes and REST calls all finish asynchronously,
 * so nearly every check polls with waitFor. Two private helpers turn callback APIs into an
 * AtomicReference that is set once, with either the answer or the error.
 */
package nl.solveza.socialcharging.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.atomic.AtomicReference;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapTest extends MapTestCase {

    /**
     * markerAt matches these positions by exact LatLng equality, so they must equal the backend's
     * seeded marker positions to the last digit.
     */
    private static final LatLng DOMSTAD_HQ = new LatLng(52.079, 5.087);
    private static final LatLng AMSTEL_OFFICE = new LatLng(52.338, 4.873);

    @Test
    public void chargingPointsOfTheUsersGroupsShowWithTheirIcons() {
        openMap("anna@domstad.example");
        zoomTo(JAARBEURS, 16);
        waitForIcon(JAARBEURS, R.drawable.mkr_available);
        // The corporate marker of the user's company gets the group's icon through Picasso.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(DOMSTAD_HQ, 16));
        // The company's icon arrives as a downloaded bitmap rather than a drawable resource, so
        // the test waits for getBitmap instead of a resource id.
        waitFor(() -> markerAt(DOMSTAD_HQ) != null && markerAt(DOMSTAD_HQ).getIcon().getBitmap() != null);
        // Another company's region stays off the map.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AMSTEL_OFFICE, 16));
        // With only another company's region in view, every marker must disappear.
        waitFor(() -> map.getMarkers().isEmpty());
    }

    @Test
    public void zoomedInMarkersShowTheAvailability() {
        openMap("anna@domstad.example");
        // Both outlets are occupied: the marker turns from unknown to occupied once loaded.
        zoomTo(PIET_HEINKADE, 16);
        waitForIcon(PIET_HEINKADE, R.drawable.mkr_occupied);
    }

    @Test
    public void tappingAMarkerOpensTheQuickViewUntilTheMapIsTapped() {
        openMap("anna@domstad.example");
        // zoomTo returns the region's own marker once it shows a status icon, so the click lands
        // on a region and not on a cluster badge.
        map.clickMarker(zoomTo(JAARBEURS, 16));
        View quickView = mapView(R.id.map_charging_point_view);
        assertEquals(View.VISIBLE, quickView.getVisibility());
        TextView address = mapView(R.id.address_text);
        assertTrue(address.getText().toString().contains("Jaarbeursplein 1"));
        ListView outlets = mapView(R.id.outlet_list_view);
        // The outlet list fills asynchronously, and this region has two outlets.
        waitFor(() -> outlets.getAdapter() != null && outlets.getAdapter().getCount() == 2);

        // A tap on the map closes the quick view, even at the marker's own position.
        map.clickMap(JAARBEURS);
        assertEquals(View.GONE, quickView.getVisibility());

        // A corporate region shows its company and its queue instead of the outlets.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(DOMSTAD_HQ, 16));
        waitFor(() -> markerAt(DOMSTAD_HQ) != null);
        map.clickMarker(markerAt(DOMSTAD_HQ));
        assertEquals(View.VISIBLE, mapView(R.id.corporate_region_header_view).getVisibility());
        // A corporate region hides the outlet list that the Jaarbeurs region showed in the same
        // view.
        assertEquals(View.GONE, outlets.getVisibility());
    }

    @Test
    public void quickViewShowsDriveTimeRouteAndNavigates() {
        // The device location is set before the map opens, so the screen can compute a route from
        // it.
        locateDeviceAt(new LatLng(52.0907, 5.1214));
        openMap("anna@domstad.example");
        map.clickMarker(zoomTo(JAARBEURS, 16));
        TextView driveTime = mapView(R.id.drive_time_text);
        // The drive time text ends in "min" only once the route answer is in, and that route is
        // drawn as a single polyline.
        waitFor(() -> driveTime.getText().toString().endsWith("min"));
        assertEquals(1, map.getPolylines().size());

        mapView(R.id.drive_time_container).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The geo URI starts with the charging point's coordinates: 52.0893 and 5.1100 printed as
        // 5.11.
        assertTrue(navigation.getData().toString().startsWith("geo:52.0893,5.11"));
    }

    @Test
    public void searchingAPlaceMovesTheCameraThere() {
        openMap("anna@domstad.example");
        mapView(R.id.location_search_button).performClick();
        EditText query = mapView(R.id.location_edit_text);
        // Typing the query starts the place search, and for this query the seeded answer holds one
        // result.
        query.setText("Domplein");
        ListView results = mapView(R.id.list_view);
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        waitFor(() -> map.getCameraPosition().target.equals(new LatLng(52.0907, 5.1214)));
        // Besides centring on the result, the camera zooms to exactly 15 and the search panel
        // closes.
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, mapView(R.id.map_location_search_view).getVisibility());
    }

    @Test
    public void savedFavouriteLocationGetsItsMarker() {
        openMap("anna@domstad.example");
        zoomTo(JAARBEURS, 16);
        mapView(R.id.favorite_button).performClick();
        // The first time a hint explains the feature.
        ShadowDialog.getLatestDialog().dismiss();
        TextView subTitle = mapView(R.id.sub_title_text);
        // The add button is used only after the subtitle has received its text.
        waitFor(() -> subTitle.getText().length() > 0);
        mapView(R.id.add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.address_text)).setText("Werk");
        dialog.findViewById(R.id.positive_button).performClick();
        // A marker with the favourite icon appears only after the save has gone through.
        waitFor(() -> map.getMarkers().stream().anyMatch(marker -> marker.getIcon().getResourceId() == R.drawable.mrkr_favloc));
        // Saving also closes the add-favourite panel.
        assertEquals(View.GONE, mapView(R.id.map_add_favorite_view).getVisibility());
    }

    @Test
    public void myLocationAndMyChargingPointButtons() {
        LatLng home = new LatLng(52.3579, 4.8817);
        locateDeviceAt(home);
        login("anna@domstad.example", "laden123");
        // The check-in at region 106 happens before the map opens, so the charging point button
        // has a point to show.
        checkin(106);
        openMap("anna@domstad.example");
        // With permission and a location, the map starts centred on the device.
        waitFor(() -> map.getCameraPosition().target.equals(home));
        // The camera is moved away first, so that returning to the device location proves the
        // button works.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(JAARBEURS, 12));
        mapView(R.id.user_location_button).performClick();
        waitFor(() -> map.getCameraPosition().target.equals(home));

        waitFor(() -> mapView(R.id.charging_point_button).getVisibility() == View.VISIBLE);
        mapView(R.id.charging_point_button).performClick();
        // The button opens the quick view for the region checked into, whose address lies in
        // Amsterdam.
        waitFor(() -> ((TextView) mapView(R.id.address_text)).getText().toString().contains("Amsterdam"));
        assertEquals(View.VISIBLE, mapView(R.id.map_charging_point_view).getVisibility());
    }

    @Test
    public void smartChargingPromptIsAnsweredThroughItsDialogs() {
        User anna = login("anna@domstad.example", "laden123");
        AtomicReference<Object> tracked = new AtomicReference<>();
        // Reports a geofence state for region 101 at the Jaarbeurs coordinates straight through
        // the REST service. It does this before the map opens and waits for the answer, success or
        // error.
        RestClient.chargingPointService().trackGeofenceStates(anna.userId, 52.0893, 5.11, "{\"101\":1}", callback(tracked));
        waitFor(() -> tracked.get() != null);
        openMap("anna@domstad.example");

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_container) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.button_container)).getChildAt(1).performClick();
        // The follow-up dialogs appear only after region 101 is loaded in the charging points
        // manager.
        waitFor(() -> ChargingPointsManager_.getInstance_(activity).getChargingRegion(101) != null);
        // Three dialogs in turn, each confirmed with its positive button. The test waits for a
        // different dialog instance before pressing the next one.
        for (int dialog = 0; dialog < 3; dialog++) {
            // Battery level, time and the confirmation keep their proposed answers.
            Dialog shown = ShadowDialog.getLatestDialog();
            shown.findViewById(R.id.positive_button).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        }
        // The answers are sent while a progress dialog shows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        AtomicReference<Object> latest = new AtomicReference<>();
        RestClient.chargingPointService().getLatestSmartUserInfo(anna.userId, callback(latest));
        waitFor(() -> latest.get() != null);
        // The test expects this endpoint to answer 404 once the answers are sent. The cast holds
        // only if the failure branch of callback ran.
        assertEquals(404, ((RetrofitError) latest.get()).getResponse().getStatus());
    }

    @Test
    public void checkInAndOutFromTheQuickView() {
        openMap("anna@domstad.example");
        map.clickMarker(zoomTo(JAARBEURS, 16));
        ListView outlets = mapView(R.id.outlet_list_view);
        waitFor(() -> outlets.getAdapter() != null);
        // getView builds row 0 from the adapter. Its action button starts the check-in, which is
        // then confirmed and given the two-hour option.
        outlets.getAdapter().getView(0, null, outlets).findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.two_hours_button).performClick();
        UserManager_ users = UserManager_.getInstance_(RuntimeEnvironment.getApplication());
        // Region 101 is the one behind the Jaarbeurs marker.
        waitFor(() -> users.userIsChargingHere(101));

        // Opened again, the quick view offers the check-out on the user's own outlet.
        map.clickMarker(markerAt(JAARBEURS));
        // A checked-in outlet's button shows the btn_uitchecken drawable. The test polls because
        // the list refreshes after the marker is clicked again.
        waitFor(() -> shadowOf(((ImageView) outlets.getAdapter().getView(0, null, outlets).findViewById(R.id.action_button)).getDrawable())
                .getCreatedFromResId() == R.drawable.btn_uitchecken);
        outlets.getAdapter().getView(0, null, outlets).findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(() -> !users.userIsCharging());
    }

    @Test
    public void markersClusterUntilZoomedInPastTheThreshold() {
        openMap("anna@domstad.example");
        // The map starts over the whole country: the 13 regions gather in a few numbered badges.
        assertTrue(map.getMarkers().size() < 13);
        assertEquals(View.GONE, mapView(R.id.favorite_button).getVisibility());
        // The threshold lies between 14.5 and 14.6. At 14.6 the region markers show with status
        // icons and the favourite button is visible.
        zoomTo(JAARBEURS, 14.6f);
        assertEquals(View.VISIBLE, mapView(R.id.favorite_button).getVisibility());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(JAARBEURS, 14.5f));
        // At 14.5 every marker is a cluster badge, which has resource id 0, and the favourite
        // button hides again.
        waitFor(() -> map.getMarkers().stream().allMatch(marker -> marker.getIcon().getResourceId() == 0));
        assertEquals(View.GONE, mapView(R.id.favorite_button).getVisibility());
    }

    @Test
    public void markerStatesFollowTheOutletsAndTheUsersCharging() {
        LatLng centraal = new LatLng(52.3785, 4.9);
        LatLng hilversum = new LatLng(52.226, 5.181);
        login("bram@domstad.example", "laden123");
        // A second seeded user checks in at region 111, then the first user opens the map and sees
        // it.
        checkin(111);
        openMap("anna@domstad.example");
        zoomTo(centraal, 16);
        // The marker for Centraal shows the broken status.
        waitForIcon(centraal, R.drawable.mkr_broken);
        // A colleague charging at the only outlet shows on the marker with an avatar.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(hilversum, 16));
        // At the Hilversum region the status icon is replaced by a bitmap, the colleague's avatar.
        waitFor(() -> markerAt(hilversum) != null && markerAt(hilversum).getIcon().getBitmap() != null);
    }

    /** Checks the logged-in user in through the app's manager, as the quick view does. */
    private void checkin(long regionId) {
        // Holds either the response data or the error, so the wait ends on either outcome. Callers
        // don't check which one it was.
        AtomicReference<Object> done = new AtomicReference<>();
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).checkin(regionId, 3600, new LoadCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                done.set(data);
            }

            @Override
            public void onFailure(RetrofitError error) {
                done.set(error);
            }
        });
        waitFor(() -> done.get() != null);
    }

    private static <T> Callback<T> callback(AtomicReference<Object> answer) {
        return new Callback<T>() {
            @Override
            public void success(T data, Response response) {
                answer.set(response);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        };
    }
}
