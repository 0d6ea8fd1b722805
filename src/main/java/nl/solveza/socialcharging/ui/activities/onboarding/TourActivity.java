/*
 * Five-page onboarding tour: a ViewPager with one TourPageFragment per page and a row of dot
 * indicators. setupUI builds titles and messages from string resources, creates each fragment with
 * an image found by drawable name, lets only the last page show the ready button, and adds one
 * indicator per page so list index matches page index. The page change listener keeps the toolbar
 * title, the selected dot and screen tracking in step with the current page. A successful result
 * for request 2 closes the tour with RESULT_OK as well.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.TabsFragmentPagerAdapter;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.fragments.TourPageFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tour)
public class TourActivity extends BaseActivity {

    @ViewById(R.id.view_pager)
    protected ViewPager mViewPager;
    @ViewById(R.id.tab_indicators)
    protected LinearLayout mTabIndicators;

    private TabsFragmentPagerAdapter mTabsAdapter;
    private List<ImageView> mTabIndicatorList;


    @AfterViews
    void afterViews() {
        setupUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass a successful result for request 2 on and close the tour as well.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setupUI() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            if (appBarLayout != null) {
                // Removes the shadow that is normally added below the toolbar when running
                // >= v21.
                appBarLayout.setOutlineProvider(null);
            }
        }

        // pageCount comes from the titles list, so the messages list needs at least as many
        // entries or pageMessageList.get throws.
        List<String> pageTitleList = new ArrayList<>();
        pageTitleList.add(getString(R.string.tour_page_title_1));
        pageTitleList.add(getString(R.string.tour_page_title_2));
        pageTitleList.add(getString(R.string.tour_page_title_3));
        pageTitleList.add(getString(R.string.tour_page_title_4));
        pageTitleList.add(getString(R.string.tour_page_title_5));

        List<String> pageMessageList = new ArrayList<>();
        pageMessageList.add(getString(R.string.tour_page_message_1));
        pageMessageList.add(getString(R.string.tour_page_message_2));
        pageMessageList.add(getString(R.string.tour_page_message_3));
        pageMessageList.add(getString(R.string.tour_page_message_4));
        pageMessageList.add(getString(R.string.tour_page_message_5));

        // getDimension returns pixels as a float; the int cast truncates toward zero.
        final int tabIndicatorSize = (int)getResources().getDimension(R.dimen.tab_indicator_size);
        final int tabIndicatorMargin = (int)getResources().getDimension(R.dimen.tab_indicator_margin);
        // One LayoutParams instance is shared by every indicator, giving each a square of
        // tabIndicatorSize with horizontal margins only.
        final LinearLayout.LayoutParams tabIndicatorLayoutParams = new LinearLayout.LayoutParams(tabIndicatorSize, tabIndicatorSize);
        tabIndicatorLayoutParams.setMargins(tabIndicatorMargin, 0, tabIndicatorMargin, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTabsAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
        mTabIndicatorList = new ArrayList<>();
        final int pageCount = pageTitleList.size();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            // only set the first page title
            if (pageIndex == 0) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(pageTitleList.get(pageIndex));
                }
            }

            // Builds the names afb_tour_1 to afb_tour_5 from the zero-based index, for example
            // pageIndex 2 gives afb_tour_3; getIdentifier returns 0 when no such drawable exists.
            final int imageResId = getResources().getIdentifier("afb_tour_" + (pageIndex + 1), "drawable", getPackageName());
            // showReadyButton is true only when pageIndex equals pageCount - 1, that is index 4 of
            // 5.
            mTabsAdapter.addFragment(TourPageFragment_.builder().imageResId(imageResId).message(pageMessageList.get(pageIndex)).showReadyButton(pageIndex == pageCount - 1).build(), pageTitleList.get(pageIndex));

            // add tab indicator
            final ImageView tabIndicator = new ImageView(this);
            tabIndicator.setLayoutParams(tabIndicatorLayoutParams);
            mTabIndicators.addView(tabIndicator);
            // Indicators are added in page order, which setTabIndicatorSelection relies on to
            // match index i with page i.
            mTabIndicatorList.add(tabIndicator);
        }

        mViewPager.setAdapter(mTabsAdapter);
        // The listener field is initialised at its declaration, so it is already set when setupUI
        // registers it.
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        // select the first indicator
        setTabIndicatorSelection(0);
    }

    private void setPageTitle(int pageIndex) {
        if (getSupportActionBar() != null) {
            // Reads the title from the adapter that received it with addFragment in setupUI.
            final String pageTitle = mTabsAdapter.getPageTitle(pageIndex);
            getSupportActionBar().setTitle(pageTitle);
        }
    }

    private void setTabIndicatorSelection(int pageIndex) {
        final int indicatorCount = mTabIndicatorList.size();
        for (int i = 0; i < indicatorCount; i++) {
            final ImageView tabIndicator = mTabIndicatorList.get(i);
            // Only the indicator at pageIndex gets the selected drawable; an index outside the
            // list selects none.
            if (i != pageIndex) {
                // set default indicator drawable
                tabIndicator.setBackgroundResource(R.drawable.tab_indicator_default);
            } else {
                // set selected indicator drawable
                tabIndicator.setBackgroundResource(R.drawable.tab_indicator_selected);
            }
        }

        // Only indexes 0 to 4 are tracked, so any page beyond the fifth would record no screen
        // view.
        switch (pageIndex) {
            case 0:
                trackScreen("android/onboarding/tour/1");
                break;

            case 1:
                trackScreen("android/onboarding/tour/2");
                break;

            case 2:
                trackScreen("android/onboarding/tour/3");
                break;

            case 3:
                trackScreen("android/onboarding/tour/4");
                break;

            case 4:
                trackScreen("android/onboarding/tour/5");
                break;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
            // Each selection updates the title, then the indicators and tracking, so swiping back
            // to an earlier page tracks it again.
            setPageTitle(pageIndex);
            setTabIndicatorSelection(pageIndex);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
}
