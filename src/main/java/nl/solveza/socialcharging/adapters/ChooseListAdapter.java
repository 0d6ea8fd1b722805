/*
 * Shows a list of key/value choices as rows with a title and a check image, marking the row whose
 * key matches the key given at construction. getView binds each row through a holder cached in the
 * row's tag, and getCount and getItem read the same list, so the list passed in is exactly what
 * the adapter shows. The selected key is set once and stays fixed for the adapter's life.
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
import nl.solveza.socialcharging.models.car.ChooseListItem;

public class ChooseListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<ChooseListItem> mDataList;

    /**
     * Key of the row to mark. It is compared ignoring case, and if it is null no row is marked,
     * because equalsIgnoreCase returns false for a null argument.
     */
    private String mItemSelectedKey;

    public ChooseListAdapter(Context context, List<ChooseListItem> dataList, String itemSelectedKey) {
        mLayoutInflater = LayoutInflater.from(context);
        mDataList = dataList;

        mItemSelectedKey = itemSelectedKey;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ChooseListItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids stay stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Is view already present? (recycled?)
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_choose_list, parent, false);
            // Initialize a view holder for better performance
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text);
            holder.selectedImageView = (ImageView) convertView.findViewById(R.id.selected_image_view);

            // Store view in tag
            convertView.setTag(holder);
        } else {
            // View is recycled use the holder
            holder = (ViewHolder) convertView.getTag();
        }

        ChooseListItem item = getItem(position);
        holder.titleTextView.setText(item.getValue());

        // Both branches set visibility because a recycled row may still show the check image from
        // the item it displayed before.
        if (!item.getKey().equalsIgnoreCase(mItemSelectedKey)) {
            // Default state
            holder.selectedImageView.setVisibility(View.GONE);
        } else {
            // Item was selected
            holder.selectedImageView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        ImageView selectedImageView;
    }

}
