/*
 * Carries one token string, fixed when the event is created.
 */
package nl.solveza.socialcharging.events;

public class GCMTokenEvent {
    private String mToken;

    public GCMTokenEvent(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
