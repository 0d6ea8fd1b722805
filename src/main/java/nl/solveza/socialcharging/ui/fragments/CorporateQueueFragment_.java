/*
 * Concrete subclass of CorporateQueueFragment that does the wiring its annotations ask for.
 * onCreate reads the regionId argument and gets the three managers for the host activity. After
 * the view exists, onViewCreated triggers onViewChanged, which looks up each annotated view in the
 * inflated layout and only then calls afterViews, so the base class code runs with its fields set.
 * builder() creates instances with the region id stored in the arguments bundle.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.ui.views.queue.CorporateQueueLargeView;
import nl.solveza.socialcharging.ui.views.regions.CorporateRegionHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CorporateQueueFragment_
    extends CorporateQueueFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes this key and injectFragmentArguments_ reads it, so both must use this
     * constant.
     */
    public final static String REGION_ID_ARG = "regionId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView this returns null, so any lookup then yields
        // a null field.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ runs, so
        // registerOnViewChangedListener attaches the fragment to its own notifier. The previous
        // notifier is then restored so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout supplied by the base class wins. Otherwise the annotated layout is inflated
        // without attaching, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_corporate_queue, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view fields cleared, showQueue sees a null list view and returns instead of
        // touching destroyed views.
        contentView_ = null;
        mCorporateRegionHeaderView = null;
        mQueueTotalTextView = null;
        mCorporateQueueView = null;
        mListView = null;
        mQueueDisabledContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The managers come from getInstance_ with the host activity, so getActivity must be
        // non-null by onCreate.
        chargingPointsManager = ChargingPointsManager_.getInstance_(getActivity());
        userManager = UserManager_.getInstance_(getActivity());
        availabilityManager = AvailabilityManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which binds the fields and runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CorporateQueueFragment_.FragmentBuilder_ builder() {
        return new CorporateQueueFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mCorporateRegionHeaderView = ((CorporateRegionHeaderView) hasViews.internalFindViewById(R.id.corporate_region_header_view));
        mQueueTotalTextView = ((TextView) hasViews.internalFindViewById(R.id.queue_total_text_view));
        mCorporateQueueView = ((CorporateQueueLargeView) hasViews.internalFindViewById(R.id.corporate_queue_view));
        mListView = ((ListView) hasViews.internalFindViewById(R.id.list_view));
        mQueueDisabledContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.queue_disabled_container));
        // afterViews comes last because setupUI uses every field assigned above.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is missing, regionId keeps its default of 0.
            if (args_.containsKey(REGION_ID_ARG)) {
                regionId = args_.getLong(REGION_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CorporateQueueFragment_.FragmentBuilder_, CorporateQueueFragment>
    {


        @Override
        public CorporateQueueFragment build() {
            CorporateQueueFragment_ fragment_ = new CorporateQueueFragment_();
            // args holds what regionId(...) put in. Set before attachment, it is restored by
            // Android when the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public CorporateQueueFragment_.FragmentBuilder_ regionId(long regionId) {
            args.putLong(REGION_ID_ARG, regionId);
            return this;
        }

    }

}
