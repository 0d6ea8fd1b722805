// Stand-in for Google Maps' SupportMapFragment: an androidx Fragment showing a plain view that
// hands a GoogleMap stand-in to getMapAsync callbacks on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment
{
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();

    public static SupportMapFragment newInstance()
    {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xffe8e4d8);
        mMap = new GoogleMap(view);
        deliverMap();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * No thread check here, unlike Google Maps, which throws when getMapAsync is called off the
     * main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback)
    {
        mCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap()
    {
        if (mMap == null || mCallbacks.isEmpty())
        {
            return;
        }
        GoogleMap map = mMap;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mCallbacks);
        mCallbacks.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback callback : callbacks)
            {
                callback.onMapReady(map);
            }
        });
    }
}
