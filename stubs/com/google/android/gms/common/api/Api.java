// Stand-in for Google Play services' Api: a named API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api
{
    private final String mName;

    public Api(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
