package nl.solveza.socialcharging.ui.fragments;

import androidx.fragment.app.Fragment;

import nl.solveza.socialcharging.ui.activities.BaseActivity;

/**
 * Base for the app's fragments: gives the hosting {@link BaseActivity}, or null while detached.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
