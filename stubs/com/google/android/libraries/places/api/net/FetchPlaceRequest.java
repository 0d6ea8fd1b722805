// Stand-in for the Places SDK's FetchPlaceRequest: a place id and the fields to fetch.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FetchPlaceRequest
{
    private final String mPlaceId;
    private final List<Place.Field> mPlaceFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields)
    {
        mPlaceId = placeId;
        mPlaceFields = placeFields;
    }

    /**
     * The SDK's builder also takes a session or cancellation token; this builder only offers
     * build.
     */
    public static Builder builder(String placeId, List<Place.Field> placeFields)
    {
        return new Builder(placeId, placeFields);
    }

    public String getPlaceId()
    {
        return mPlaceId;
    }

    public List<Place.Field> getPlaceFields()
    {
        return mPlaceFields;
    }

    public static final class Builder
    {
        private final String mPlaceId;
        private final List<Place.Field> mPlaceFields;

        private Builder(String placeId, List<Place.Field> placeFields)
        {
            mPlaceId = placeId;
            mPlaceFields = placeFields;
        }

        public FetchPlaceRequest build()
        {
            return new FetchPlaceRequest(mPlaceId, mPlaceFields);
        }
    }
}
