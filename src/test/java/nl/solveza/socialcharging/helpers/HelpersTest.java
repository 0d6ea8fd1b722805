/*
 * Unit tests for the display and calculation helpers: address fallbacks in StringHelper,
 * queue-until text in DateHelper, calendar-day differences in DateUtils, and session prices in
 * SessionPriceHelper. Each test builds its models directly, with no backend or activity.
 */
package nl.solveza.socialcharging.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.TimeZone;

import io.realm.RealmList;
import nl.solveza.socialcharging.models.car.EVProvider;
import nl.solveza.socialcharging.models.charging.ChargingPoint;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The display rules of the quick view, the queue and the price row.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addressFallsBackToTheFirstChargingPoint() {
        ChargingRegion region = new ChargingRegion();
        region.setChargingPointList(new RealmList<ChargingPoint>());
        // With no region city and no charging points, the address is the empty string.
        assertEquals("", StringHelper.getAddressCity(region));

        ChargingPoint point = new ChargingPoint();
        point.setAddress("Croeselaan 1");
        point.setCity("Utrecht");
        region.getChargingPointList().add(point);
        // Without a region city, the first point's address and city are joined with ", ".
        assertEquals("Croeselaan 1, Utrecht", StringHelper.getAddressCity(region));

        region.setCity("Amersfoort");
        // Once the region has a city, that city is returned alone instead of the point's address.
        assertEquals("Amersfoort", StringHelper.getAddressCity(region));
        // A city without a postcode is not enough for the postcode variant.
        assertEquals("Croeselaan 1", StringHelper.getAddressPostalcodeCity(region));
    }

    @Test
    public void queueUntilPicksTheLargestUnit() {
        long now = DateUtils.timestampInSec();
        // Worked numbers: 119 s ahead reads "1 minute", 5400 s (an hour and a half) reads "2
        // hours", and 172700 s (100 s short of two days) reads "1 day". Each text uses a single
        // unit.
        assertEquals("1 minute", DateHelper.getAvailabilityQueueUntil(context, now + 119));
        assertEquals("2 hours", DateHelper.getAvailabilityQueueUntil(context, now + 5400));
        assertEquals("1 day", DateHelper.getAvailabilityQueueUntil(context, now + 2 * 86400 - 100));
    }

    @Test
    public void daysSinceCountCalendarDaysAcrossSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        // TimeZone.setDefault changes the zone for the whole JVM, so the old zone is restored in
        // finally for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        try {
            // Noon on 28 March 2026 (CET) and noon on 30 March 2026 (CEST).
            assertEquals(2, DateUtils.dateDiffInDays(1774864800L, 1774695600L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sessionPriceNeedsUseAndBothPrices() {
        EVProvider provider = new EVProvider();
        provider.setStartPrice(0.5);
        provider.setKwhPrice(0.3);
        // With 20 units at factor 1.0, the expected 6.0 equals 20 × 0.3, so the 0.5 start price
        // does not appear in it.
        assertEquals(6.0, SessionPriceHelper.getSessionPrice(provider, 20, 1.0), 0.0001);
        // Zero use gives 0, and so does a missing kWh price even when there is use.
        assertEquals(0.0, SessionPriceHelper.getSessionPrice(provider, 0, 1.0), 0.0001);
        provider.setKwhPrice(null);
        assertEquals(0.0, SessionPriceHelper.getSessionPrice(provider, 20, 1.0), 0.0001);
    }
}
