package nl.solveza.socialcharging.ui.activities.main;

import androidx.appcompat.widget.Toolbar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.ui.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A private chat with one user, or the chat of one region. The app has no message service, so the
 * screen only names whom or which region it is about.
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @Extra
    protected long regionId;
    @Extra
    protected long chatUserId;
    @Extra
    protected String chatUsername;

    @Bean
    protected ChargingPointsManager chargingPointsManager;

    @AfterViews
    void afterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A region chat is titled with the region's address, a private chat with the username.
            String title = chatUsername;
            ChargingRegion chargingRegion = regionId != 0 ? chargingPointsManager.getChargingRegion(regionId) : null;
            if (chargingRegion != null) {
                title = StringHelper.getAddressCity(chargingRegion);
            }
            getSupportActionBar().setTitle(title);
        }
    }
}
