/*
 * Subclass of FeedbackFragment that inflates its layout and hooks up the feedback button. onCreate
 * registers on a private view-change notifier. onViewCreated fires onViewChanged, which finds the
 * button in the inflated view and sends its clicks to feedbackButtonClicked. builder() creates
 * instances carrying an arguments bundle.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackFragment_
    extends FeedbackFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ registers on it, and the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the annotated feedback layout, inflated unattached, when the base
            // class returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_feedback, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root view is held, so it is the only field cleared here.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FeedbackFragment_ .FragmentBuilder_ builder() {
        return new FeedbackFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        View view_feedback_button = hasViews.internalFindViewById(R.id.feedback_button);
        // A layout without the button leaves clicks unhandled rather than failing. No afterViews
        // call follows, as the base class declares none.
        if (view_feedback_button!= null) {
            view_feedback_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    feedbackButtonClicked();
                }
            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FeedbackFragment_ .FragmentBuilder_, FeedbackFragment>
    {


        @Override
        public FeedbackFragment build() {
            FeedbackFragment_ fragment_ = new FeedbackFragment_();
            // The bundle built up by the builder becomes the fragment's arguments before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
