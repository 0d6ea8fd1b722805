// Stand-in for Google Maps' Projection: Web Mercator with 256 px tiles, for the camera and view
// size it was made with. The camera target sits in the middle of the view less its padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
    private final double mWorldSize;
    private final double[] mTarget;
    private final int mWidth;
    private final int mHeight;
    private final double mCenterX;
    private final double mCenterY;

    Projection(CameraPosition camera, int width, int height, int[] padding)
    {
        mWorldSize = 256 * Math.pow(2, camera.zoom);
        mTarget = toWorld(camera.target);
        mWidth = width;
        mHeight = height;
        mCenterX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        mCenterY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location)
    {
        double[] world = toWorld(location);
        // The shorter way round the world.
        double dx = world[0] - mTarget[0];
        dx -= mWorldSize * Math.round(dx / mWorldSize);
        return new Point((int) Math.round(mCenterX + dx), (int) Math.round(mCenterY + world[1] - mTarget[1]));
    }

    public LatLng fromScreenLocation(Point point)
    {
        double x = mTarget[0] + point.x - mCenterX;
        double y = Math.max(0, Math.min(mWorldSize, mTarget[1] + point.y - mCenterY));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorldSize))));
        return new LatLng(latitude, x / mWorldSize * 360.0 - 180.0);
    }

    /**
     * Only the bounds are filled in this stub, unlike Google Maps, whose VisibleRegion also gives
     * the four corner points of the view.
     */
    public VisibleRegion getVisibleRegion()
    {
        LatLng southwest = fromScreenLocation(new Point(0, mHeight));
        LatLng northeast = fromScreenLocation(new Point(mWidth, 0));
        if (mWidth >= mWorldSize)
        {
            // The whole world is in view from west to east.
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, Math.nextDown(180.0));
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private double[] toWorld(LatLng location)
    {
        double sinLatitude = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(location.latitude))));
        double x = (location.longitude + 180.0) / 360.0 * mWorldSize;
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * mWorldSize;
        return new double[]{x, y};
    }
}
