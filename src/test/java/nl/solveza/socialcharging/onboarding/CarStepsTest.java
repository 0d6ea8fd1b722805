package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.ui.activities.onboarding.AvatarActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.CarActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.CarActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.CardNumberActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.CardNumberActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.ChooseListActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.LicensePlateActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.LicensePlateActivity_;

/**
 * The car and card steps of a user without car details: licence plate, make and model, provider
 * and card number, each saved on the server.
 */
public class CarStepsTest extends OnboardingTestCase {

    private UserManager userManager;

    @Before
    public void logIn() {
        login("carla@amstel.example", "laden123");
        userManager = UserManager_.getInstance_(Robolectric.setupActivity(Activity.class));
    }

    private UserCarDetails lookUp(String plate) {
        LicensePlateActivity activity = Robolectric.setupActivity(LicensePlateActivity_.class);
        type(activity, R.id.license_plate_edit_text, plate);
        click(activity, R.id.search_button);
        Intent car = waitForStart(activity, CarActivity_.class, 2);
        return (UserCarDetails) car.getSerializableExtra(CarActivity_.USER_CAR_DETAILS_EXTRA);
    }

    /** Opens the picker that the button starts, taps the item with the key and hands the choice back. */
    private void choose(Activity activity, int button, int requestCode, String key) {
        click(activity, button);
        Intent request = waitForStart(activity, ChooseListActivity_.class, requestCode);
        Activity picker = open(ChooseListActivity_.class, request);
        ListView list = picker.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ChooseListItem) list.getItemAtPosition(i)).getKey().equals(key)) {
                shadowOf(list).performItemClick(i);
            }
        }
        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowPicker.getResultIntent());
    }

    private CarActivity openCarScreen(Intent intent) {
        CarActivity activity = open(CarActivity_.class, intent);
        // The progress dialog closes once the makes and providers are loaded and stored.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void plateLookupFillsMakeAndModel() {
        UserCarDetails details = lookUp("GJ-123-K");
        assertEquals("GJ-123-K", details.registration);
        assertEquals("tesla", details.make);
        assertEquals(75f, details.capacity, 0f);

        CarActivity car = openCarScreen(new Intent().putExtra(CarActivity_.USER_CAR_DETAILS_EXTRA, details));
        assertEquals("GJ-123-K", text(car, R.id.license_plate_edit_text));
        assertEquals("Tesla", text(car, R.id.car_make_edit_text));
        assertEquals("Model 3", text(car, R.id.car_model_edit_text));
    }

    @Test
    public void unknownPlateGoesOnWithThePlateAlone() {
        UserCarDetails details = lookUp("AB-999-Z");
        assertEquals("AB-999-Z", details.registration);
        assertNull(details.make);
        assertNull(details.model);
    }

    @Test
    public void makeAndModelPickedFromTheListsAreSavedOnTheServer() {
        CarActivity car = openCarScreen(new Intent());
        choose(car, R.id.car_make_button, 3, "nissan");
        choose(car, R.id.car_model_button, 4, "leaf");
        assertEquals("Nissan", text(car, R.id.car_make_edit_text));
        assertEquals("Leaf", text(car, R.id.car_model_edit_text));
        type(car, R.id.license_plate_edit_text, "ZZ-001-B");

        click(car, R.id.save_car_button);
        waitForStart(car, CardNumberActivity_.class, 2);
        userManager.refreshUserFromServer();
        waitFor(userManager::userHasCarDetails);
        UserCarDetails saved = userManager.getUserCarDetails();
        assertEquals("ZZ-001-B", saved.registration);
        assertEquals("nissan", saved.make);
        assertEquals("leaf", saved.model);
        assertEquals(40f, saved.capacity, 0f);
    }

    @Test
    public void providerAndCardNumberAreSavedOnTheServer() {
        // The car screen stores the providers that the card screen lists.
        openCarScreen(new Intent());
        CardNumberActivity card = Robolectric.setupActivity(CardNumberActivity_.class);
        assertFalse(card.findViewById(R.id.save_button).isEnabled());

        choose(card, R.id.ev_provider_button, 5, "vattenfall");
        assertEquals("Vattenfall InCharge", text(card, R.id.ev_provider_edit_text));
        assertEquals("NL-NUO-", text(card, R.id.card_number_edit_text));
        type(card, R.id.card_number_edit_text, "NL-NUO-123456-7");

        click(card, R.id.save_button);
        waitForStart(card, AvatarActivity_.class, 2);
        userManager.refreshUserFromServer();
        waitFor(() -> userManager.getUserEVProvider() != null);
        assertEquals("vattenfall", userManager.getUserEVProvider().evProvider);
        assertEquals("NL-NUO-123456-7", userManager.getUserEVProvider().cardNumber);
    }
}
