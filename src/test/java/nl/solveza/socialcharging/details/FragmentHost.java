package nl.solveza.socialcharging.details;

import androidx.fragment.app.Fragment;

import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.robolectric.Robolectric;

/** A plain activity of the app's base type that shows one section fragment, as the main screen does. */
public class FragmentHost extends BaseActivity {

    static FragmentHost show(Fragment fragment) {
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }
}
