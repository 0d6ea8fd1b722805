package nl.solveza.socialcharging.background;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.MainApplication;
import nl.solveza.socialcharging.ui.activities.onboarding.ReadyActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackingTest extends AppTestCase {

    @Test
    public void aShownScreenIsTracked() {
        Robolectric.buildActivity(ReadyActivity_.class).setup();

        List<Map<String, String>> hits = MainApplication.getDefaultTracker().getHits();
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
        assertEquals("android/onboarding/ready", hits.get(hits.size() - 1).get("&cd"));
    }
}
