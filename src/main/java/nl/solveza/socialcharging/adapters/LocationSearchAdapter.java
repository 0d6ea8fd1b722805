/*
 * Shows location search suggestions, each row with a title and an icon that marks it as a saved
 * favorite or as a history entry. The icon is chosen on every bind from the item's region id,
 * latitude and timestamp.
 */
package nl.solveza.socialcharging.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.FavoriteLocation;

public class LocationSearchAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    private List<FavoriteLocation> mItems;

    public LocationSearchAdapter(Context context, List<FavoriteLocation> items) {
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FavoriteLocation getItem(int position) {
        return mItems.get(position);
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
            convertView = mLayoutInflater.inflate(R.layout.list_item_location_search, parent, false);

            // Initialize a view holder for better performance
            holder = new ViewHolder();
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);

            // Store view in tag
            convertView.setTag(holder);
        } else {
            // View is recycled use the holder
            holder = (ViewHolder) convertView.getTag();
        }

        FavoriteLocation item = getItem(position);

        // A non-zero timestamp marks a history entry and wins, since both favorite checks require
        // a zero timestamp. A favorite is recognised by a region id or, failing that, a non-zero
        // latitude, so a point at latitude exactly zero with no region id does not count as one.
        // For example, region 0, latitude 52.1 and timestamp 0 give the favorite icon, while all
        // three at zero give no icon.
        if (item.getRegionId() != 0 && item.getTimestamp() == 0) {
            holder.iconImageView.setImageResource(R.drawable.icn_search_favorite);
        } else if (item.getLatitude() != 0 && item.getTimestamp() == 0) {
            holder.iconImageView.setImageResource(R.drawable.icn_search_favorite);
        } else if (item.getTimestamp() != 0) {
            holder.iconImageView.setImageResource(R.drawable.icn_search_history);
        } else {
            // Resource id zero sets no image, which clears the icon a recycled row may still show.
            holder.iconImageView.setImageResource(0);
        }

        holder.titleTextView.setText(item.getTitle());

        return convertView;
    }

    private static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
    }
}
