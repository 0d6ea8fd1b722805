/*
 * Extends the map-marker ClusterManager so that each camera change, after the clustering in super
 * has run, is also passed to an extra OnCameraMoveListener; a null listener is skipped. The raw
 * ClusterManager supertype is used, so unchecked warnings are suppressed.
 */
package nl.solveza.socialcharging.managers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

@SuppressWarnings("unchecked")
public class CustomClusterManager<T extends ClusterItem> extends ClusterManager
{
    private GoogleMap.OnCameraMoveListener mListener;

    public CustomClusterManager(Context context, GoogleMap map, GoogleMap.OnCameraMoveListener listener)
    {
        super(context, map);
        mListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        super.onCameraChange(cameraPosition);

        if (mListener != null)
        {
            mListener.onCameraMove();
        }
    }
}
