/*
 * Listener for the buttons of an outlet list item; only private chat carries data, the
 * AvailabilityUser to chat with.
 */
package nl.solveza.socialcharging.interfaces;

import nl.solveza.socialcharging.models.availability.AvailabilityUser;

public interface OutletListItemListener
{
    void checkinButtonClicked();

    void checkoutButtonClicked();

    void chatButtonClicked();

    void chatPrivateButtonClicked(AvailabilityUser user);
}
