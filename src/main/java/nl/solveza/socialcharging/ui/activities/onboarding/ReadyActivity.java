/*
 * Final onboarding screen: it shows a ready message, lets the user expand or collapse two extra
 * text lines, and closes with RESULT_OK when the ready button is pressed. afterViews runs once the
 * annotated views are bound and calls setupUI, which installs the toolbar as action bar and starts
 * in the collapsed state; the click handlers then only flip showMoreText.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ready)
public class ReadyActivity extends BaseActivity {

    @ViewById(R.id.ready_message_2_text)
    protected TextView mReadyMessage2Text;
    @ViewById(R.id.ready_message_3_text)
    protected TextView mReadyMessage3Text;
    @ViewById(R.id.more_button)
    protected Button mMoreButton;
    @ViewById(R.id.less_button)
    protected Button mLessButton;
    @ViewById(R.id.ready_button)
    protected Button mReadyButton;


    @AfterViews
    void afterViews() {
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen records the screen view again.
        trackScreen("android/onboarding/ready");
    }

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check because the toolbar was installed as
        // the action bar just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.screen_onboarding_ready_title);

        // hide the extra text until the more button is clicked
        showMoreText(false);

        // make both buttons look like hyperlinks
        mMoreButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLessButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Keeps the two toggle buttons mutually exclusive: in either state exactly one of more and
     * less is visible, and GONE also removes the hidden views from the layout.
     */
    private void showMoreText(boolean show) {
        if (show) {
            mReadyMessage2Text.setVisibility(View.VISIBLE);
            mReadyMessage3Text.setVisibility(View.VISIBLE);
            mLessButton.setVisibility(View.VISIBLE);
            mMoreButton.setVisibility(View.GONE);
        } else {
            mReadyMessage2Text.setVisibility(View.GONE);
            mReadyMessage3Text.setVisibility(View.GONE);
            mLessButton.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.more_button)
    protected void moreButtonClicked() {
        showMoreText(true);
    }

    @Click(R.id.less_button)
    protected void lessButtonClicked() {
        showMoreText(false);
    }

    @Click(R.id.ready_button)
    protected void readyButtonClicked() {
        // The result is set before finish so the caller receives RESULT_OK; leaving the screen any
        // other way leaves the result unset.
        setResult(RESULT_OK);
        finish();
    }
}
