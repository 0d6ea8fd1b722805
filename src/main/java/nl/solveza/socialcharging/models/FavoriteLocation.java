/*
 * Stores a saved place as a Realm record keyed by its Places id. It is built either from a fetched
 * Place, which brings coordinates and a creation time, or from an autocomplete prediction, which
 * brings only the id and a plain-text title. Gson fills regionId from the charging_region_id key,
 * because neither constructor sets it.
 */
package nl.solveza.socialcharging.models;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

public class FavoriteLocation extends RealmObject implements Serializable
{
    /**
     * Realm keeps one row per placeId, so a second save of the same place has to update the
     * existing row rather than add a new one.
     */
    @PrimaryKey
    private String placeId;

    @SerializedName("charging_region_id")
    private long regionId;

    private String title;
    private double latitude;
    private double longitude;
    private long timestamp;

    public FavoriteLocation()
    {

    }

    /**
     * place.getLatLng() must be non-null, or this constructor throws a NullPointerException.
     */
    public FavoriteLocation(Place place, String title)
    {
        this.placeId = place.getId();
        this.title = title;
        this.latitude = place.getLatLng().latitude;
        this.longitude = place.getLatLng().longitude;

        // The creation time is stored in milliseconds since the epoch.
        this.timestamp = new Date().getTime();
    }

    public FavoriteLocation(AutocompletePrediction prediction)
    {
        // latitude, longitude, timestamp and regionId stay 0 here, so a prediction-built record
        // has no real position until it is replaced.
        this.placeId = prediction.getPlaceId();
        // toString() drops the styling.
        this.title = prediction.getFullText(new StyleSpan(Typeface.NORMAL)).toString();
    }

    /**
     * Getters
     */

    public String getPlaceId()
    {
        return placeId;
    }

    public long getRegionId()
    {
        return regionId;
    }

    public String getTitle()
    {
        return title;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
