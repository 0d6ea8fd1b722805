/*
 * A plain set of queue states with no data or behaviour of its own.
 */
package nl.solveza.socialcharging.enums;

public enum QueueState {
    NONE,
    WAITING,
    APPOINTED,
    CHARGING,
    DISABLED
}
