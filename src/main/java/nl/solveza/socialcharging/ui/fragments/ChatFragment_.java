/*
 * Connects ChatFragment to the annotation library, with the region id as the main data path.
 * FragmentBuilder_ stores the id under REGION_ID_ARG. build puts those arguments on a new
 * instance, and injectFragmentArguments_ reads them back in onCreate, before the base onCreate.
 * onViewCreated fires this fragment's own notifier, so the title is bound and afterViews can use
 * the id.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the region argument and the manager in onCreate, binds the title view,
 * then calls afterViews.
 */
public final class ChatFragment_
        extends ChatFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The one key shared by the builder and injectFragmentArguments_; if it is renamed in only one
     * of them, regionId stays 0.
     */
    public final static String REGION_ID_ARG = "regionId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and the manager are set in init_, before super.onCreate, so both are ready for
        // anything the base onCreate does.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int mResId) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(mResId));
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(mInflater, mContainer, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached, because the framework adds the returned view to the container
            // itself.
            contentView_ = mInflater.inflate(R.layout.fragment_chat, mContainer, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The title view is dropped with the root, so no view reference outlives the fragment's
        // view.
        mChatTitleText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        chargingPointsManager = ChargingPointsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mChatTitleText = hasViews.internalFindViewById(R.id.chat_title_text);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no such key, regionId keeps its current value, which is 0 on a
        // fresh instance.
        if (args != null) {
            if (args.containsKey(REGION_ID_ARG)) {
                regionId = args.getLong(REGION_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ChatFragment> {

        @Override
        public ChatFragment build() {
            ChatFragment_ fragment_ = new ChatFragment_();
            // Arguments set before the fragment is attached are kept by the framework when it
            // re-creates the fragment, so regionId is restored the same way.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ regionId(long regionId) {
            // Returns this builder so the call can be chained with build().
            args.putLong(REGION_ID_ARG, regionId);
            return this;
        }
    }
}
