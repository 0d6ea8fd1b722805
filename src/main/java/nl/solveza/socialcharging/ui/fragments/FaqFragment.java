/*
 * Lists two FAQ questions from string resources, and when one is tapped, opens a web view showing
 * the answer asset for that row. The screen is tracked on each resume.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.FaqAdapter;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.ui.activities.main.WebViewActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_faq)
public class FaqFragment extends BaseFragment {
    @ViewById(R.id.faq_list_view)
    protected ListView mFaqListView;

    @AfterViews
    void afterViews() {
        setupUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().trackScreen(TrackerManager.SCREEN_FAQ);
    }

    private void setupUI() {
        // The order here sets the positions that faqListItemClicked maps to answer resources, so
        // each added question needs a matching answer string.
        List<String> faqQestions = new ArrayList<>();
        faqQestions.add(getString(R.string.faq_question_1));
        faqQestions.add(getString(R.string.faq_question_2));

        FaqAdapter adapter = new FaqAdapter(getActivity(), faqQestions);
        mFaqListView.setAdapter(adapter);
    }

    @ItemClick(R.id.faq_list_view)
    protected void faqListItemClicked(int position) {
        // Positions start at 0 but resource names count from 1. Position 0 looks up the string
        // faq_answer_1_html, and its value is the asset file name handed to WebViewActivity.
        String fileName = "faq_answer_" + (position + 1) + "_html";
        int resourceId = getResources().getIdentifier(fileName, "string", getContext().getPackageName());

        String assetFileName = getString(resourceId);
        WebViewActivity_.intent(getActivity()).assetFileName(assetFileName).start();
    }
}
