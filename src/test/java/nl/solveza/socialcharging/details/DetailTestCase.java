package nl.solveza.socialcharging.details;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.main.ChargingPointActivity_;
import nl.solveza.socialcharging.ui.activities.main.MainActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's detail screens, and sets up server state the way the app's own calls do. */
public abstract class DetailTestCase extends AppTestCase {

    /** Sends an interaction, such as a check-in, as the app does. */
    static void interact(JsonObject interaction) {
        Answer<ResponseData> answer = new Answer<>();
        RestClient.userService().addInteraction(interaction, answer);
        answer.get();
    }

    /** Opens the main screen and taps the section's drawer row. */
    static MainActivity_ openSection(int row) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list_view)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static ChargingPointActivity_ openRegion(long regionId, int tabIndex) {
        Intent intent = ChargingPointActivity_.intent(RuntimeEnvironment.getApplication()).regionId(regionId).tabIndex(tabIndex).get();
        final ChargingPointActivity_ activity = Robolectric.buildActivity(ChargingPointActivity_.class, intent).setup().get();
        // The region is loaded from the server before its tabs are built.
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity;
    }

    static <T extends Fragment> T fragment(ChargingPointActivity_ activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }
}
