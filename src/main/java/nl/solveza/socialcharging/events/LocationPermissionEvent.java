/*
 * Carries no data; receivers react only to its type being posted.
 */
package nl.solveza.socialcharging.events;

public class LocationPermissionEvent {
}
