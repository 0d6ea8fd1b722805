/*
 * Callbacks the renderer uses to reach the user manager and to request availability for queued
 * region ids.
 */
package nl.solveza.socialcharging.ui.renderers;

import java.util.List;

import nl.solveza.socialcharging.managers.user.UserManager;

public interface ChargingPointClusterRendererListener
{
    public UserManager getUserManger();
    public void doAvailabilityLoad(final List<Long> ids);
}
