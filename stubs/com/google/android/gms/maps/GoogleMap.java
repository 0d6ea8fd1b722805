// Stand-in for Google Maps' GoogleMap. Nothing is drawn: the map keeps its camera, padding,
// markers, polylines and listeners, tells the camera-change listener after each camera move and
// fires onMapLoaded once its view is attached. Tests click through clickMarker and clickMap.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener
    {
        void onCameraMove();
    }

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final int[] mPadding = new int[4];
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mCameraChangePending;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnCameraChangeListener mCameraChangeListener;

    GoogleMap(View view)
    {
        mView = view;
    }

    public UiSettings getUiSettings()
    {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition()
    {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update)
    {
        mCamera = new CameraPosition(update.position.target, Math.max(2f, Math.min(21f, update.position.zoom)));
        // Like the real map, the listener hears of the camera once it has settled, on the main thread.
        if (!mCameraChangePending)
        {
            mCameraChangePending = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                mCameraChangePending = false;
                if (mCameraChangeListener != null)
                {
                    mCameraChangeListener.onCameraChange(mCamera);
                }
            });
        }
    }

    // Nothing is drawn, so an animation ends at once.
    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public Projection getProjection()
    {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width == 0 || height == 0)
        {
            // Not laid out yet: the map would fill the screen.
            DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(mCamera, width, height, mPadding);
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        if (enabled && mView.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mView.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    // Fires once the map's view is attached and laid out, unless replaced before.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        mMapLoadedCallback = callback;
        if (callback != null)
        {
            mView.post(() -> {
                if (mMapLoadedCallback == callback)
                {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        mMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        mCameraChangeListener = listener;
    }

    // Test hooks: the markers and polylines on the map, and taps on a marker or the map.

    public List<Marker> getMarkers()
    {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines()
    {
        return new ArrayList<>(mPolylines);
    }

    // A click the listener doesn't consume centres the camera on the marker, as the real map does.
    public boolean clickMarker(Marker marker)
    {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
        {
            return true;
        }
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
        return false;
    }

    public void clickMap(LatLng latLng)
    {
        if (mMapClickListener != null)
        {
            mMapClickListener.onMapClick(latLng);
        }
    }
}
