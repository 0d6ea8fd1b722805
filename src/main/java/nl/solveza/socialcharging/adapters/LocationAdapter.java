/*
 * Lists charging regions with a city title, a corporate marker and an availability line. The
 * counts come from a map of region id to availability that is given at construction. Each bind
 * looks the region up in that map. If the map is null, lacks the region or holds null for it, the
 * row falls back to an unknown-availability text.
 */
package nl.solveza.socialcharging.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.charging.ChargingRegion;

public class LocationAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private List<ChargingRegion> mItems;
    /**
     * May be null. The reference is kept rather than copied, and it is read at each bind.
     */
    private Map<Long, Availability> mAvailabilityIndex;

    public LocationAdapter(Context context, List<ChargingRegion> items, Map<Long, Availability> index) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
        mAvailabilityIndex = index;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ChargingRegion getItem(int position) {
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

        ChargingRegion item = getItem(position);

        final boolean corporate = item.isCorporate();
        int available = 0;
        int total = 0;

        // The null check on the value is still needed after containsKey, because a map can hold a
        // null value for a key.
        if (mAvailabilityIndex != null && mAvailabilityIndex.containsKey(item.getRegionId())) {
            Availability availability = mAvailabilityIndex.get(item.getRegionId());
            if (availability != null) {
                available = availability.getAvailable();
                total = availability.getTotal();
            }
        }

        // Set both ways so that a recycled row from a corporate region does not keep the marker.
        if (corporate) {
            holder.corporateContainer.setVisibility(View.VISIBLE);
        } else {
            holder.corporateContainer.setVisibility(View.GONE);
        }

        holder.titleTextView.setText(StringHelper.getAddressCity(item));

        String subTitle = mContext.getString(R.string.outlet_unknown_available);

        // Set region availability
        if (total != 0) {
            // A total of zero counts as unknown even if available is non-zero. For example,
            // available 2 and total 6 pass "2" and "6" into the availability string, while a
            // region with no entry leaves both at zero and keeps the unknown text.
            subTitle = mContext.getString(R.string.favorite_location_availability, String.valueOf(available), String.valueOf(total));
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
