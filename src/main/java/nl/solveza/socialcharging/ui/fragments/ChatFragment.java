/*
 * Shows the title of one charging region's updates tab. After the views are bound, it looks up the
 * region by the regionId argument, formats its address and city, and places them in the
 * chat_region_title string. Each time the tab becomes visible to the user, it reports a screen
 * view for that region to the host activity.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The updates tab of a public region. The app has no message service, so it names the region the
 * updates are about.
 */
@EFragment(R.layout.fragment_chat)
public class ChatFragment extends BaseFragment {

    /**
     * Stays 0 when no argument was given, and afterViews then looks up region 0.
     */
    @FragmentArg
    protected long regionId;

    @Bean
    protected ChargingPointsManager chargingPointsManager;

    @ViewById(R.id.chat_title_text)
    protected TextView mChatTitleText;

    @AfterViews
    void afterViews() {
        String address = StringHelper.getAddressCity(chargingPointsManager.getChargingRegion(regionId));
        mChatTitleText.setText(getString(R.string.chat_region_title, address));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            BaseActivity baseActivity = getBaseActivity();
            // The visibility hint can change while the fragment has no host, in which case no
            // screen is tracked.
            if (baseActivity != null) {
                baseActivity.trackScreen(TrackerManager.getScreenPointDetailUpdates(regionId));
            }
        }
    }
}
