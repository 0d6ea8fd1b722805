/*
 * Robolectric tests for the info screens of the main activity. A FAQ click starts a separate
 * web-view activity for the answer, while the about and legal sections load their page into the
 * main activity's own web view. The feedback section hands an email to a chooser. Each page check
 * goes through loadedAsset, which reads back the asset file the web view last loaded, so the
 * assertion sees its real text.
 */
package nl.solveza.socialcharging.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;
import nl.solveza.socialcharging.ui.activities.main.WebViewActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoScreensTest extends DetailTestCase {

    private static String loadedAsset(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream asset = webView.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(asset.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void faqAnswerAboutAndLegalShowTheirPages() throws IOException {
        login("carla@amstel.example", "laden123");
        MainActivity_ host = openSection(6);
        ListView questions = host.findViewById(R.id.faq_list_view);
        // Two questions are expected, and the click at position 1 with id 1 picks the second of
        // them.
        assertEquals(2, questions.getAdapter().getCount());
        questions.performItemClick(null, 1, 1);

        // The click only starts an intent, so the test takes it from the shadow and builds the
        // answer activity from it by hand.
        Intent answer = shadowOf(host).getNextStartedActivity();
        WebViewActivity_ page = Robolectric.buildActivity(WebViewActivity_.class, answer).setup().get();
        assertTrue(loadedAsset(page.findViewById(R.id.web_view)).contains("How does the queue work?"));
        // The home (up) item must finish the answer page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());

        // Sections 7 and 8 render into the host's own web view, so each newly returned host is
        // searched again.
        host = openSection(7);
        assertTrue(loadedAsset(host.findViewById(R.id.web_view)).contains("About Social Charging"));
        host = openSection(8);
        assertTrue(loadedAsset(host.findViewById(R.id.web_view)).contains("Legal"));
    }

    /**
     * The button must start a chooser that wraps a send intent, with exactly one recipient: the
     * address in the feedback string resource.
     */
    @Test
    public void feedbackIsSentByEmail() {
        login("carla@amstel.example", "laden123");
        MainActivity_ host = openSection(5);
        host.findViewById(R.id.feedback_button).performClick();

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{host.getString(R.string.feedback_to_email_address)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
