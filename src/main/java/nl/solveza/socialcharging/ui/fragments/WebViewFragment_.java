/*
 * Adds view binding, argument injection and a builder on top of WebViewFragment. onCreate installs
 * this fragment's OnViewChangedNotifier while init_ registers the fragment and copies the about
 * and legal arguments into the parent's fields. onCreateView keeps the parent's view or inflates
 * fragment_web_view. onViewCreated then triggers onViewChanged, which binds mWebView and calls
 * afterViews. The builder stores both flags as Serializable values, because the target fields are
 * boxed Booleans.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
    extends WebViewFragment
    implements HasViews, OnViewChangedListener
{

    public final static String ABOUT_ARG = "about";
    public final static String LEGAL_ARG = "legal";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored around init_, so only this fragment's
        // registration lands on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view from the parent makes this inflate the layout, unattached, because the
        // fragment machinery adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_web_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's onDestroyView runs first and still sees mWebView, so it can destroy the
        // WebView before the reference is cleared here.
        super.onDestroyView();
        contentView_ = null;
        mWebView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewFragment_.FragmentBuilder_ builder() {
        return new WebViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews loads a page into mWebView, so the view must be bound before afterViews is
        // called.
        mWebView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Keys that are absent keep the field defaults of false. For example, a builder given only
        // about(true) leaves legal false.
        if (args_!= null) {
            if (args_.containsKey(ABOUT_ARG)) {
                about = ((Boolean) args_.getSerializable(ABOUT_ARG));
            }
            if (args_.containsKey(LEGAL_ARG)) {
                legal = ((Boolean) args_.getSerializable(LEGAL_ARG));
            }
        }
    }

    /**
     * build hands the accumulated args bundle to a new instance, where onCreate reads it back.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ about(Boolean about) {
            // putSerializable pairs with the getSerializable cast in injectFragmentArguments_, so
            // both sides must keep using the same storage type.
            args.putSerializable(ABOUT_ARG, about);
            return this;
        }

        public FragmentBuilder_ legal(Boolean legal) {
            args.putSerializable(LEGAL_ARG, legal);
            return this;
        }

    }

}
