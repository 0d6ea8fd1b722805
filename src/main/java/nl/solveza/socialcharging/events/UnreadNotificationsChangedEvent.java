/*
 * Empty marker class whose type alone carries the event's meaning.
 */
package nl.solveza.socialcharging.events;

public class UnreadNotificationsChangedEvent {
}
