/*
 * Feeds a ListView with the outlets of one charging region. The constructor turns the Availability
 * into a flat list of rows, and getView draws each row from that list. Rows are per-outlet
 * AvailabilityStatus objects or, in corporate mode with the summary enabled, the Availability
 * itself as a first summary row. getItemViewType tells the two apart by class, so each recycled
 * view matches its layout. The list is built only once, at construction, so new data needs a new
 * adapter; row buttons pass check-in, check-out and chat taps to the OutletListItemListener.
 */
package nl.solveza.socialcharging.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.enums.ConnectorType;
import nl.solveza.socialcharging.enums.OutletStatus;
import nl.solveza.socialcharging.helpers.DateHelper;
import nl.solveza.socialcharging.helpers.ImageResizeHelper;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.interfaces.OutletListItemListener;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityOutlet;
import nl.solveza.socialcharging.models.availability.AvailabilityStatus;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.availability.AvailabilityUserSession;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.charging.ChargingRegionGroup;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.utils.DimensionUtils;

public class OutletAdapter extends BaseAdapter {

    /**
     * View type ids must stay between 0 and TYPE_COUNT - 1, because ListView uses them to index
     * its recycled-view pools, so TYPE_COUNT must grow with any new type.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_OUTLET_ITEM = 0;
    private static final int TYPE_AVAILABILITY_ITEM = 1;
    private Context mContext;
    private OutletListItemListener mListener;
    private ChargingRegion mChargingRegion;
    private Availability mAvailability;

    /**
     * Corporate mode changes several things: it removes the check-in and check-out buttons, makes
     * chat a private chat with the row's user, shows label and power, and moves or drops available
     * outlets in createItemList.
     */
    private boolean mCorporate;
    /**
     * Only read together with mCorporate: when both are set, a summary row stands in for the
     * available-outlet rows.
     */
    private boolean mShowCorporateAvailability;
    /**
     * Rows in display order; holds AvailabilityStatus items and at most one Availability, hence
     * the Object element type.
     */
    private List<Object> mItemList;

    /**
     * Builds the row list at once, so getCount and getView work as soon as the adapter exists; a
     * null or invalid availability gives an empty list.
     */
    public OutletAdapter(Context context, OutletListItemListener listener, ChargingRegion chargingRegion, Availability availability, boolean corporate, boolean showCorporateAvailability) {
        this.mContext = context;
        this.mListener = listener;
        this.mChargingRegion = chargingRegion;
        this.mAvailability = availability;
        this.mCorporate = corporate;
        this.mShowCorporateAvailability = showCorporateAvailability;
        createItemList();
    }

    public ChargingRegion getChargingRegion() {
        return mChargingRegion;
    }

    public Availability getAvailability() {
        return mAvailability;
    }

    private void createItemList() {
        this.mItemList = new ArrayList<>();
        // Both loops below call getOutletList().get(i) for every i below this total, so the outlet
        // list must hold at least total entries.
        int total = mAvailability != null ? mAvailability.getTotal() : 0;

        // The list was already created, so returning here leaves it empty rather than null and
        // getCount gives 0.
        if (mAvailability == null || !mAvailability.isValid()) {
            return;
        }

        int corporateIndex = 0;

        // The summary row goes first; corporateIndex then points just past it.
        if (mCorporate && mShowCorporateAvailability) {
            mItemList.add(mAvailability);
            corporateIndex = 1;
        }

        // When all three counters are zero, the per-outlet statuses are ignored: each outlet is
        // shown as unknown, or as occupied if it has a user session. This branch skips the
        // corporate filtering done in the other branch.
        if (mAvailability.getAvailable() == 0 && mAvailability.getOccupied() == 0 && mAvailability.getFailure() == 0) {
            for (int i = 0; i < total; i++) {
                AvailabilityOutlet outlet = mAvailability.getOutletList().get(i);

                AvailabilityStatus availabilityStatus = new AvailabilityStatus();
                String status = OutletStatus.UNKOWN.toString();

                AvailabilityUserSession availabilityUserSession = outlet.getAvailabilityUserSession();

                if (availabilityUserSession != null) {

                    availabilityStatus.setUser(availabilityUserSession.getAvailabilityUser());
                    availabilityStatus.setBattery(availabilityUserSession.getBatteryStatus());
                    availabilityStatus.setSince(outlet.getRefreshedAt());
                    status = OutletStatus.OCCUPIED.toString();
                }
                availabilityStatus.setStatus(status);
                availabilityStatus.setLabel(outlet.getLabel());
                // Power comes from the region, not the outlet, so every row of one adapter shows
                // the same value.
                availabilityStatus.setPower(mChargingRegion.getPower());
                mItemList.add(availabilityStatus);
            }
        } else {
            // Here each outlet keeps its own status string from the data.
            for (int i = 0; i < total; i++) {
                AvailabilityOutlet outlet = mAvailability.getOutletList().get(i);

                AvailabilityStatus availabilityStatus = new AvailabilityStatus();
                availabilityStatus.setStatus(outlet.getStatus());
                availabilityStatus.setSince(outlet.getRefreshedAt());
                availabilityStatus.setLabel(outlet.getLabel());
                availabilityStatus.setPower(mChargingRegion.getPower());

                AvailabilityUserSession availabilityUserSession = outlet.getAvailabilityUserSession();

                if (availabilityUserSession != null) {
                    availabilityStatus.setUser(availabilityUserSession.getAvailabilityUser());
                    availabilityStatus.setBattery(availabilityUserSession.getBatteryStatus());
                    availabilityStatus.setSince(outlet.getRefreshedAt());
                }

                // In corporate mode, available outlets leave the normal order. They are dropped
                // when the summary row stands for them; otherwise they are inserted at
                // corporateIndex, which is 0 in that case.
                if (mCorporate && outlet.getStatus().equalsIgnoreCase(OutletStatus.AVAILABLE.toString())) {
                    if (!mShowCorporateAvailability) {
                        // Inserting each at the same index puts them at the top in reverse order:
                        // outlets A available, B occupied, C available give [A], then [A, B], then
                        // [C, A, B].
                        mItemList.add(corporateIndex, availabilityStatus);
                    }
                } else {
                    mItemList.add(availabilityStatus);
                }
            }
        }
    }

    /**
     * Any item that is not an AvailabilityStatus counts as the summary row.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof AvailabilityStatus) {
            return TYPE_OUTLET_ITEM;
        } else {
            return TYPE_AVAILABILITY_ITEM;
        }
    }

    /**
     * Two types: outlet rows use list_item_outlet and the summary row uses list_item_availability.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    /**
     * Every row reports id 0, so ids can't tell rows apart; hasStableIds keeps BaseAdapter's
     * default of false.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // getViewTypeCount keeps separate recycling pools, so a recycled convertView always comes
        // from a row of the same type and only a fresh view needs its layout chosen here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            switch (type) {
                case TYPE_OUTLET_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_outlet, parent, false);
                    break;

                case TYPE_AVAILABILITY_ITEM:
                    convertView = inflater.inflate(R.layout.list_item_availability, parent, false);
                    break;
            }
        }

        switch (type) {
            case TYPE_OUTLET_ITEM:
                // After the first lookup the holder is cached in the view tag, so rebinding a
                // recycled row skips the findViewById calls.
                OutletViewHolder outletViewHolder = (OutletViewHolder) convertView.getTag();
                if (outletViewHolder == null) {
                    outletViewHolder = new OutletViewHolder();
                    outletViewHolder.statusContainer = (RelativeLayout) convertView.findViewById(R.id.status_container);
                    outletViewHolder.statusImageView = (RoundedImageView) convertView.findViewById(R.id.status_image);
                    outletViewHolder.statusBorderView = convertView.findViewById(R.id.status_border_view);
                    outletViewHolder.statusTextView = (TextView) convertView.findViewById(R.id.status_text);
                    outletViewHolder.batteryImageView = (ImageView) convertView.findViewById(R.id.battery_image_view);
                    outletViewHolder.nameKwhContainer = (LinearLayout) convertView.findViewById(R.id.name_kwh_container);
                    outletViewHolder.sinceTextView = (TextView) convertView.findViewById(R.id.since_text);
                    outletViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text);
                    outletViewHolder.kwhTextView = (TextView) convertView.findViewById(R.id.kwh_text);
                    outletViewHolder.actionButton = (ImageView) convertView.findViewById(R.id.action_button);
                    convertView.setTag(outletViewHolder);
                }


                final AvailabilityStatus availabilityStatus = (AvailabilityStatus) getItem(position);

                final AvailabilityUser availabilityUser = availabilityStatus.getUser();
                // The signed-in user is compared by id below to choose between the own-row button
                // and the chat button.
                User me = UserManager_.getInstance_(mContext).getUser();

                // fromApi combines the raw status string with the row's user and the signed-in
                // user. The resulting colour tints both the container fill and the border stroke
                // further down.
                OutletStatus currentOutletStatus = OutletStatus.fromApi(availabilityStatus.getStatus(), availabilityUser, me);

                int outletColorId = currentOutletStatus.getTextColorId();
                int statusTextColor = ContextCompat.getColor(mContext, outletColorId);

                if (availabilityUser != null) {
                    outletViewHolder.statusImageView.setBackgroundResource(R.drawable.avatar_view_image_bg);
                    if (!StringUtils.isEmpty(availabilityUser.getAvatar())) {
                        // The avatar is requested at 50dp converted to pixels, keyed by user id
                        // rather than by the avatar value, with a placeholder shown until it
                        // arrives.
                        int size = DimensionUtils.dpToPx(50);
                        Picasso.with(mContext).load(ImageResizeHelper.getAvatarResizedUrl(availabilityUser.getUserId(), size)).placeholder(R.drawable.icn_missing_avatar_sml).into(outletViewHolder.statusImageView);
                    } else {
                        // Cancelling first stops a still-pending load from an earlier bind of this
                        // recycled view from replacing the placeholder.
                        Picasso.with(mContext).cancelRequest(outletViewHolder.statusImageView);
                        outletViewHolder.statusImageView.setImageResource(R.drawable.icn_missing_avatar_sml);
                    }

                    // On the own row, check-out is offered outside corporate mode and nothing
                    // inside it. The listener is cleared in the corporate case so a recycled
                    // button can't fire an earlier action.
                    if (availabilityUser.getUserId() == me.userId) {
                        if (!mCorporate) {
                            outletViewHolder.actionButton.setImageResource(R.drawable.btn_uitchecken);
                            outletViewHolder.actionButton.setOnClickListener(checkoutButtonClicked);
                        } else {
                            outletViewHolder.actionButton.setImageDrawable(null);
                            outletViewHolder.actionButton.setOnClickListener(null);
                        }
                    } else {
                        // On another user's row, the chat call depends on mode: outside corporate
                        // mode it is chatButtonClicked with no user argument, and inside it a
                        // private chat with this row's user.
                        outletViewHolder.actionButton.setImageResource(R.drawable.icn_chat_oranje);
                        outletViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mCorporate) {
                                    mListener.chatButtonClicked();
                                } else {
                                    mListener.chatPrivateButtonClicked(availabilityUser);
                                }
                            }
                        });
                    }

                } else {
                    // A row without a user shows the region's connector icon on a transparent
                    // background instead of an avatar. Any avatar load left from a recycled bind
                    // is cancelled first.
                    Picasso.with(mContext).cancelRequest(outletViewHolder.statusImageView);
                    ConnectorType connectorType = ConnectorType.fromApi(mChargingRegion.getConnectortype());
                    outletViewHolder.statusImageView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                    outletViewHolder.statusImageView.setImageResource(connectorType.getIconRes());

                    if (!mCorporate) {
                        outletViewHolder.actionButton.setImageResource(R.drawable.btn_inchecken);
                        outletViewHolder.actionButton.setOnClickListener(checkinButtonClicked);
                    } else {
                        outletViewHolder.actionButton.setImageDrawable(null);
                        outletViewHolder.actionButton.setOnClickListener(null);
                    }
                }

                // Both backgrounds must be GradientDrawable shapes for these casts to hold;
                // another drawable type in the layouts breaks them.
                GradientDrawable statusBackground = (GradientDrawable) outletViewHolder.statusContainer.getBackground();
                GradientDrawable statusBorderBackground = (GradientDrawable) outletViewHolder.statusBorderView.getBackground();

                statusBackground.setColor(statusTextColor);

                // getDimension returns pixels as a float; the cast truncates it for setStroke.
                int statusBorderSize = (int) mContext.getResources().getDimension(R.dimen.avatar_stroke_width);

                statusBorderBackground.setStroke(statusBorderSize, statusTextColor);

                // The status text only shows the user's name for OCCUPIED_BY_KNOWN_USER with a
                // non-empty username. All other rows use the status's own text resource.
                if (currentOutletStatus != OutletStatus.OCCUPIED_BY_KNOWN_USER) {
                    // Status string without name. Reset to default value.
                    outletViewHolder.statusTextView.setText(currentOutletStatus.getTextResourceId());
                } else if (availabilityUser != null && !StringUtils.isEmpty(availabilityUser.getUsername())) {
                    // Status string with user name.
                    if (availabilityStatus.getBattery() != 100) {
                        // Below a battery value of exactly 100 the name stands alone; at 100 it is
                        // placed into the charged-suffix string.
                        outletViewHolder.statusTextView.setText(availabilityUser.getUsername());
                    } else {
                        outletViewHolder.statusTextView.setText(mContext.getString(R.string.status_occupied_battery_charged_suffix, availabilityUser.getUsername()));
                    }
                } else {
                    // A known user without a name gets the status's own text too.
                    outletViewHolder.statusTextView.setText(currentOutletStatus.getTextResourceId());
                }

                // Battery data comes with the user session, so rows without a user hide the icon.
                if (availabilityUser == null) {
                    outletViewHolder.batteryImageView.setVisibility(View.GONE);
                } else {
                    outletViewHolder.batteryImageView.setVisibility(View.VISIBLE);
                    // Only exactly 100 counts as charged; any other value, 99 for example, shows
                    // the charging icon.
                    if (availabilityStatus.getBattery() == 100) {
                        outletViewHolder.batteryImageView.setImageResource(R.drawable.icn_battery_charged);
                    } else {
                        outletViewHolder.batteryImageView.setImageResource(R.drawable.icn_battery_charging);
                    }
                }

                // since
                if (availabilityStatus.getSince() != 0) {
                    // A since of 0 means no timestamp, so the line is hidden rather than showing a
                    // time.
                    outletViewHolder.sinceTextView.setText(DateHelper.getStatusSince(mContext, availabilityStatus.getSince()));
                    outletViewHolder.sinceTextView.setVisibility(View.VISIBLE);
                } else {
                    outletViewHolder.sinceTextView.setVisibility(View.GONE);
                }

                // Label and power only show in corporate mode, and the container stays hidden
                // unless at least one of them is set. Inside it, each child is hidden on its own
                // when empty or zero.
                if (mCorporate && (!TextUtils.isEmpty(availabilityStatus.getLabel()) || availabilityStatus.getPower() != 0)) {
                    outletViewHolder.nameKwhContainer.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(availabilityStatus.getLabel())) {
                        outletViewHolder.nameTextView.setText(availabilityStatus.getLabel());
                        outletViewHolder.nameTextView.setVisibility(View.VISIBLE);
                    } else {
                        outletViewHolder.nameTextView.setVisibility(View.GONE);
                    }

                    // Power is formatted by StringHelper and then put into the
                    // detail_power_cell_value string.
                    if (availabilityStatus.getPower() != 0) {
                        String power =
                                mContext.getString(R.string.detail_power_cell_value, StringHelper.getFormattedNumber(availabilityStatus.getPower()));

                        outletViewHolder.kwhTextView.setText(power);
                        outletViewHolder.kwhTextView.setVisibility(View.VISIBLE);
                    } else {
                        outletViewHolder.kwhTextView.setVisibility(View.GONE);
                    }
                } else {
                    outletViewHolder.nameKwhContainer.setVisibility(View.GONE);
                }
                break;


            // The summary row only exists in corporate mode with the summary enabled.
            case TYPE_AVAILABILITY_ITEM:
                AvailabilityViewHolder availabilityViewHolder = (AvailabilityViewHolder) convertView.getTag();
                if (availabilityViewHolder == null) {
                    availabilityViewHolder = new AvailabilityViewHolder();
                    availabilityViewHolder.statusImageView = (RoundedImageView) convertView.findViewById(R.id.status_image);
                    availabilityViewHolder.statusTextView = (TextView) convertView.findViewById(R.id.status_text);
                    convertView.setTag(availabilityViewHolder);
                }

                Availability availability = (Availability) getItem(position);

                int available = 0;
                int total = 0;

                // These checks repeat createItemList's own, falling back to 0 of 0 for a null or
                // invalid object.
                if (availability != null && availability.isValid()) {
                    available = availability.getAvailable();
                    total = availability.getTotal();
                }

                // Both strings get the same two arguments, available then total; only the wording
                // changes when nothing is free, as in 2 of 4 versus 0 of 4.
                if (available > 0) {
                    availabilityViewHolder.statusTextView.setText(mContext.getString(R.string.outlet_available, available, total));
                } else {
                    availabilityViewHolder.statusTextView.setText(mContext.getString(R.string.outlet_not_available, available, total));
                }

                ChargingRegionGroup chargingRegionGroup = mChargingRegion.getGroup();

                // The group's icon URL is used when present, otherwise the bundled corporate
                // marker; both are scaled to fit inside the image view.
                if (chargingRegionGroup != null && !StringUtils.isEmpty(chargingRegionGroup.realmGet$icon())) {
                    Picasso.with(mContext).load(chargingRegionGroup.realmGet$icon()).fit().centerInside().into(availabilityViewHolder.statusImageView);
                } else {
                    Picasso.with(mContext).load(R.drawable.icn_marker_corporate).fit().centerInside().into(availabilityViewHolder.statusImageView);
                }
                break;
        }

        return convertView;
    }

    /**
     * Created once and shared by every row that shows the check-in button; with a null listener a
     * tap does nothing.
     */
    private View.OnClickListener checkinButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.checkinButtonClicked();
            }
        }
    };

    /**
     * Created once and shared by every own row that shows the check-out button; with a null
     * listener a tap does nothing.
     */
    private View.OnClickListener checkoutButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.checkoutButtonClicked();
            }
        }
    };

    /**
     * Cached views of the summary row, stored as the row view's tag.
     */
    private static class AvailabilityViewHolder {
        RoundedImageView statusImageView;
        TextView statusTextView;
    }

    /**
     * Cached views of an outlet row, stored as the row view's tag. The fields are looked up once
     * on first bind and reused whenever the view is recycled.
     */
    public static class OutletViewHolder {
        RelativeLayout statusContainer;
        RoundedImageView statusImageView;
        View statusBorderView;
        TextView statusTextView;
        ImageView batteryImageView;
        LinearLayout nameKwhContainer;
        TextView sinceTextView;
        TextView nameTextView;
        TextView kwhTextView;
        public ImageView actionButton;
    }
}
