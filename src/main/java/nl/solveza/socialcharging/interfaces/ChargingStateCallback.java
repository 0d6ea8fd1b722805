/*
 * Single-method callback that receives a ResponseData on success; it defines no failure path.
 */
package nl.solveza.socialcharging.interfaces;

import nl.solveza.socialcharging.rest.dto.ResponseData;

public interface ChargingStateCallback
{
    void onSuccess(ResponseData responseData);
}
