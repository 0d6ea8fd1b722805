/*
 * Callback for a finished save; it carries no data and has no failure method.
 */
package nl.solveza.socialcharging.interfaces;

public interface SaveCallback
{
    void onSuccess();
}
