/*
 * Shows the detail page of one corporate charging region: a header image, its name and
 * availability, address, owner and phone rows, and a report-problem button that appears only when
 * the region's first charging point has an email. Once views are injected, the fragment registers
 * on the default EventBus and builds the page from the region that ChargingPointsManager returns
 * for regionId. It then requests that one region's availability behind a progress dialog.
 * Availability is redrawn from the load callback and from every AvailabilityEvent until onDestroy
 * unregisters the fragment.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.helpers.ChargingRegionHelper;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.points.AvailabilityManager;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.charging.ChargingPoint;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.models.charging.ChargingRegionGroup;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.ui.views.favorite.FavoriteChargingRegionLargeView;
import nl.solveza.socialcharging.ui.views.lists.StatusListItem;
import nl.solveza.socialcharging.ui.views.regions.CorporateRegionHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_corporate_location)
public class CorporateLocationFragment extends BaseFragment {

    /**
     * Lookup key for the region, its availability and the tracked screen name.
     */
    @FragmentArg
    protected long regionId;

    // managers

    @Bean
    protected ChargingPointsManager chargingPointsManager;

    @Bean
    protected AvailabilityManager availabilityManager;

    /**
     * Supplies the current user's id to the favorite view.
     */
    @Bean
    protected UserManager userManager;

    // views

    @ViewById(R.id.header_image)
    protected ImageView mHeaderImage;

    @ViewById(R.id.corporate_region_header_view)
    protected CorporateRegionHeaderView mCorporateRegionHeaderView;

    @ViewById(R.id.favorite_charging_region_view)
    protected FavoriteChargingRegionLargeView mFavoriteChargingRegionLargeView;

    @ViewById(R.id.status_container)
    protected LinearLayout mStatusContainer;

    @ViewById(R.id.report_problem_divider)
    protected View mReportProblemDivider;

    @ViewById(R.id.report_problem_button)
    protected View mReportProblemButton;

    /**
     * Set by setupUI; the report button handler reads it too.
     */
    private ChargingRegion mChargingRegion;
    /**
     * Non-null only while this fragment holds a shown dialog, so it also works as an "is showing"
     * flag.
     */
    private ProgressDialog mProgressDialog;

    @AfterViews
    void afterViews() {
        // The guard keeps a rebuilt view from adding a second registration for the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setupUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Screen tracking happens only when the pager makes this page visible. The activity check
        // covers calls made while the fragment is detached.
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.trackScreen(TrackerManager.getScreenPointCorporateDetailLocation(regionId));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering happens here rather than when the view is destroyed, so events can still
        // reach the fragment after its views are gone.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void setupUI() {
        // The region must be fetched first, because every later step reads it.
        mChargingRegion = chargingPointsManager.getChargingRegion(regionId);

        mFavoriteChargingRegionLargeView.setContent(userManager.getUser().userId, regionId);

        // The request starts before the static rows are built; its answer lands in
        // showAvailability.
        loadAvailability();

        ChargingRegionGroup chargingRegionGroup = mChargingRegion.getGroup();
        // With no group, the header image is left as the layout defines it. With a group but an
        // empty header URL, the image is removed.
        if (chargingRegionGroup != null) {
            if(!StringUtils.isEmpty(chargingRegionGroup.getHeader())) {
                Picasso.with(getContext()).load(chargingRegionGroup.getHeader()).into(mHeaderImage);
            } else {
                mHeaderImage.setVisibility(View.GONE);
            }
        }

        String name = ChargingRegionHelper.getCorporateName(getContext(), mChargingRegion);
        mCorporateRegionHeaderView.updateName(name);

        ChargingPoint chargingPoint = mChargingRegion.getChargingPointList().first();
        String address = StringHelper.getAddressPostalcodeCity(mChargingRegion);
        // The rows are added only when the list yields a first point; otherwise the container
        // stays empty.
        if(chargingPoint != null) {
            StatusListItem addressCell = new StatusListItem(getActivity(), getString(R.string.detail_address_cell_title), address);
            StatusListItem ownerCell = new StatusListItem(getActivity(), getString(R.string.detail_owner_cell_title), chargingPoint.getOwner());
            StatusListItem phoneCell = new StatusListItem(getActivity(), getString(R.string.detail_phone_cell_title), chargingPoint.getPhonenumber(), true);

            mStatusContainer.addView(addressCell);
            mStatusContainer.addView(ownerCell);
            mStatusContainer.addView(phoneCell);

            // Any non-null email reveals the divider and button, including an empty one.
            if(chargingPoint.getEmail() != null) {
                mReportProblemDivider.setVisibility(View.VISIBLE);
                mReportProblemButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showProgressDialog() {
        // Repeated calls do not stack dialogs; only the first call while none is held creates and
        // shows one.
        if(mProgressDialog == null) {
            mProgressDialog = getBaseActivity().getProgressDialog();
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if(mProgressDialog != null) {
            // Clearing the field lets the next show create a fresh dialog and makes a second hide
            // do nothing.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void loadAvailability() {
        showProgressDialog();

        // Boxes the single id into a one-element list, because the manager loads a list of
        // regions.
        List<Long> chargingRegionIds = Arrays.asList(regionId);
        availabilityManager.loadAvailabilityList(chargingRegionIds, false, new LoadCallback<Map<Long, Availability>>() {
            @Override
            public void onSuccess(Map<Long, Availability> map) {
                // The returned map is ignored; showAvailability reads the cached value back from
                // the manager.
                showAvailability();
            }

            @Override
            public void onFailure(RetrofitError error) {
                // On failure only the dialog closes, so the header keeps whatever availability it
                // showed before.
                hideProgressDialog();
            }
        });
    }

    private void showAvailability() {
        // The dialog is dismissed before the view check, so it closes even when nothing else can
        // be drawn.
        hideProgressDialog();
        // The answer or event can arrive after the fragment's view is gone.
        if(mCorporateRegionHeaderView == null) {
            return;
        }

        Availability availability = availabilityManager.getAvailability(regionId);
        mCorporateRegionHeaderView.updateAvailability(availability);
    }

    @Click(R.id.report_problem_button)
    protected void reportProblemButtonClicked() {
        // The button is visible only when the first point had an email, so this reads the same
        // point again.
        ChargingPoint chargingPoint = mChargingRegion.getChargingPointList().first();
        String email = chargingPoint.getEmail();

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");

        // EXTRA_EMAIL expects an array of recipients, here just the one address.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});

        Intent emailChooser = Intent.createChooser(emailIntent, getString(R.string.android_email_client_choose_title));

        try {
            // With no matching app, the launch throws and a long toast is shown instead.
            startActivity(emailChooser);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.android_email_client_activity_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EventBus delivers to this onEvent method by name. Any AvailabilityEvent triggers a refresh,
     * whichever region it concerns.
     */
    public void onEvent(AvailabilityEvent event) {
        showAvailability();
    }
}
