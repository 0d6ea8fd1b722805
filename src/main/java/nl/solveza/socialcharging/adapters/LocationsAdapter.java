/*
 * Lists favorite charging locations with a title, a corporate marker and an availability line,
 * using the same row layout as the region list. Here the counts come from fields stored on each
 * favorite rather than from a lookup map. The corporate flag is found on each bind by looking the
 * favorite's region up in the charging points manager.
 */
package nl.solveza.socialcharging.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingRegion;

public class LocationsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Held by reference and read directly by getCount, getItem and getView.
     */
    private List<FavoriteChargingRegion> mFavoriteChargingRegionList;

    public LocationsAdapter(Context context, List<FavoriteChargingRegion> favoriteChargingRegionList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mFavoriteChargingRegionList = favoriteChargingRegionList;
    }

    @Override
    public int getCount() {
        return mFavoriteChargingRegionList.size();
    }

    @Override
    public FavoriteChargingRegion getItem(int position) {
        return mFavoriteChargingRegionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Is view already present? (recycled?)
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_location, parent, false);

            // Initialize a view holder for better performance
            holder = new ViewHolder();
            holder.corporateContainer = (ViewGroup) convertView.findViewById(R.id.corporate_container);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.sub_title_text_view);

            // Store view in tag
            convertView.setTag(holder);
        } else {
            // View is recycled use the holder
            holder = (ViewHolder) convertView.getTag();
        }

        FavoriteChargingRegion item = getItem(position);

        // Stays false when the favorite has no region id or when the manager returns no region for
        // that id. The manager lookup runs every time the row is bound.
        boolean corporate = false;

        // Check if favorite for corporate
        if (item.regionId != 0) {
            // Favorite is location
            ChargingRegion chargingRegion = ChargingPointsManager_.getInstance_(mContext).getChargingRegion(item.regionId);
            if (chargingRegion != null && chargingRegion.isCorporate()) {
                corporate = true;
            }
        }

        // Set both ways so that a recycled corporate row does not keep the marker.
        if (corporate) {
            holder.corporateContainer.setVisibility(View.VISIBLE);
        } else {
            holder.corporateContainer.setVisibility(View.GONE);
        }

        holder.titleTextView.setText(item.title);

        String subTitle = mContext.getString(R.string.outlet_unknown_available);

        // Set region availability
        if (item.totalChargingPoints != 0) {
            // A zero total means no counts are known, so the unknown text stays. For example, 1
            // available of 4 passes "1" and "4" into the availability string.
            subTitle = mContext
                    .getString(R.string.favorite_location_availability, String.valueOf(item.availableChargingPoints),
                            String.valueOf(item.totalChargingPoints));
        }

        holder.subTitleTextView.setText(subTitle);

        return convertView;
    }

    private static class ViewHolder {
        ViewGroup corporateContainer;
        TextView titleTextView;
        TextView subTitleTextView;
    }

}
