/*
 * Tests the EV provider data kept by EVProvidersManager. loadProviders fetches the car data from
 * the test backend, saves it through the manager and waits for the save callback. After that,
 * CarHelper's picker list and the manager's key lookup both read the stored providers.
 */
package nl.solveza.socialcharging.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.helpers.CarHelper;
import nl.solveza.socialcharging.managers.user.EVProvidersManager;
import nl.solveza.socialcharging.managers.user.EVProvidersManager_;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.CarsData;

import org.junit.Test;

public class EVProvidersManagerTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both tests read only stored data, so the save must complete here before they continue.
     */
    private EVProvidersManager loadProviders() {
        Answer<CarsData> carsData = new Answer<>();
        // "sc" is passed to getCars as it stands.
        RestClient.chargingPointService().getCars("sc", carsData);
        EVProvidersManager manager = EVProvidersManager_.getInstance_(context);
        final AtomicBoolean saved = new AtomicBoolean();
        manager.saveData(carsData.get(), () -> saved.set(true));
        waitFor(saved::get);
        return manager;
    }

    @Test
    public void providerPickerListsTheStoredProvidersByPosition() {
        loadProviders();

        List<String> keys = new ArrayList<>();
        for (ChooseListItem item : CarHelper.getEvProviderItemList(context)) {
            keys.add(item.getKey());
        }
        // The picker starts with an entry whose key is empty, then lists the providers in their
        // stored position order, which here is not alphabetical.
        assertEquals(List.of("", "newmotion", "vattenfall", "eneco", "allego"), keys);
    }

    @Test
    public void providerKeyIsFoundByKeyTitleOrOwner() {
        EVProvidersManager manager = loadProviders();

        // The lookup matches a key regardless of case, a title, or an owner name. It returns null
        // for an unknown name and for the empty string.
        assertEquals("vattenfall", manager.getEVProviderKey("VATTENFALL"));
        assertEquals("newmotion", manager.getEVProviderKey("NewMotion"));
        assertEquals("allego", manager.getEVProviderKey("Allego B.V."));
        assertNull(manager.getEVProviderKey("Unknown Energy"));
        assertNull(manager.getEVProviderKey(""));
    }
}
