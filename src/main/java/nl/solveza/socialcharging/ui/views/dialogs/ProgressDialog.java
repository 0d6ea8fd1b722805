/*
 * Shows a spinner that cannot be cancelled, with an optional title and sub title that stay hidden
 * until setTitle or setSubTitle is called. setupUI looks up those views during onCreate, so both
 * setters must run after the dialog has first been shown, because the fields are null before that.
 */
package nl.solveza.socialcharging.ui.views.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import nl.solveza.socialcharging.R;

/**
 * Display a {@link ProgressDialog} by default and allow setting of {@link android.widget.TextView}s.
 */
public class ProgressDialog extends AppCompatDialog {

    private View mTextContainer;
    private TextView mTitleText;
    private TextView mSubTitleText;

    public ProgressDialog(Context context) {
        super(context);
        // Back presses and touches outside the dialog cannot close it, so the owner must call
        // dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setupUI();
    }

    private void setupUI() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTextContainer = findViewById(R.id.text_container);
        mTitleText = findViewById(R.id.title_text);
        mSubTitleText = findViewById(R.id.sub_title_text);
        mTextContainer.setVisibility(View.GONE);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // SRC_IN keeps the spinner's shape but paints it in the status_available colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                R.color.status_available), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setTitle(int res) {
        mTitleText.setText(res);
        mTextContainer.setVisibility(View.VISIBLE);
    }

    public void setSubTitle(int res) {
        mSubTitleText.setText(res);
        mTextContainer.setVisibility(View.VISIBLE);
    }
}
