// Stand-in for the Places SDK's FindAutocompletePredictionsRequest. Nothing is billed here, so the
// session token is not kept.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest
{
    private final String mQuery;
    private final RectangularBounds mLocationBias;

    private FindAutocompletePredictionsRequest(Builder builder)
    {
        mQuery = builder.mQuery;
        mLocationBias = builder.mLocationBias;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public String getQuery()
    {
        return mQuery;
    }

    public RectangularBounds getLocationBias()
    {
        return mLocationBias;
    }

    public static final class Builder
    {
        private String mQuery;
        private RectangularBounds mLocationBias;

        public Builder setQuery(String query)
        {
            mQuery = query;
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias)
        {
            mLocationBias = locationBias;
            return this;
        }

        /**
         * The token is ignored in this stub, unlike the Places SDK, whose builder stores it on the
         * request so that getSessionToken returns it.
         */
        public Builder setSessionToken(AutocompleteSessionToken sessionToken)
        {
            return this;
        }

        public FindAutocompletePredictionsRequest build()
        {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
