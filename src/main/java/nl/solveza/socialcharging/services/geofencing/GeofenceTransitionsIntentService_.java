/*
 * Concrete subclass of GeofenceTransitionsIntentService whose static intent(Context) returns a
 * ServiceIntentBuilder aimed at this subclass, so callers build and start the service through it.
 */
package nl.solveza.socialcharging.services.geofencing;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class GeofenceTransitionsIntentService_
    extends GeofenceTransitionsIntentService
{


    public GeofenceTransitionsIntentService_() {
        super();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, GeofenceTransitionsIntentService_.class);
        }

    }

}
