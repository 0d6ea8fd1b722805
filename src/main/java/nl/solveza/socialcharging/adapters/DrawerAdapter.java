/*
 * Builds navigation drawer rows of three kinds (primary, secondary and separator) and picks each
 * row's layout from its item's type. getItemViewType reads the type from the item, and
 * getViewTypeCount tells the list there are three layouts, so the list only hands back a recycled
 * view of the same type. getView inflates a layout when no view is given and then binds it through
 * the holder that matches the type. Separators are inflated but never bound, and they cannot be
 * tapped.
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
import nl.solveza.socialcharging.models.drawer.DrawerListItem;

public class DrawerAdapter extends BaseAdapter {

    /**
     * getItemType must return one of these three values, since the list keeps recycled views per
     * type and expects a type from zero up to below TYPE_COUNT.
     */
    public final static int TYPE_PRIMARY_ITEM = 0;
    public final static int TYPE_SECONDARY_ITEM = 1;
    public final static int TYPE_SEPARATOR_ITEM = 2;
    /**
     * Must equal the number of type constants above; adding a row type means raising this and
     * adding both a layout case and a holder case.
     */
    private final static int TYPE_COUNT = 3;

    private Context mContext;
    private List<DrawerListItem> mDataList;

    public DrawerAdapter(Context context, List<DrawerListItem> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public DrawerListItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The separator row opens no screen, so it takes no taps.
        return getItemViewType(position) != TYPE_SEPARATOR_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read once and reused by both the inflate switch and the bind switch, so the holder cast
        // below always matches the layout that was inflated.
        final int type = getItemViewType(position);

        // Is view already present? (recycled?)
        if (convertView == null) {
           LayoutInflater inflater = LayoutInflater.from(mContext);

            // Inflate based on type
            switch (type) {
                case TYPE_PRIMARY_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_drawer_primary, parent, false);
                    break;
                case TYPE_SECONDARY_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_drawer_secondary, parent, false);
                    break;
                case TYPE_SEPARATOR_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_drawer_separator, parent, false);
                    break;
            }
        }

        // Initialize view holder
        switch(type) {
            // The holder is created on first bind rather than at inflation, by checking for a
            // missing tag; this works because the list only recycles a view into a position of the
            // same type. Separator rows fall through this switch with nothing to bind.
            case TYPE_PRIMARY_ITEM:
            {
                ViewHolderPrimary viewHolder = (ViewHolderPrimary) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolderPrimary();
                    viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image_view);
                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text);
                    viewHolder.unreadTextView = (TextView) convertView.findViewById(R.id.unread_text_view);
                    convertView.setTag(viewHolder);
                }

                DrawerListItem item = getItem(position);

                viewHolder.titleTextView.setText(item.getTitle());

                // An icon resource of zero means the item has no icon, so the image is hidden and
                // takes no space.
                if (item.getIconRes() != 0) {
                    viewHolder.iconImageView.setVisibility(View.VISIBLE);
                    viewHolder.iconImageView.setImageResource(item.getIconRes());
                } else {
                    viewHolder.iconImageView.setVisibility(View.GONE);
                }

                // For example, a badge of 4 shows "4", while zero or a negative count hides the
                // counter. Visibility is set on both paths so a recycled row does not keep a stale
                // badge.
                if (item.getBadgeNumber() > 0) {
                    viewHolder.unreadTextView.setText(String.valueOf(item.getBadgeNumber()));
                    viewHolder.unreadTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.unreadTextView.setVisibility(View.GONE);
                }

                break;
            }
            case TYPE_SECONDARY_ITEM:{
                ViewHolderSecondary viewHolder = (ViewHolderSecondary) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolderSecondary();
                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text);
                    convertView.setTag(viewHolder);
                }

                DrawerListItem item = getItem(position);
                viewHolder.titleTextView.setText(item.getTitle());

                break;
            }
        }

        return convertView;
    }

    private static class ViewHolderPrimary {
        ImageView iconImageView;
        TextView titleTextView;
        TextView unreadTextView;
    }

    private static class ViewHolderSecondary {
        TextView titleTextView;
    }
}
