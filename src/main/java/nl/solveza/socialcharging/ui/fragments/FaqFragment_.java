/*
 * Subclass of FaqFragment that binds its list view and item clicks. onCreate registers this
 * fragment on its own view-change notifier. onViewCreated then fires onViewChanged, which finds
 * the list in the inflated layout, routes item clicks to faqListItemClicked, and calls afterViews
 * to fill the list. builder() creates instances carrying an arguments bundle.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqFragment_
    extends FaqFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current so the registration in init_ lands on it, and
        // the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the annotated layout, inflated unattached, when the base class
            // supplies none.
            contentView_ = inflater.inflate(R.layout.fragment_faq, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The list reference is dropped along with the view so it is not held after the view is
        // destroyed.
        mFaqListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FaqFragment_ .FragmentBuilder_ builder() {
        return new FaqFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mFaqListView = ((ListView) hasViews.internalFindViewById(R.id.faq_list_view));
        // If the layout lacks faq_list_view, the field stays null and no click listener is set,
        // though afterViews still runs.
        if (mFaqListView!= null) {
            mFaqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the row position is passed on. The parent, view and id are not used.
                    faqListItemClicked(position);
                }
            });
        }
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FaqFragment_ .FragmentBuilder_, FaqFragment>
    {


        @Override
        public FaqFragment build() {
            FaqFragment_ fragment_ = new FaqFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
