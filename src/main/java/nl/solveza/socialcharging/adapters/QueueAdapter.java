/*
 * Feeds a ListView with the charging queue from an Availability, one row per queue entry, in the
 * order the data gives them. The constructor turns the queue list into AvailabilityStatus items.
 * It also asks Queue.fromAvailability for the signed-in user's queue state, which later decides
 * whether chat with other users is enabled. getView binds each row's avatar, car type, name,
 * position badge and since time, and marks the signed-in user's own row differently. Data is fixed
 * at construction, and private-chat taps go to the OutletListItemListener.
 */
package nl.solveza.socialcharging.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.enums.QueueState;
import nl.solveza.socialcharging.helpers.DateHelper;
import nl.solveza.socialcharging.helpers.ImageResizeHelper;
import nl.solveza.socialcharging.interfaces.OutletListItemListener;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;
import nl.solveza.socialcharging.models.availability.AvailabilityStatus;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.queue.Queue;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.utils.DimensionUtils;

public class QueueAdapter extends BaseAdapter {

    /**
     * A single row type, so every recycled view fits list_item_queue.
     */
    private static final int TYPE_COUNT = 1;
    private static final int TYPE_QUEUE_ITEM = 0;
    private Context mContext;
    private OutletListItemListener mListener;
    private Availability mAvailability;
    private List<Object> mItemList;
    private Queue mQueue;
    /**
     * Set when getView inflates a row and reused there to inflate car-type children into recycled
     * rows.
     */
    private LayoutInflater mLayoutInflater;

    public QueueAdapter(Context context, OutletListItemListener listener, Availability availability) {
        this.mContext = context;
        this.mListener = listener;
        this.mAvailability = availability;

        // The queue state is worked out once here from the signed-in user's id; it does not follow
        // later changes to the user or the data.
        User me = UserManager_.getInstance_(mContext).getUser();
        mQueue = Queue.fromAvailability(me.userId, mAvailability);

        createItemList();
    }

    public Availability getAvailability() {
        return mAvailability;
    }


    private void createItemList() {
        this.mItemList = new ArrayList<>();

        // Any of these conditions leaves the list empty but not null, so getCount returns 0.
        if (mAvailability == null || !mAvailability.isValid() || ListUtils.isEmpty(mAvailability.getQueueList())) {
            return;
        }

        int size = mAvailability.getQueueList().size();

        for (int i = 0; i < size; i++) {
            AvailabilityQueue queue = mAvailability.getQueueList().get(i);

            AvailabilityStatus availabilityStatus = new AvailabilityStatus();
            // Only status, since and user are copied, and the queue order is kept; a row's index +
            // 1 later becomes its badge number.
            availabilityStatus.setStatus(queue.getStatus());
            availabilityStatus.setSince(queue.getSince());
            AvailabilityUser availabilityUser = queue.getAvailabilityUser();

            if (availabilityUser != null) {
                availabilityStatus.setUser(availabilityUser);
            }

            mItemList.add(availabilityStatus);
        }
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the rows are fixed at construction, so it stays the same
        // for one adapter.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_QUEUE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (convertView == null) {
            // This is the only place mLayoutInflater is set, so the car-type inflation below
            // relies on a row having been inflated here first.
            mLayoutInflater = LayoutInflater.from(mContext);

            switch (type) {
                case TYPE_QUEUE_ITEM:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_queue, parent, false);
                    break;
            }
        }

        switch (type) {
            case TYPE_QUEUE_ITEM:
                // The holder caches the row's views in its tag; the views are found once, on the
                // first bind of that view.
                OutletViewHolder outletViewHolder = (OutletViewHolder) convertView.getTag();
                if (outletViewHolder == null) {
                    outletViewHolder = new OutletViewHolder();
                    outletViewHolder.statusImageView = (RoundedImageView) convertView.findViewById(R.id.status_image);
                    outletViewHolder.badgeTextView = (TextView) convertView.findViewById(R.id.badge_text_view);
                    outletViewHolder.carTypeContainer = (ViewGroup) convertView.findViewById(R.id.car_type_container);
                    outletViewHolder.statusTextView = (TextView) convertView.findViewById(R.id.status_text);
                    outletViewHolder.sinceTextView = (TextView) convertView.findViewById(R.id.since_text);
                    outletViewHolder.actionButton = (ImageView) convertView.findViewById(R.id.action_button);
                    convertView.setTag(outletViewHolder);
                }

                final AvailabilityStatus availabilityStatus = (AvailabilityStatus) getItem(position);
                final AvailabilityUser availabilityUser = availabilityStatus.getUser();
                User me = UserManager_.getInstance_(mContext).getUser();

                if (availabilityUser != null) {
                    outletViewHolder.statusImageView.setBackgroundResource(R.drawable.avatar_view_image_bg);
                    if (!StringUtils.isEmpty(availabilityUser.getAvatar())) {
                        int size = DimensionUtils.dpToPx(50);
                        // The avatar is requested at 50dp in pixels by user id, with a placeholder
                        // until it loads.
                        Picasso.with(mContext).load(ImageResizeHelper.getAvatarResizedUrl(availabilityUser.getUserId(), size)).placeholder(R.drawable.icn_missing_avatar_sml).into(outletViewHolder.statusImageView);

                    } else {
                        // Cancelling stops a pending avatar load from an earlier bind of this
                        // recycled view from overwriting the placeholder.
                        Picasso.with(mContext).cancelRequest(outletViewHolder.statusImageView);
                        outletViewHolder.statusImageView.setImageResource(R.drawable.icn_missing_avatar_sml);
                    }

                    // Clearing first matters on recycled rows; otherwise an earlier user's
                    // car-type view would stay or pile up.
                    outletViewHolder.carTypeContainer.removeAllViews();
                    String carType = availabilityUser.getEvType();

                    if (!TextUtils.isEmpty(carType)) {
                        outletViewHolder.carTypeContainer.setVisibility(View.VISIBLE);
                        // The comparisons ignore case: BEV inflates the three-phase priority view
                        // and PHEV the one-phase view, and any other value hides the container.
                        if (carType.equalsIgnoreCase("BEV")) {
                            mLayoutInflater.inflate(R.layout.view_charging_point_3_fase_prio, outletViewHolder.carTypeContainer, true);
                        } else if (carType.equalsIgnoreCase("PHEV")) {
                            mLayoutInflater.inflate(R.layout.view_charging_point_1_fase_prio, outletViewHolder.carTypeContainer, true);
                        } else {
                            outletViewHolder.carTypeContainer.setVisibility(View.GONE);
                        }
                    } else {
                        outletViewHolder.carTypeContainer.setVisibility(View.GONE);
                    }

                    // Other users' names show in the regular text colour. The signed-in user's
                    // name is placed into corporate_queue_username_suffix and coloured as
                    // occupied.
                    if (availabilityUser.getUserId() != me.userId) {
                        outletViewHolder.statusTextView.setText(availabilityUser.getUsername());
                        outletViewHolder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_regular));
                    } else {
                        outletViewHolder.statusTextView.setText(mContext.getString(R.string.corporate_queue_username_suffix, availabilityUser.getUsername()));
                        outletViewHolder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.status_occupied));
                    }

                    // The own row gets no action. For other users, chat is active only while the
                    // signed-in user's queue state is not NONE; otherwise a gray icon with no
                    // click listener is shown.
                    if (availabilityUser.getUserId() == me.userId) {
                        outletViewHolder.actionButton.setImageDrawable(null);
                        outletViewHolder.actionButton.setOnClickListener(null);
                    } else if (mQueue.getQueueState() != QueueState.NONE) {
                        outletViewHolder.actionButton.setImageResource(R.drawable.icn_chat_oranje);
                        outletViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.chatPrivateButtonClicked(availabilityUser);
                            }
                        });
                    } else {
                        outletViewHolder.actionButton.setImageResource(R.drawable.icn_chat_gray);
                        outletViewHolder.actionButton.setOnClickListener(null);
                    }

                    // The badge shows the 1-based position, so the third row shows 3; the own row
                    // gets the secondary badge background.
                    outletViewHolder.badgeTextView.setText((position + 1) + "");
                    if (availabilityUser.getUserId() != me.userId) {
                        outletViewHolder.badgeTextView.setBackgroundResource(R.drawable.text_view_badge_bg);
                    } else {
                        outletViewHolder.badgeTextView.setBackgroundResource(R.drawable.text_view_badge_secondary_bg);
                    }
                } else {
                    // A row without a user keeps nothing of the user a recycled row last showed.
                    Picasso.with(mContext).cancelRequest(outletViewHolder.statusImageView);
                    outletViewHolder.statusImageView.setImageResource(R.drawable.icn_missing_avatar_sml);
                    outletViewHolder.carTypeContainer.setVisibility(View.GONE);
                    outletViewHolder.statusTextView.setText(null);
                    outletViewHolder.actionButton.setImageDrawable(null);
                    outletViewHolder.actionButton.setOnClickListener(null);
                    outletViewHolder.badgeTextView.setText((position + 1) + "");
                    outletViewHolder.badgeTextView.setBackgroundResource(R.drawable.text_view_badge_bg);
                }

                // Hidden when since is 0; otherwise the formatted time is put into the
                // since-prefix string.
                if (availabilityStatus.getSince() != 0) {
                    String since = DateHelper.getStatusSince(mContext, availabilityStatus.getSince());
                    outletViewHolder.sinceTextView.setText(mContext.getString(R.string.corporate_queue_since_prefix, since));
                    outletViewHolder.sinceTextView.setVisibility(View.VISIBLE);
                } else {
                    outletViewHolder.sinceTextView.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }


    /**
     * The same holder pattern as OutletAdapter's, with a badge and a car-type container in place
     * of the battery and label views.
     */
    public static class OutletViewHolder {
        TextView badgeTextView;
        RoundedImageView statusImageView;
        TextView statusTextView;
        ViewGroup carTypeContainer;
        TextView sinceTextView;
        public ImageView actionButton;
    }
}
