// Stand-in for the Places SDK's AutocompletePrediction: a place id and its full text, with the
// part that matched the query styled by getFullText.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction
{
    private final String mPlaceId;
    private final String mFullText;
    private final String mQuery;

    public AutocompletePrediction(String placeId, String fullText, String query)
    {
        mPlaceId = placeId;
        mFullText = fullText;
        mQuery = query;
    }

    public String getPlaceId()
    {
        return mPlaceId;
    }

    public SpannableString getFullText(CharacterStyle matchStyle)
    {
        SpannableString text = new SpannableString(mFullText);
        int start = mFullText.toLowerCase(Locale.ROOT).indexOf(mQuery.toLowerCase(Locale.ROOT));
        if (matchStyle != null && start >= 0 && !mQuery.isEmpty())
        {
            text.setSpan(CharacterStyle.wrap(matchStyle), start, start + mQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
