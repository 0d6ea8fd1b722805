/*
 * Checks the user manager against the test backend once a user has logged in. It covers reading
 * car and charging-card details from the logged-in user's details, copying the User through Java
 * serialization, and checking in and out of a charging region. Each test calls login first,
 * because the manager answers for whoever is logged in at that moment. The send helper turns the
 * manager's callback calls into a plain string, so a test can compare outcomes directly.
 */
package nl.solveza.socialcharging.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import nl.solveza.socialcharging.AppTestCase;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.rest.dto.ResponseData;

import retrofit.RetrofitError;

public class UserManagerTest extends AppTestCase {

    private UserManager userManager;

    @Before
    public void createManager() {
        // The manager comes from the generated getInstance_ accessor with the application as
        // context, and is fetched again before every test.
        userManager = UserManager_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /** Runs the request and waits for its answer: "ok", or the error's HTTP status. */
    private String send(Consumer<LoadCallback<ResponseData>> request) {
        final AtomicReference<String> answer = new AtomicReference<>();
        request.accept(new LoadCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                answer.set("ok");
            }

            @Override
            public void onFailure(RetrofitError error) {
                // A failure becomes its HTTP status as text, for example "409", so success and
                // refusal compare as strings in one assertEquals.
                answer.set(String.valueOf(error.getResponse().getStatus()));
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void carAndProviderAreReadFromTheUsersDetails() {
        // Logging in again inside the same test replaces the manager's user, so the later
        // assertions read the second and third seeded users' details.
        login("anna@domstad.example", "laden123");
        assertTrue(userManager.userHasCarDetails());
        assertEquals("GJ-123-K", userManager.getUserCarDetails().registration);
        assertEquals("model_3", userManager.getUserCarDetails().model);
        assertEquals("newmotion", userManager.getUserEVProvider().evProvider);
        assertEquals("NL-TNM-012345-6", userManager.getUserEVProvider().cardNumber);

        // Bram has a car but no provider, Carla neither.
        login("bram@domstad.example", "laden123");
        assertEquals("nissan", userManager.getUserCarDetails().make);
        // A user without a charging card gets null here rather than an empty object.
        assertNull(userManager.getUserEVProvider());
        login("carla@amstel.example", "laden123");
        assertFalse(userManager.userHasCarDetails());
    }

    @Test
    public void theUserSurvivesJavaSerialization() throws Exception {
        login("anna@domstad.example", "laden123");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeObject walks every object reachable from the User, so a non-serializable field
        // anywhere in its settings or detail list makes the test fail here.
        new ObjectOutputStream(bytes).writeObject(userManager.getUser());
        User copy = (User) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Only a nested settings flag and the detail list's length are compared on the copy, not
        // the whole object.
        assertEquals(userManager.getUser().settings.locationServicesEnabled, copy.settings.locationServicesEnabled);
        assertEquals(userManager.getUser().detailList.size(), copy.detailList.size());
    }

    @Test
    public void checkinAndCheckoutChangeTheUsersStateOnTheServer() {
        login("anna@domstad.example", "laden123");

        assertEquals("ok", send(cb -> userManager.checkin(101, 7200, cb)));
        // A successful call does not yet mean the local state has changed, so the test waits for
        // userIsCharging before it checks which region is held.
        waitFor(userManager::userIsCharging);
        assertTrue(userManager.userIsChargingHere(101));
        assertFalse(userManager.userIsChargingHere(102));

        // Checking out elsewhere is refused and changes nothing.
        assertEquals("409", send(cb -> userManager.checkout(102, cb)));
        assertEquals("ok", send(cb -> userManager.checkout(101, cb)));
        waitFor(() -> !userManager.userIsCharging());
    }
}
