/*
 * Tests how a user's queue state follows from a region's availability, and how the queue and
 * outlet adapters turn availability into list rows. Server state is changed on the test backend
 * through check-ins, check-outs and queue joins. Availability is then fetched again and passed to
 * Queue.fromAvailability or to an adapter. Adapter rows are built directly against a plain
 * FrameLayout parent, without any activity.
 */
package nl.solveza.socialcharging.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.OutletAdapter;
import nl.solveza.socialcharging.adapters.QueueAdapter;
import nl.solveza.socialcharging.enums.QueueState;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityStatus;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.queue.Queue;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AvailabilityData;
import nl.solveza.socialcharging.rest.dto.ChargingRegionsData;
import nl.solveza.socialcharging.rest.dto.ResponseData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class QueueAndOutletRulesTest extends DetailTestCase {

    /**
     * Asks the test backend for the availability of one region and returns the first entry of the
     * answered list.
     */
    private static Availability availability(long regionId) {
        Answer<AvailabilityData> answer = new Answer<>();
        RestClient.chargingPointService().getAvailability(String.valueOf(regionId), answer);
        return answer.get().list.get(0);
    }

    /**
     * Casts the row item to AvailabilityStatus, so the tests call it only on outlet rows and never
     * on the summary row.
     */
    private static String status(OutletAdapter adapter, int position) {
        return ((AvailabilityStatus) adapter.getItem(position)).getStatus();
    }

    @Test
    public void queueStateFollowsTheAvailability() {
        User bram = login("bram@domstad.example", "laden123");
        User anna = login("anna@domstad.example", "laden123");
        // With no availability at all, the queue is disabled.
        assertEquals(QueueState.DISABLED, Queue.fromAvailability(anna.userId, null).getQueueState());
        // A free outlet leaves nothing to queue for.
        assertEquals(QueueState.DISABLED, Queue.fromAvailability(anna.userId, availability(202)).getQueueState());

        interact(UserServiceHelper.getCheckinInteractionObject(bram, 202, 0));
        // Once another user takes the outlet, a user outside the queue gets NONE and the user who
        // checked in gets CHARGING. Both states come from the same availability, computed per user
        // id.
        assertEquals(QueueState.NONE, Queue.fromAvailability(anna.userId, availability(202)).getQueueState());
        assertEquals(QueueState.CHARGING, Queue.fromAvailability(bram.userId, availability(202)).getQueueState());

        Answer<ResponseData> join = new Answer<>();
        RestClient.chargingPointService().corporateQueueAddUser(anna.userId, 202, 0, join);
        // The join's answer is read before the availability is fetched again.
        join.get();
        Queue waiting = Queue.fromAvailability(anna.userId, availability(202));
        assertEquals(QueueState.WAITING, waiting.getQueueState());
        // With a single waiting user, the place in the queue is 1.
        assertEquals(1, waiting.getUserPlaceInQueue());

        // Bram leaving appoints the outlet to Anna.
        interact(UserServiceHelper.getCheckoutInteractionObject(bram, 202));
        Queue appointed = Queue.fromAvailability(anna.userId, availability(202));
        // After the check-out, the waiting user is APPOINTED, and the appointment carries the
        // place label "D1".
        assertEquals(QueueState.APPOINTED, appointed.getQueueState());
        assertEquals("D1", appointed.getUserPlaceLabel());
    }

    /**
     * The second getView passes the first row as convertView, so the adapter must reset what it
     * filled before. The status text must go back to empty, and the action button must lose its
     * listener.
     */
    @Test
    public void aQueueRowWithoutAUserKeepsNothingOfTheRecycledRow() {
        User anna = login("anna@domstad.example", "laden123");
        User bram = login("bram@domstad.example", "laden123");
        interact(UserServiceHelper.getCheckinInteractionObject(bram, 202, 0));
        Answer<ResponseData> join = new Answer<>();
        RestClient.chargingPointService().corporateQueueAddUser(anna.userId, 202, 0, join);
        join.get();

        // Bram, charging, sees Anna's row with a chat button.
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        // Row 0 is the waiting user's entry, built fresh with no convertView.
        View row = new QueueAdapter(context, null, availability(202)).getView(0, null, parent);
        assertTrue(row.findViewById(R.id.action_button).hasOnClickListeners());

        // Gson builds an availability whose only queue entry has a status but no user.
        Availability userless = new Gson().fromJson("{\"queue\":[{\"status\":\"waiting\"}]}", Availability.class);
        new QueueAdapter(context, null, userless).getView(0, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        assertFalse(row.findViewById(R.id.action_button).hasOnClickListeners());
    }

    @Test
    public void outletRowsDependOnTheRegionKindAndTheSummary() {
        Context context = RuntimeEnvironment.getApplication();
        interact(UserServiceHelper.getCheckinInteractionObject(login("bram@domstad.example", "laden123"), 201, 0));
        Answer<ChargingRegionsData> regions = new Answer<>();
        RestClient.chargingPointService().getRegionDetails("201,110", regions);
        // The test takes the two regions in the order the ids were asked for: 201 first, then 110.
        ChargingRegion office = regions.get().list.get(0);
        ChargingRegion amersfoort = regions.get().list.get(1);

        // With the summary row, the free corporate outlets are counted in it instead of listed.
        OutletAdapter summary = new OutletAdapter(context, null, office, availability(201), true, true);
        // Worked case: 3 outlets with 1 occupied give the summary row (view type 1) plus the
        // occupied outlet, which makes 2 rows.
        assertEquals(2, summary.getCount());
        assertEquals(1, summary.getItemViewType(0));
        assertEquals("occupied", status(summary, 1));

        // Without it, the free outlets come first.
        OutletAdapter outlets = new OutletAdapter(context, null, office, availability(201), true, false);
        // Without the summary flag, all 3 outlets are listed, with both free ones before the
        // occupied one at position 2.
        assertEquals(3, outlets.getCount());
        assertEquals("available", status(outlets, 0));
        assertEquals("occupied", status(outlets, 2));

        // Outlets without a live status are all listed as unknown.
        OutletAdapter unknown = new OutletAdapter(context, null, amersfoort, availability(110), false, false);
        assertEquals(2, unknown.getCount());
        assertEquals("unkown", status(unknown, 1));

        // A null availability gives no rows, even with both flags set.
        assertEquals(0, new OutletAdapter(context, null, office, null, true, true).getCount());
    }
}
