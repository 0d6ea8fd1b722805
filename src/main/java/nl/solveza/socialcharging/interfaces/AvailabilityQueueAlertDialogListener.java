/*
 * Callback for a duration picked in the availability queue dialog, given in seconds.
 */
package nl.solveza.socialcharging.interfaces;

public interface AvailabilityQueueAlertDialogListener
{
    void durationItemClicked(int durationInSeconds);
}
