/*
 * Extends the map utility's DefaultClusterRenderer to choose marker icons for charging points and
 * to collect region ids for an availability request. Before each cluster or single item is drawn,
 * region ids are appended to idList, and single items without availability data are queued in
 * idToLoad. Once idList has exactly as many entries as itemList, the queued ids go to the
 * listener. After a single marker is placed, points that have users and all corporate points get a
 * composite icon rendered from an inflated layout. When that icon needs a remote image, Picasso
 * loads it first and the marker is updated asynchronously. The three public lists start out null,
 * so they must be assigned before rendering begins.
 */
package nl.solveza.socialcharging.ui.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.availability.AvailabilityMarker;
import nl.solveza.socialcharging.ui.views.lists.ChargingPointClusterItem;
import nl.solveza.socialcharging.utils.BitmapUtils;

public class ChargingPointClusterRenderer extends DefaultClusterRenderer<ChargingPointClusterItem>
{
    /**
     * Holds one region id string per rendered item, counting every member of a rendered cluster.
     */
    public List<String> idList;
    /**
     * Holds only single items that had no availability marker. Cluster members are never checked,
     * so they are never queued.
     */
    public List<Long> idToLoad;
    /**
     * Its size is the total that handleAvailabilityCallback waits for idList to reach.
     */
    public List<ChargingPointClusterItem> itemList;

    /**
     * When false, shouldRenderAsCluster always returns false, so every item gets its own marker.
     */
    private boolean mShouldCluster = true;
    private Context mContext;
    private ChargingPointClusterRendererListener mListener;
    /**
     * Picasso holds targets only weakly, so each pending target is kept here until its image
     * arrives or fails.
     */
    private final List<Target> mTargets = new ArrayList<>();

    public ChargingPointClusterRenderer(Context context, ChargingPointClusterRendererListener listener, GoogleMap map, ClusterManager<ChargingPointClusterItem> clusterManager)
    {
        super(context, map, clusterManager);

        mContext = context;
        mListener = listener;
    }

    private void handleAvailabilityCallback()
    {
        // The request fires only when the counts are exactly equal. For example, with 5 items
        // drawn as one cluster of 3 plus 2 single markers, idList reaches 5 on the last marker,
        // and whatever idToLoad holds is sent once. If nothing was queued, no request is made.
        if (itemList.size() == idList.size())
        {
            if (idToLoad.size() > 0)
            {
                mListener.doAvailabilityLoad(idToLoad);
            }
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ChargingPointClusterItem> cluster, MarkerOptions markerOptions)
    {
        super.onBeforeClusterRendered(cluster, markerOptions);

        // Every member of the cluster counts toward idList, even though no individual marker is
        // drawn for it.
        for (ChargingPointClusterItem chargingPointClusterItem : cluster.getItems())
        {
            idList.add(String.valueOf(chargingPointClusterItem.getRegionId()));

        }

        handleAvailabilityCallback();
    }

    @Override
    protected void onBeforeClusterItemRendered(ChargingPointClusterItem item, MarkerOptions markerOptions)
    {

        super.onBeforeClusterItemRendered(item, markerOptions);
        idList.add(String.valueOf(item.getRegionId()));
        if (item.getAvailabilityMarker() == null)
        {
            Log.d("AVAIL", "idToLoad.add: " + item.getRegionId());
            idToLoad.add(item.getRegionId());
        }

        // The icon is set before the marker exists. onClusterItemRendered may later replace it
        // with a composite icon.
        if (item.getCorporate() == false)
            markerOptions.icon(item.getChargingPointStatus().getBitmapDescriptor());
        else
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mkr_corporate));

        handleAvailabilityCallback();
    }

    @Override
    protected void onClusterItemRendered(ChargingPointClusterItem item, final Marker marker)
    {
        super.onClusterItemRendered(item, marker);

        if (item.getCorporate() == false)
        {
            AvailabilityMarker availabilityMarker = item.getAvailabilityMarker();

            // Non-corporate points without availability data or without users keep the plain
            // status icon set earlier.
            if (availabilityMarker != null && availabilityMarker.getUserCount() > 0)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The view is inflated without a parent. It is then drawn into a bitmap that
                // becomes the marker icon.
                final View markerView = inflater.inflate(R.layout.view_marker_avatar, null);
                final ImageView iconImageView = (ImageView) markerView.findViewById(R.id.icon_image_view);
                final ImageView avatarImageView = (ImageView) markerView.findViewById(R.id.avatar_image_view);

                String avatarUrl = availabilityMarker.getUserAvatar();

                // This icon uses the availability marker's status, not the item's own status.
                iconImageView.setImageResource(availabilityMarker.getChargingPointStatus().getBitmapResource());

                if (!StringUtils.isEmpty(avatarUrl))
                {
                    // The marker keeps its earlier icon until the avatar arrives. If the load
                    // fails, it is never replaced.
                    Target target = new Target()
                    {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            // Removing the target first releases it from the list whichever way
                            // the load ends.
                            mTargets.remove(this);
                            avatarImageView.setImageBitmap(bitmap);

                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.createDrawableFromView(mContext, markerView));

                            // Any exception from setIcon is swallowed, leaving the marker
                            // unchanged.
                            try
                            {
                                marker.setIcon(bitmapDescriptor);
                            }
                            catch (Exception ex)
                            {
                                // Silent catch
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable)
                        {
                            mTargets.remove(this);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable)
                        {
                        }
                    };

                    // The strong reference must be in place before the load starts, because the
                    // callback can fire at any time after that.
                    mTargets.add(target);
                    Picasso.with(mContext).load(avatarUrl).into(target);
                    mListener.getUserManger().addAvatarUrl(avatarUrl);
                } else
                {
                    // With no avatar URL, a placeholder avatar is used and the icon is set
                    // immediately, with no loading step.
                    avatarImageView.setImageResource(R.drawable.icn_missing_avatar_sml);

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.createDrawableFromView(mContext, markerView)));
                }

            }
        } else
        {
            // Every corporate marker gets a composite icon, with the group image when one exists
            // and fixed drawables otherwise.
            String groupIcon = item.getGroupIcon();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View markerView = inflater.inflate(R.layout.view_marker_avatar_corporate, null);

            // TextUtils.isEmpty treats both null and an empty string as empty.
            if (!TextUtils.isEmpty(groupIcon))
            {

                Target target = new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        mTargets.remove(this);

                        ImageView iconImageView = (ImageView) markerView.findViewById(R.id.icon_image_view);
                        ImageView avatarImageView = (ImageView) markerView.findViewById(R.id.avatar_image_view);

                        iconImageView.setImageResource(R.drawable.mkr_corporate);
                        avatarImageView.setImageBitmap(bitmap);

                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.createDrawableFromView(mContext, markerView));

                        try
                        {
                            marker.setIcon(bitmapDescriptor);
                        }
                        catch (Exception ex)
                        {
                            // Silent catch
                        }


                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                        mTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                    }
                };


                mTargets.add(target);
                Picasso.with(mContext).load(groupIcon).into(target);
                mListener.getUserManger().addAvatarUrl(groupIcon);
            } else
            {


                // With no group icon, both images come from drawables, so the icon is set
                // synchronously.
                ImageView iconImageView = (ImageView) markerView.findViewById(R.id.icon_image_view);
                ImageView avatarImageView = (ImageView) markerView.findViewById(R.id.avatar_image_view);

                iconImageView.setImageResource(R.drawable.mkr_corporate);
                avatarImageView.setImageResource(R.drawable.icn_marker_corporate);

                Log.d("icon", "groupIcon hier");
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.createDrawableFromView(mContext, markerView));

                try
                {
                    marker.setIcon(bitmapDescriptor);
                }
                catch (Exception ex)
                {
                    // Silent catch
                }

            }
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster)
    {
        // Any non-empty cluster is drawn as a cluster, even one holding a single item.
        return mShouldCluster && cluster.getSize() > 0;
    }

    public boolean getShouldCluster()
    {
        return mShouldCluster;
    }

    /**
     * This only stores the flag. The change shows on the next render pass.
     */
    public void setShouldCluster(boolean shouldCluster)
    {
        mShouldCluster = shouldCluster;
    }
}
