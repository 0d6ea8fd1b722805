/*
 * Checks favourites on the server through the app's screens. The region screen's button toggles
 * region 101 as a favourite; the favourites section lists a favourite region and a favourite
 * location, opens the location's regions and deletes the location. favorites reads the titles back
 * through the REST service, and rows reads titles from a list's adapter by building each row view.
 */
package nl.solveza.socialcharging.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingRegion;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.FavoriteChargingRegionsData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.activities.main.LocationActivity_;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FavoritesTest extends DetailTestCase {

    /** The titles of the user's favourites on the server. */
    private static List<String> favorites(User user) {
        // Titles come from the server rather than the screen, so the asserts check what was
        // stored.
        Answer<FavoriteChargingRegionsData> answer = new Answer<>();
        RestClient.chargingPointService().getFavoriteChargingRegions(user.userId, answer);
        List<String> titles = new ArrayList<>();
        for (FavoriteChargingRegion favorite : answer.get().list) {
            titles.add(favorite.title);
        }
        return titles;
    }

    private static List<String> rows(ListView listView) {
        List<String> titles = new ArrayList<>();
        // A null adapter gives an empty list, so size checks can be polled before the list has
        // loaded.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            TextView title = listView.getAdapter().getView(i, null, listView).findViewById(R.id.title_text_view);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void favoriteTogglesOnTheServer() {
        User user = login("carla@amstel.example", "laden123");
        ChargingPointActivity_ activity = openRegion(101, 0);
        final TextView button = activity.findViewById(R.id.favorite_button);
        // The button's text follows the server's answer, so each state is waited for; the first
        // one shows region 101 is not yet a favourite.
        waitFor(() -> button.getText().toString().equals("Add to favourites"));

        button.performClick();
        waitFor(() -> button.getText().toString().equals("Remove from favourites"));
        // The region's title as the server stores it.
        assertEquals(List.of("Jaarbeurs P1"), favorites(user));

        button.performClick();
        waitFor(() -> button.getText().toString().equals("Add to favourites"));
        assertTrue(favorites(user).isEmpty());
    }

    @Test
    public void favoriteLocationListsItsRegionsAndIsRemoved() {
        User user = login("anna@domstad.example", "laden123");
        Answer<ResponseData> added = new Answer<>();
        // Region 202 is added directly through the service, with an empty JSON object as the body.
        RestClient.chargingPointService().addFavoriteChargingRegion(user.userId, 202, new JsonObject(), added);
        added.get();
        // The location is added as an interaction, the way the app records it, so the section
        // lists both kinds of favourite.
        interact(UserServiceHelper.getFavoriteLocationInteractionObject(user, "Station", new LatLng(52.0893, 5.1100), 500));

        MainActivity_ host = openSection(2);
        final ListView favorites = host.findViewById(R.id.locations_list_view);
        waitFor(() -> rows(favorites).size() == 2);
        // The region favourite comes first, then the location.
        assertEquals(List.of("Domstad Logistics Depot", "Station"), rows(favorites));

        // The location's regions are not cached yet: the screen loads them.
        favorites.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        LocationActivity_ location = Robolectric.buildActivity(LocationActivity_.class, opened.intent).setup().get();
        final ListView regions = location.findViewById(R.id.location_list_view);
        // The location's regions are fetched from the server, so the two rows are waited for.
        waitFor(() -> rows(regions).size() == 2);
        assertEquals(List.of("Jaarbeursplein 1, Utrecht", "Vredenburgkade 11, Utrecht"), rows(regions));

        shadowOf(location).clickMenuItem(R.id.action_delete);
        waitFor(location::isFinishing);
        // Deleting finishes the location screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        // The result is handed to the host by hand, which makes the section reload its list.
        shadowOf(host).receiveResult(opened.intent, Activity.RESULT_OK, null);
        // After the reload one row is left, and the server keeps only the region favourite.
        waitFor(() -> rows(favorites).size() == 1);
        assertEquals(List.of("Domstad Logistics Depot"), favorites(user));
    }
}
