// Stand-in for Google Maps' BitmapDescriptor: a marker image, as a drawable resource id or a
// bitmap. It needs no map, so it can be made and cached anywhere.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap)
    {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    public int getResourceId()
    {
        return mResourceId;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }
}
