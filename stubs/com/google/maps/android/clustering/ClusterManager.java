// Stand-in for the Google Maps Android utility library's ClusterManager (0.4-era API: it is the
// map's camera-change and marker-click listener). cluster() groups the items on a grid of about
// 100 screen pixels at the camera's whole zoom level and hands the clusters to the renderer, at
// once on the calling (main) thread.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener
{
    public interface OnClusterItemClickListener<T extends ClusterItem>
    {
        boolean onClusterItemClick(T item);
    }

    private static final double GRID_PIXELS = 100;

    private final GoogleMap mMap;
    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterItemClickListener<T> mItemClickListener;
    private Float mClusteredZoom;

    public ClusterManager(Context context, GoogleMap map)
    {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer)
    {
        mRenderer.onRemove();
        mRenderer = renderer;
        cluster();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener)
    {
        mItemClickListener = listener;
    }

    public void clearItems()
    {
        mItems.clear();
    }

    public void addItems(Collection<T> items)
    {
        mItems.addAll(items);
    }

    public void cluster()
    {
        float zoom = mMap.getCameraPosition().zoom;
        mClusteredZoom = zoom;
        double cellDegrees = GRID_PIXELS / (256 * Math.pow(2, (int) zoom)) * 360.0;
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : mItems)
        {
            // Cells are even in Web Mercator units; the y axis uses the Mercator latitude.
            LatLng position = item.getPosition();
            double sin = Math.sin(Math.toRadians(position.latitude));
            double mercatorY = Math.toDegrees(Math.log((1 + sin) / (1 - sin)) / 2);
            // Items go by fixed grid cell, so two close items on either side of a cell edge land
            // in separate clusters. The SDK's default algorithm instead gathers items that lie
            // within a set distance of one another.
            String cell = (long) Math.floor(position.longitude / cellDegrees) + ":" + (long) Math.floor(mercatorY / cellDegrees);
            cells.computeIfAbsent(cell, key -> new StaticCluster<>()).items.add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<>(cells.values());
        mRenderer.onClustersChanged(clusters);
    }

    // A zoom change clusters again; a pan keeps the clusters.
    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        if (mClusteredZoom == null || mClusteredZoom != cameraPosition.zoom)
        {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        T item = mRenderer.getClusterItem(marker);
        return item != null && mItemClickListener != null && mItemClickListener.onClusterItemClick(item);
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T>
    {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition()
        {
            double latitude = 0;
            double longitude = 0;
            for (T item : items)
            {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            // The SDK's default algorithm puts a cluster at the position of the item it started
            // from; this stub uses the plain average of its items.
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public Collection<T> getItems()
        {
            return items;
        }

        @Override
        public int getSize()
        {
            return items.size();
        }
    }
}
