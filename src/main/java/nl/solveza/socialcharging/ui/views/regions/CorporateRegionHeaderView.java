/*
 * Header for a corporate region that shows the region's name, how many outlets are free out of the
 * total, and how long ago any outlet was last refreshed. Callers push data in through updateName
 * and updateAvailability. Both write to text fields that are only bound after inflation, so
 * neither may run before that.
 */
package nl.solveza.socialcharging.ui.views.regions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.DateHelper;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityOutlet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_corporate_region_header)
public class CorporateRegionHeaderView extends RelativeLayout {

    @ViewById(R.id.name_text) protected TextView mNameText;
    @ViewById(R.id.availability_text) protected TextView mAvailabilityText;
    @ViewById(R.id.since_text) protected TextView mSinceText;

    public CorporateRegionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {

    }

    public void updateName(String name) {
        // mNameText is null until the layout is bound, so calling this earlier throws
        // NullPointerException.
        mNameText.setText(name);
    }

    public void updateAvailability(Availability availability) {
        final int availableOutlets = availability.getAvailable();
        final int totalOutlets = availability.getTotal();

        // Most recent refresh time over all outlets
        long since = 0;
        // since starts at 0 and stays 0 when the list is empty or no refresh time is above 0. For
        // example, refresh times 120, 300 and 250 leave since at 300.
        if (!ListUtils.isEmpty(availability.getOutletList())) {
            // The size is read once, before the loop.
            for (int i = 0, length = availability.getOutletList().size(); i < length; i++) {
                AvailabilityOutlet outlet = availability.getOutletList().get(i);
                if (outlet.getRefreshedAt() > since) {
                    since = outlet.getRefreshedAt();
                }
            }
        }

        // Zero means no refresh time was found, so the text is blanked instead of formatting time
        // 0.
        if (since != 0) {
            mSinceText.setText(DateHelper.getStatusSince(getContext(), since));
        } else {
            mSinceText.setText("");
        }

        // Both strings get the available count, then the total. For example, 3 of 10 uses the
        // available text, while 0 of 10 uses the not-available text with 0 and 10.
        if (availableOutlets > 0) {
            mAvailabilityText.setText(getContext().getString(R.string.outlet_available,
                    availableOutlets,
                    totalOutlets));
        } else {
            mAvailabilityText.setText(getContext().getString(R.string.outlet_not_available,
                    availableOutlets,
                    totalOutlets));
        }
    }

}
