// Stand-in for the Google Maps Android utility library's DefaultClusterRenderer. Each time the
// clusters change it removes its old markers and adds new ones: one per cluster that
// shouldRenderAsCluster accepts, else one per item, calling the onBefore...Rendered and
// on...Rendered hooks for every marker it draws.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem>
{
    private final GoogleMap mMap;
    private final float mDensity;
    private final Map<Marker, T> mItemMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();

    /**
     * The cluster manager argument is not kept here, unlike the SDK's renderer, which holds on to
     * it.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager)
    {
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void onClustersChanged(Set<? extends Cluster<T>> clusters)
    {
        // Every marker is replaced on each change, with no animation. The SDK's renderer keeps
        // markers that stay and animates the others.
        onRemove();
        for (Cluster<T> cluster : clusters)
        {
            if (shouldRenderAsCluster(cluster))
            {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = mMap.addMarker(options);
                mClusterMarkers.put(marker, cluster);
                onClusterRendered(cluster, marker);
            }
            else
            {
                for (T item : cluster.getItems())
                {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = mMap.addMarker(options);
                    mItemMarkers.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    // Takes this renderer's markers off the map.
    public void onRemove()
    {
        for (Marker marker : mItemMarkers.keySet())
        {
            marker.remove();
        }
        for (Marker marker : mClusterMarkers.keySet())
        {
            marker.remove();
        }
        mItemMarkers.clear();
        mClusterMarkers.clear();
    }

    public T getClusterItem(Marker marker)
    {
        return mItemMarkers.get(marker);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster)
    {
        return cluster.getSize() > 4;
    }

    // A round badge with the number of items.
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions)
    {
        int size = (int) (40 * mDensity);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x00, 0x77, 0xcc));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * mDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // The SDK's renderer shows buckets such as 10+ or 50+ for larger clusters and tints the
        // badge by size. This stub draws the exact count on one fixed colour.
        canvas.drawText(String.valueOf(cluster.getSize()), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker)
    {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions)
    {
    }

    protected void onClusterItemRendered(T item, Marker marker)
    {
    }
}
