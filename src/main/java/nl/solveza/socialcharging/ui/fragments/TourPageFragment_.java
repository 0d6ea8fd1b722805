/*
 * Adds view binding, argument injection and a builder on top of TourPageFragment. onCreate
 * installs this fragment's own OnViewChangedNotifier while init_ registers the fragment as a
 * listener and copies the arguments bundle into imageResId, message and showReadyButton.
 * onCreateView keeps the parent's view or inflates fragment_tour_page. onViewCreated then triggers
 * onViewChanged, which looks up the views through internalFindViewById, wires the ready button and
 * calls afterViews. onDestroyView drops every view reference, and FragmentBuilder_ writes the same
 * three argument keys that injectFragmentArguments_ reads back.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TourPageFragment_
    extends TourPageFragment
    implements HasViews, OnViewChangedListener
{

    public final static String IMAGE_RES_ID_ARG = "imageResId";
    public final static String MESSAGE_ARG = "message";
    public final static String SHOW_READY_BUTTON_ARG = "showReadyButton";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be restored once init_
        // has registered this fragment with its own notifier rather than with someone else's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments are injected before the parent's onCreate, so the fields already hold the
        // bundle values when it runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup made
        // through this method yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority. Only a null result makes this inflate the
        // layout, and it inflates unattached because the fragment machinery adds it to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tour_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after the parent has torn down the view releases the old hierarchy while
        // the fragment object itself may live on, for example on the back stack.
        contentView_ = null;
        mMessageTextView = null;
        mTourImageView = null;
        mReadyDivider = null;
        mReadyContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the view exists, so the lookups in onViewChanged can find its children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TourPageFragment_.FragmentBuilder_ builder() {
        return new TourPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMessageTextView = ((TextView) hasViews.internalFindViewById(R.id.message_text_view));
        mTourImageView = ((ImageView) hasViews.internalFindViewById(R.id.tour_image_view));
        mReadyDivider = hasViews.internalFindViewById(R.id.ready_divider);
        mReadyContainer = hasViews.internalFindViewById(R.id.ready_container);
        // The ready button has no field. It is only looked up to attach the click handler, so a
        // layout without it simply gets no handler.
        View view_ready_button = hasViews.internalFindViewById(R.id.ready_button);
        if (view_ready_button!= null) {
            view_ready_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TourPageFragment_.this.readyButtonClicked();
                }

            }
            );
        }
        // afterViews runs last, once all four fields are assigned, even if some of them are null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or a missing key leaves that field at its existing value. For example,
        // a builder that only set message leaves imageResId and showReadyButton unchanged.
        if (args_!= null) {
            if (args_.containsKey(IMAGE_RES_ID_ARG)) {
                imageResId = args_.getInt(IMAGE_RES_ID_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
            if (args_.containsKey(SHOW_READY_BUTTON_ARG)) {
                showReadyButton = args_.getBoolean(SHOW_READY_BUTTON_ARG);
            }
        }
    }

    /**
     * Each setter writes one key into the base class's args bundle and returns the builder for
     * chaining, as in builder().message(text).showReadyButton(true).build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TourPageFragment>
    {


        @Override
        public TourPageFragment build() {
            TourPageFragment_ fragment_ = new TourPageFragment_();
            // The bundle travels with the fragment and is read back by injectFragmentArguments_ in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ imageResId(int imageResId) {
            args.putInt(IMAGE_RES_ID_ARG, imageResId);
            return this;
        }

        public FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

        public FragmentBuilder_ showReadyButton(boolean showReadyButton) {
            args.putBoolean(SHOW_READY_BUTTON_ARG, showReadyButton);
            return this;
        }

    }

}
