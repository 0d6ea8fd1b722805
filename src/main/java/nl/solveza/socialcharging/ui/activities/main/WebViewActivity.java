/*
 * Displays one HTML file bundled in the app's assets in a web view, under a toolbar with the up
 * arrow enabled.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one HTML file of the app's assets. The toolbar's up action closes it.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @Extra
    protected String assetFileName;

    @ViewById(R.id.web_view)
    protected WebView mWebView;

    @AfterViews
    void afterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mWebView.loadUrl("file:///android_asset/" + assetFileName);
    }
}
