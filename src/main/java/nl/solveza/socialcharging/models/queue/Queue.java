/*
 * Works out the current user's queue state, 1-based queue position and place label from a charging
 * point's availability data. The static fromAvailability first scans the availability's queue list
 * for the user, falls back to its outlets' charging sessions only when the user is not queued, and
 * packs the outcome into a Queue. Its fields are set only by the constructor and read through the
 * getters.
 */
package nl.solveza.socialcharging.models.queue;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.enums.QueueState;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityOutlet;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;
import nl.solveza.socialcharging.models.availability.AvailabilityUserSession;

/**
 * Holds information on the anonymous queue-model.
 */
public class Queue {

    private QueueState mQueueState;
    private int mUserPlaceInQueue;
    private String mUserPlaceLabel;

    public Queue(QueueState mQueueState, int mUserPlaceInQueue, String mUserPlaceLabel) {
        this.mQueueState = mQueueState;
        this.mUserPlaceInQueue = mUserPlaceInQueue;
        this.mUserPlaceLabel = mUserPlaceLabel;
    }

    public QueueState getQueueState() {
        return mQueueState;
    }

    public int getUserPlaceInQueue() {
        return mUserPlaceInQueue;
    }

    public String getUserPlaceLabel() {
        return mUserPlaceLabel;
    }

    /**
     * Method used to parse the queue model from the charging point availability data.
     * @param userId        The id of the user whose place in the queue is looked up.
     * @param availability  The {@link Availability}  object on which the queue data is based.
     * @return              A newly initialized {@link Queue} object with data based on availability.
     */
    public static Queue fromAvailability(long userId, Availability availability) {
        // Defaults kept when availability is null: DISABLED state, place -1 and no label.
        QueueState queueState = QueueState.DISABLED;
        String userPlaceLabel = null;
        int userPlaceInQueue = -1;

        if (availability != null) {
            // With no free points the state starts as NONE; otherwise it stays DISABLED unless the
            // user turns out to be queued or charging.
            if (availability.getAvailable() == 0)
                queueState = QueueState.NONE;

            boolean userWasFound = false;
            String userStatus = "";

            // Takes the first queue entry whose user id matches and turns its index into a 1-based
            // place, so an entry at index 2 gives place 3.
            if (!ListUtils.isEmpty(availability.getQueueList()))
                for(int i = 0; i < availability.getQueueList().size(); i++) {
                    AvailabilityQueue queue = availability.getQueueList().get(i);
                    if (userId == queue.getUserId()) {
                        userWasFound = true;
                        userStatus = queue.getStatus();
                        userPlaceInQueue = i + 1;
                        userPlaceLabel = queue.getLabel();
                        break;
                    }
                }

            boolean userIsCharging = false;

            // Outlets are searched only when the user is not queued, for a session whose user id
            // matches.
            if (!userWasFound && !ListUtils.isEmpty(availability.getOutletList()))
                for(int i = 0; i < availability.getOutletList().size(); i++) {
                    AvailabilityOutlet outlet = availability.getOutletList().get(i);
                    AvailabilityUserSession session = outlet.getAvailabilityUserSession();
                    if (session != null) {
                        if (userId == session.getAvailabilityUser().getUserId()) {
                            userIsCharging = true;
                            break;
                        }
                    }
                }

            // Status is compared ignoring case; a queued user whose status is neither waiting nor
            // appointed keeps the NONE or DISABLED state set above, even if also charging.
            if (userWasFound) {
                if (userStatus.equalsIgnoreCase("waiting"))
                    queueState = QueueState.WAITING;
                else if (userStatus.equalsIgnoreCase("appointed"))
                    queueState = QueueState.APPOINTED;
            } else {
                if (userIsCharging)
                    queueState = QueueState.CHARGING;
            }
        }

        return new Queue(queueState, userPlaceInQueue, userPlaceLabel);
    }

}
