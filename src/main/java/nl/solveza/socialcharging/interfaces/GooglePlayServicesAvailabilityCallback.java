/*
 * Callback for the three outcomes of a Play Services availability check: available, not available,
 * or a user-resolvable error given by its code.
 */
package nl.solveza.socialcharging.interfaces;

public interface GooglePlayServicesAvailabilityCallback<T>
{
    void onGooglePlayServicesAvailable();

    void onGooglePlayServicesNotAvailable();

    void onGooglePlayServicesUserResolvableError(int errorCode);
}
