package nl.solveza.socialcharging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.squareup.picasso.Picasso;
import de.greenrobot.event.EventBus;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.push.NotificationReceivedHandler;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AuthSessionData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the app's tests: the app runs under Robolectric against the backend stand-in, started
 * once on a free port that the app's settings point at. Each test starts from the seeded backend
 * and fresh singletons, as a new app process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer backend;

    static {
        try {
            backend = BackendServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("socialcharging.api.root", backend.root());
        System.setProperty("socialcharging.directions.root", backend.directionsBase());
    }

    private static final String[] SINGLETONS = {
            "managers.user.UserManager_", "managers.user.EVProvidersManager_",
            "managers.user.UnreadNotificationsManager_", "managers.points.ChargingPointsManager_",
            "managers.points.AvailabilityManager_", "managers.GeofencingManager_",
            "managers.GooglePlayServicesManager_", "push.NotificationReceivedHandler_"};

    @Before
    public void resetApp() throws Exception {
        backend.reset();
        for (String name : SINGLETONS) {
            setStatic(Class.forName("nl.solveza.socialcharging." + name), "instance_", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        // Picasso's singleton would keep the previous test's application and loads, and a push's
        // region waits for the next map.
        setStatic(Picasso.class, "singleton", null);
        NotificationReceivedHandler.regionId = 0;
        // The application hands singletons to OneSignal as it starts: it starts again on fresh ones.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, while background work and the backend
     * answer; fails after ten seconds. The app's clock moves on as real time does, so that delayed
     * work, such as Picasso's batched deliveries, gets done.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A callback of the app's REST services that the test waits on; a failure fails the test. */
    public static class Answer<T> implements Callback<T> {
        private final AtomicReference<T> value = new AtomicReference<>();

        @Override
        public void success(T t, Response response) {
            value.set(t);
        }

        @Override
        public void failure(RetrofitError error) {
            throw new AssertionError(error);
        }

        public T get() {
            waitFor(() -> value.get() != null);
            return value.get();
        }
    }

    /**
     * Logs in as the app does after registering: POST /auth_session.json, then the user is kept.
     */
    protected static User login(String emailaddress, String password) {
        Answer<AuthSessionData> answer = new Answer<>();
        RestClient.userService().loginUser(UserServiceHelper.getLoginJsonObject(emailaddress, password), answer);
        User user = answer.get().userList.get(0);
        UserManager_.getInstance_(RuntimeEnvironment.getApplication()).setUser(user);
        assertNotNull(user);
        return user;
    }
}
