package nl.solveza.socialcharging.models.monitoring;

/**
 * Monitoring, Geofence status
 */
public enum GeofenceStatus {

    /**
     * Kept as spelled; renaming it changes the value name() returns.
     */
    UNKOWN,
    ENTER,
    EXIT

}
