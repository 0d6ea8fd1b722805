package nl.solveza.socialcharging.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.TabsFragmentPagerAdapter;
import nl.solveza.socialcharging.ui.activities.onboarding.SplashActivity_;

/**
 * The README's start command: the app starts as Android starts it, at SplashActivity_ under
 * Robolectric against the backend stand-in, and a new user follows the route through onboarding to the main screen.
 * Each screen's title and visible texts are printed. Run it with mvn -q test -Dtest=StartApp.
 */
public class StartApp extends OnboardingTestCase {

    @Test
    public void start() throws Exception {
        Activity splash = show(Robolectric.setupActivity(SplashActivity_.class));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        Activity onboarding = next(splash);

        click(onboarding, R.id.create_account_button);
        Activity createAccount = next(onboarding);
        type(createAccount, R.id.name_text, "Demo Driver");
        type(createAccount, R.id.emailaddress_text, "demo@example.com");
        type(createAccount, R.id.password_text, "demo123");
        type(createAccount, R.id.password_check_text, "demo123");
        ((CheckBox) createAccount.findViewById(R.id.terms_and_conditions_accept_checkbox)).setChecked(true);
        ((CheckBox) createAccount.findViewById(R.id.privacy_policy_accept_checkbox)).setChecked(true);
        click(createAccount, R.id.create_account_button);

        Activity licensePlate = next(createAccount);
        type(licensePlate, R.id.license_plate_edit_text, "S-123-AB");
        click(licensePlate, R.id.search_button);
        Activity car = next(licensePlate);
        click(car, R.id.save_car_button);
        Activity card = next(car);
        click(card, R.id.skip_button);
        Activity avatar = next(card);
        click(avatar, R.id.skip_button);
        Activity accountCreated = next(avatar);
        click(accountCreated, R.id.tour_button);

        Activity tour = next(accountCreated);
        ViewPager pager = tour.findViewById(R.id.view_pager);
        TabsFragmentPagerAdapter pages = (TabsFragmentPagerAdapter) pager.getAdapter();
        for (int page = 1; page < pages.getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("   (swipe) " + title(tour) + ": " + text(pages.getItem(page).getView(), R.id.message_text_view));
        }
        pages.getItem(pages.getCount() - 1).getView().findViewById(R.id.ready_button).performClick();
        Activity ready = next(tour);
        click(ready, R.id.ready_button);

        // Each step closes with OK, down to the onboarding screen, which opens the main screen.
        Activity[] steps = {ready, tour, accountCreated, avatar, card, car, licensePlate, createAccount, onboarding};
        for (int i = 1; i < steps.length; i++) {
            shadowOf(steps[i]).receiveResult(steps[i - 1].getIntent(), shadowOf(steps[i - 1]).getResultCode(), null);
        }
        // The map is drawn by the maps stand-in, so its markers are counted.
        Activity main = next(onboarding);
        SupportMapFragment mapFragment = (SupportMapFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.map_container);
        mapFragment.getMapAsync(map -> System.out.println("   (map) " + map.getMarkers().size() + " markers"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the activity starts next, once it does, and prints it. */
    private static Activity next(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
        // A screen that loads shows a progress dialog until it has its data.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return show(shown);
    }

    private static CharSequence title(Activity screen) {
        AppCompatActivity activity = (AppCompatActivity) screen;
        return activity.getSupportActionBar() != null ? activity.getSupportActionBar().getTitle() : activity.getTitle();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + title(screen));
        print(screen.findViewById(android.R.id.content));
        return screen;
    }

    /** Prints the texts of the visible views, a hint in brackets where a field is empty. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof Toolbar) {
            return;
        }
        if (view instanceof ViewPager) {
            view = ((ViewPager) view).getChildAt(0);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() != null && textView.getHint().length() > 0 ? "[" + textView.getHint() + "]" : null;
            if (text != null) {
                System.out.println("   " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
