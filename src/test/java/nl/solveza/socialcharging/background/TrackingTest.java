/*
 * Checks the hits recorded by the app's default analytics tracker: a screen view when the
 * onboarding ready screen is set up, and an event carrying category, label and the region id as
 * value when a region is clicked in a favourite location's list. Hits are read as maps of protocol
 * parameters, the newest last: &t is the hit type, &cd the screen name, &ec, &el and &ev the
 * event's category, label and value.
 */
package nl.solveza.socialcharging.background;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.MainApplication;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingRegion;
import nl.solveza.socialcharging.ui.activities.main.LocationActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.ReadyActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TrackingTest extends AppTestCase {

    /**
     * Only the newest hit is read; an empty hit list throws IndexOutOfBoundsException.
     */
    private static Map<String, String> lastHit() {
        List<Map<String, String>> hits = MainApplication.getDefaultTracker().getHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void aShownScreenIsTracked() {
        Robolectric.buildActivity(ReadyActivity_.class).setup();

        assertEquals("screenview", lastHit().get("&t"));
        assertEquals("android/onboarding/ready", lastHit().get("&cd"));
    }

    @Test
    public void aClickOnAFavoriteLocationsRegionIsTracked() {
        login("anna@domstad.example", "laden123");
        FavoriteChargingRegion favorite = new FavoriteChargingRegion();
        favorite.title = "Werk";
        // Copied into an ArrayList so the list is mutable, unlike the one List.of returns.
        favorite.regionIdList = new ArrayList<>(List.of(101L));
        LocationActivity_ location = Robolectric.buildActivity(LocationActivity_.class,
                LocationActivity_.intent(RuntimeEnvironment.getApplication()).favoriteChargingRegion(favorite).get()).setup().get();
        ListView regions = location.findViewById(R.id.location_list_view);
        // The list fills after its region loads, so the test waits for the single row.
        waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() == 1);

        // performItemClick calls the list's item click listener for row 0, whose hit carries
        // region 101's id as text.
        regions.performItemClick(null, 0, 0);
        assertEquals("event", lastHit().get("&t"));
        assertEquals("Regions", lastHit().get("&ec"));
        assertEquals("Favorites overview", lastHit().get("&el"));
        assertEquals("101", lastHit().get("&ev"));
    }
}
