/*
 * Shows one of two bundled HTML asset pages in a WebView, chosen by the about and legal flags, and
 * reports the matching screen to the tracker on every resume. When both flags are true, about wins
 * in both places. When neither is true, nothing is loaded and nothing is tracked.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.webkit.WebView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.TrackerManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_web_view)
public class WebViewFragment extends BaseFragment
{
    @ViewById(R.id.web_view)
    protected WebView mWebView;

    @FragmentArg
    protected Boolean about = false;

    @FragmentArg
    protected Boolean legal = false;

    /**
     * Runs once mWebView has been bound, so setupUI can use it.
     */
    @AfterViews
    void afterViews ()
    {
        setupUI();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Tracking sits in onResume, not afterViews, so a screen is reported again each time the
        // fragment returns to the foreground.
        if (about)
        {
            getBaseActivity().trackScreen(TrackerManager.SCREEN_ABOUT);
        }
        else if (legal)
        {
            getBaseActivity().trackScreen(TrackerManager.SCREEN_LEGAL);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Runs before the generated subclass drops the bound view. Guards against a view that was
        // never bound.
        if (mWebView != null)
        {
            mWebView.destroy();
        }
        super.onDestroyView();
    }

    private void setupUI ()
    {
        if (about)
        {
            // The page name comes from a string resource and is resolved against the app's assets
            // folder.
            mWebView.loadUrl("file:///android_asset/" + getString(R.string.about_html));
        }
        else if (legal)
        {
            mWebView.loadUrl("file:///android_asset/" + getString(R.string.legal_html));
        }
    }
}
