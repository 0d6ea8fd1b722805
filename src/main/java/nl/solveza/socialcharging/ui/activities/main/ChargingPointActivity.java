/*
 * Shows one charging region as a tabbed screen. The region comes from the local cache in
 * ChargingPointsManager or, when it is not cached, from the REST service while a progress dialog
 * is shown. afterViews starts getData, and both paths end in setupUI, which fills the toolbar and
 * picks the tab set by whether the region is corporate. A failed or empty fetch shows a feedback
 * dialog, and dismissing that dialog finishes the activity. mProgressDialog keeps the loading
 * dialog so onDestroy can close it.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.TabsFragmentPagerAdapter;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ChargingRegionsData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.fragments.ChatFragment_;
import nl.solveza.socialcharging.ui.fragments.CorporateLocationFragment_;
import nl.solveza.socialcharging.ui.fragments.CorporateOutletFragment_;
import nl.solveza.socialcharging.ui.fragments.CorporateQueueFragment_;
import nl.solveza.socialcharging.ui.fragments.StatusFragment_;
import nl.solveza.socialcharging.ui.views.dialogs.FeedbackDialog;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_charging_point)
public class ChargingPointActivity extends BaseActivity {

    /**
     * Region to show. It keys the cache lookup, the REST request and each tab fragment, and it
     * stays 0 when the intent carries no such extra.
     */
    @Extra
    protected long regionId;
    /**
     * Tab to open first. 0, which is also the value when the extra is absent, leaves the pager on
     * its first tab.
     */
    @Extra
    protected int tabIndex;

    @ViewById(R.id.view_pager)
    protected ViewPager mViewPager;
    @ViewById(R.id.tab_layout)
    protected TabLayout mTabLayout;

    @Bean
    protected ChargingPointsManager chargingPointsManager;

    /**
     * Set only by loadData. A region served from the cache never creates it, which is why
     * onDestroy checks for null.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Runs once the pager and tab views are bound, so setupUI can use them on either path.
     */
    @AfterViews
    void afterViews() {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A region still loading takes its dialog along when the screen goes.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A null from the cache means the region has not been loaded yet. A cached region is shown at
     * once, with no network call and no progress dialog.
     */
    private void getData() {
        ChargingRegion chargingRegion = chargingPointsManager.getChargingRegion(regionId);
        if (chargingRegion == null) {
            loadData();
        } else {
            setupUI(chargingRegion);
        }
    }

    private void loadData() {
        // Held in a final local so each callback dismisses the dialog this call opened.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        mProgressDialog = progressDialog;

        // The service takes the id as text. LocationActivity passes a comma-joined list to the
        // same method, so here one id is a one-element list.
        String regionIdString = String.valueOf(regionId);
        RestClient.chargingPointService().getRegionDetails(regionIdString, new Callback<ChargingRegionsData>() {
            @Override
            public void success(ChargingRegionsData chargingRegionsData, Response response) {
                progressDialog.dismiss();

                // Only the first region of the response is used and any further entries are
                // ignored. A response with no regions or a null first entry counts as an error.
                boolean showError = (ListUtils.isEmpty(chargingRegionsData.list) || (chargingRegionsData.list.get(0) == null));
                if (!showError) {

                    ChargingRegion region = chargingRegionsData.list.get(0);
                    // Saved before the isDestroyed check, so a screen closed during loading still
                    // caches the region, and a reopened screen finds it through getData.
                    chargingPointsManager.saveData(region);
                    // A screen closed or turned while loading builds no tabs.
                    if (isDestroyed()) {
                        return;
                    }
                    setupUI(region);

                } else {
                    showError = true;
                }

                if (showError) {
                    showError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The spinner is closed before the feedback dialog opens, so the two dialogs never
                // stack.
                progressDialog.dismiss();
                showError();
            }
        });
    }

    private void showError() {
        // Nor is an error shown on a screen that has gone.
        if (isDestroyed()) {
            return;
        }
        // Closing the dialog closes the activity, because there is no region to show tabs for.
        FeedbackDialog feedbackDialog = getFeedbackDialog(R.string.feedback_charging_point_load_error_title, R.string.feedback_charging_point_load_error_message);
        feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
        feedbackDialog.show();
    }

    /**
     * Tab positions are fixed by the order of addFragment. A public region gets Status, Updates at
     * 0, 1, and a corporate one gets Outlets, Queue, Location at 0, 1, 2. With tabIndex 1, for
     * example, a public region opens on Updates and a corporate one on Queue.
     */
    private void setupUI(ChargingRegion region) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle(StringHelper.getAddressCity(region));
        }

        TabsFragmentPagerAdapter tabsFragmentPagerAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
        // Each tab fragment receives the same regionId and no region object.
        if (!region.isCorporate()) {
            Fragment statusFragment = StatusFragment_.builder().regionId(regionId).build();
            tabsFragmentPagerAdapter.addFragment(statusFragment, getString(R.string.tab_status));

            Fragment chatFragment = ChatFragment_.builder().regionId(regionId).build();
            tabsFragmentPagerAdapter.addFragment(chatFragment, getString(R.string.tab_updates));
        } else {
            Fragment corporateOutletFragment = CorporateOutletFragment_.builder().regionId(regionId).build();
            tabsFragmentPagerAdapter.addFragment(corporateOutletFragment, getString(R.string.tab_outlets));

            Fragment corporateQueueFragment = CorporateQueueFragment_.builder().regionId(regionId).build();
            tabsFragmentPagerAdapter.addFragment(corporateQueueFragment, getString(R.string.tab_queue));

            Fragment corporateLocationFragment = CorporateLocationFragment_.builder().regionId(regionId).build();
            tabsFragmentPagerAdapter.addFragment(corporateLocationFragment, getString(R.string.tab_location));
        }

        mViewPager.setAdapter(tabsFragmentPagerAdapter);
        // Switching pages hides the soft keyboard, so a keyboard opened for one tab does not stay
        // over the next one.
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        mTabLayout = findViewById(R.id.tab_layout);
        if (mTabLayout != null) {
            // This link is made after setAdapter, so the TabLayout has the adapter's pages to
            // build tabs from.
            mTabLayout.setupWithViewPager(mViewPager);
        }

        // Selection has to wait until setupWithViewPager has created the tabs. Index 0 is skipped
        // because the first tab is already selected.
        if (tabIndex != 0) {
            setSelectedTab(tabIndex);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            closeKeyboard();
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        @Override public void onPageScrollStateChanged(int state) { }
    };

    /**
     * The window token comes from the focused view, so with nothing focused there is no keyboard
     * to hide and nothing happens.
     */
    private void closeKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * getTabAt returns null for an index outside the tabs, so an index of 2 on a two-tab public
     * region does nothing.
     */
    public void setSelectedTab(int index) {
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }
}
