// Stand-in for the Places SDK's Places. There are no Google servers here: the client answers from
// the place list places.json beside this file (read from the class path). Autocomplete matches
// every word of the query, ignoring case, against "name, address"; places inside the location
// bias come first, then by distance from its centre; at most 5. fetchPlace looks up the id.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places
{
    private static final int MAX_PREDICTIONS = 5;
    private static final int STATUS_ERROR = 13;

    private static String sApiKey;
    private static List<Place> sPlaces;

    private Places()
    {
    }

    /**
     * Unlike the SDK, which uses the context to set up its network client, this stub ignores the
     * context and only records the key. Calling it again replaces the key.
     */
    public static synchronized void initialize(Context context, String apiKey)
    {
        if (apiKey == null || apiKey.isEmpty())
        {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        sApiKey = apiKey;
    }

    public static synchronized boolean isInitialized()
    {
        return sApiKey != null;
    }

    /**
     * The context is ignored here too. The place list is read once, on the first call, and every
     * client made later shares that same list.
     */
    public static synchronized PlacesClient createClient(Context context)
    {
        if (!isInitialized())
        {
            throw new IllegalStateException("Places must be initialized first.");
        }
        if (sPlaces == null)
        {
            sPlaces = loadPlaces();
        }
        return new Client(sPlaces);
    }

    private static List<Place> loadPlaces()
    {
        try (InputStream in = Places.class.getResourceAsStream("places.json"))
        {
            if (in == null)
            {
                throw new IllegalStateException("places.json is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; )
            {
                bytes.write(buffer, 0, read);
            }
            JSONArray array = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject place = array.getJSONObject(i);
                places.add(new Place(place.getString("id"), place.getString("name"), place.getString("address"),
                        new LatLng(place.getDouble("lat"), place.getDouble("lng"))));
            }
            return places;
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException("places.json can't be read", e);
        }
    }

    private static final class Client implements PlacesClient
    {
        private final List<Place> mPlaces;

        Client(List<Place> places)
        {
            mPlaces = places;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request)
        {
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            List<Place> matches = new ArrayList<>();
            for (Place place : mPlaces)
            {
                String text = fullText(place).toLowerCase(Locale.ROOT);
                boolean all = !query.isEmpty();
                for (String word : query.toLowerCase(Locale.ROOT).split("\\s+"))
                {
                    all &= text.contains(word);
                }
                if (all)
                {
                    matches.add(place);
                }
            }
            if (request.getLocationBias() != null)
            {
                LatLngBounds bounds = new LatLngBounds(request.getLocationBias().getSouthwest(), request.getLocationBias().getNortheast());
                LatLng center = bounds.getCenter();
                matches.sort(Comparator.comparing((Place place) -> !bounds.contains(place.getLatLng())).thenComparing(place -> distance(center, place.getLatLng())));
            }
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Place place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size())))
            {
                predictions.add(new AutocompletePrediction(place.getId(), fullText(place), query));
            }
            // The task is already complete when it is returned. The SDK's task completes only
            // after its network call.
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request)
        {
            for (Place place : mPlaces)
            {
                if (place.getId().equals(request.getPlaceId()))
                {
                    List<Place.Field> fields = request.getPlaceFields();
                    return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(fields.contains(Place.Field.ID) ? place.getId() : null,
                            fields.contains(Place.Field.NAME) ? place.getName() : null, fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                            fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null)));
                }
            }
            return Tasks.forException(new ApiException(STATUS_ERROR, "NOT_FOUND: no place with id " + request.getPlaceId()));
        }

        private static String fullText(Place place)
        {
            return place.getName() + ", " + place.getAddress();
        }

        private static float distance(LatLng from, LatLng to)
        {
            float[] result = new float[1];
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
            return result[0];
        }
    }
}
