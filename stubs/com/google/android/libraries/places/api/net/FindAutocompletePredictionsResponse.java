// Stand-in for the Places SDK's FindAutocompletePredictionsResponse.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public final class FindAutocompletePredictionsResponse
{
    private final List<AutocompletePrediction> mPredictions;

    private FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions)
    {
        mPredictions = predictions;
    }

    public static FindAutocompletePredictionsResponse newInstance(List<AutocompletePrediction> predictions)
    {
        return new FindAutocompletePredictionsResponse(predictions);
    }

    public List<AutocompletePrediction> getAutocompletePredictions()
    {
        return mPredictions;
    }
}
