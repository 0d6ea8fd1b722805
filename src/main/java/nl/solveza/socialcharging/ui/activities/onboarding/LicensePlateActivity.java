/*
 * Lets the user type a licence plate and looks it up through the REST charging-point service while
 * a progress dialog shows. It then passes a UserCarDetails to CarActivity with the plate plus any
 * make, model and capacity found. A failed or empty lookup still moves on with the plate alone.
 * CarActivity is opened for a result, and its OK finishes this screen with OK too.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.CarData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Onboarding step that looks the car up by its licence plate, then opens CarActivity with what was
 * found. An unknown plate opens CarActivity with the plate alone.
 */
@EActivity(R.layout.activity_license_plate)
public class LicensePlateActivity extends BaseActivity {

    @ViewById(R.id.license_plate_edit_text)
    protected AppCompatEditText mLicensePlateEditText;

    @AfterViews
    void afterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.screen_license_plate_title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("android/account/license_plate");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CarActivity finishing with OK closes this screen too.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Click(R.id.search_button)
    protected void searchButtonClicked() {
        final UserCarDetails userCarDetails = new UserCarDetails();
        // The plate is trimmed, so " AB-12-CD " is sent as "AB-12-CD"; an empty field still
        // triggers a lookup with an empty string.
        userCarDetails.registration = mLicensePlateEditText.getText().toString().trim();

        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        // Retrofit delivers this callback on the main thread, so dismissing the dialog and
        // starting the next activity from it is done on the UI thread.
        RestClient.chargingPointService().getCar(userCarDetails.registration, new Callback<CarData>() {
            @Override
            public void success(CarData carData, Response response) {
                progressDialog.dismiss();
                // A response with no car leaves make, model and capacity unset, so CarActivity
                // gets only the plate.
                if (carData != null && carData.car != null) {
                    userCarDetails.make = carData.car.make;
                    userCarDetails.model = carData.car.model;
                    userCarDetails.capacity = carData.car.capacity;
                }
                determineNextActivity(userCarDetails);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors are treated like an unknown plate: the dialog closes and
                // the flow continues with the plate alone.
                progressDialog.dismiss();
                determineNextActivity(userCarDetails);
            }
        });
    }

    private void determineNextActivity(UserCarDetails userCarDetails) {
        // Request code 2 must match the check in onActivityResult for CarActivity's OK to close
        // this screen.
        CarActivity_.intent(this).userCarDetails(userCarDetails).startForResult(2);
    }
}
