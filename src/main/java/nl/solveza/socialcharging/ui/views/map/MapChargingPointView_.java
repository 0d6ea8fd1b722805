/*
 * Builds MapChargingPointView so that its annotated members work: the constructor looks up the two
 * manager singletons, and onFinishInflate inflates the layout once and triggers view binding.
 * onViewChanged then assigns every view field, attaches the click and item-click listeners to the
 * parent's handlers, and calls afterViews last. build() serves callers that create the view in
 * code, because it runs the inflate step that XML inflation would otherwise start.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.ui.views.favorite.FavoriteChargingRegionSmallView;
import nl.solveza.socialcharging.ui.views.queue.AvailabilityQueueLargeView;
import nl.solveza.socialcharging.ui.views.queue.CorporateQueueLargeView;
import nl.solveza.socialcharging.ui.views.regions.CorporateRegionHeaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapChargingPointView_
    extends MapChargingPointView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen once even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds this instance's listeners; inflation notifies it so onViewChanged runs for this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapChargingPointView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MapChargingPointView build(Context context, AttributeSet attrs) {
        MapChargingPointView_ instance = new MapChargingPointView_(context, attrs);
        // No layout inflater calls onFinishInflate for a view built in code, so it is called here;
        // without it the fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the layout's children directly to this LinearLayout.
            inflate(getContext(), R.layout.view_map_charging_point, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own, so the registration
        // below attaches to it. The old one is put back afterwards, so views being built around
        // this one keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The managers are assigned in the constructor, before any view binding, so they are ready
        // when afterViews and the setters run.
        userManager = UserManager_.getInstance_(getContext());
        availabilityManager = AvailabilityManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAddressTextView = ((TextView) hasViews.internalFindViewById(R.id.address_text));
        mFavoriteChargingRegionView = ((FavoriteChargingRegionSmallView) hasViews.internalFindViewById(R.id.favorite_charging_region_view));
        mDriveTimeTextView = ((TextView) hasViews.internalFindViewById(R.id.drive_time_text));
        mDriveTimeProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.drive_time_progress_bar));
        mOutletListView = ((ListView) hasViews.internalFindViewById(R.id.outlet_list_view));
        mCorporateRegionHeaderView = ((CorporateRegionHeaderView) hasViews.internalFindViewById(R.id.corporate_region_header_view));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        mAvailabilityQueueLargeView = ((AvailabilityQueueLargeView) hasViews.internalFindViewById(R.id.availability_queue_view));
        mCorporateContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.corporate_container));
        mCorporateQueueLargeView = ((CorporateQueueLargeView) hasViews.internalFindViewById(R.id.corporate_queue_view));
        mViewQueueButton = ((Button) hasViews.internalFindViewById(R.id.view_queue_button));
        {
            View view = hasViews.internalFindViewById(R.id.close_container);
            View view2 = hasViews.internalFindViewById(R.id.drive_time_container);
            // Each listener is attached only if the layout contains that id; a missing view just
            // has no handler.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MapChargingPointView_.this.closeContainerClicked();
                    }

                }
                );
            }
            if (view2!= null) {
                view2.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MapChargingPointView_.this.driveTimeContainerClicked();
                    }

                }
                );
            }
        }
        if (mCorporateRegionHeaderView!= null) {
            mCorporateRegionHeaderView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapChargingPointView_.this.corporateRegionHeaderClicked();
                }

            }
            );
        }
        if (mViewQueueButton!= null) {
            mViewQueueButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapChargingPointView_.this.viewQueueButtonClicked();
                }

            }
            );
        }
        if (mOutletListView!= null) {
            mOutletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only the row position is forwarded; the view and the row id are dropped.
                    MapChargingPointView_.this.outletListItemClicked(position);
                }

            }
            );
        }
        // Runs after every field above is assigned, because afterViews uses mProgressBar.
        afterViews();
    }

}
