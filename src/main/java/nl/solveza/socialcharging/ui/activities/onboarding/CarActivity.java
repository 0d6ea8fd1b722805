/*
 * Collects the user's car during onboarding: licence plate, make and model, optionally prefilled
 * from a UserCarDetails extra. It loads the car catalogue from the server, stores it through
 * EVProvidersManager, and then keeps the make index so chosen keys can be shown as names. Make and
 * model are picked in ChooseListActivity, and the chosen keys come back through onActivityResult,
 * which updates state and redraws through displayData. Saving sends plate, make, model and
 * capacity in one profile update and then starts CardNumberActivity, whose OK result finishes this
 * screen with OK.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.CarHelper;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.interfaces.SaveCallback;
import nl.solveza.socialcharging.managers.user.EVProvidersManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.car.CarMake;
import nl.solveza.socialcharging.models.car.CarModel;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.CarsData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * mNewCarMake and mNewCarModel hold keys, not display names. displayData looks them up in
 * mCarMakeIndex, so until the catalogue arrives the make and model cells show the choose hint even
 * when values were prefilled.
 */
@EActivity(R.layout.activity_car)
public class CarActivity extends BaseActivity {

    //
    // UI
    // ################################################################

    @ViewById(R.id.license_plate_edit_text) protected AppCompatEditText mLicensePlateEditText;
    @ViewById(R.id.car_make_edit_text) protected AppCompatEditText mCarMakeEditText;
    @ViewById(R.id.car_model_edit_text) protected AppCompatEditText mCarModelEditText;

    //
    // Variables
    // ################################################################

    @Bean protected EVProvidersManager evProvidersManager;
    @Bean protected UserManager userManager;

    /**
     * Optional prefill. Empty strings and zero capacity in it leave the field defaults unchanged.
     */
    @Extra protected UserCarDetails userCarDetails;

    /**
     * Maps make key to CarMake. It is filled only after the car list has loaded and the save has
     * succeeded, and is empty until then.
     */
    private HashMap<String, CarMake> mCarMakeIndex = new HashMap<>();
    /**
     * Plate as last taken from the edit text; displayData writes this value back into the field on
     * each redraw.
     */
    private String mNewLicensePlate = "";
    private String mNewCarMake = "";
    private String mNewCarModel = "";
    /**
     * Capacity of the chosen model. It comes from the prefill or from the catalogue entry in
     * displayData, is reset to 0 when the make changes, and is sent as String.valueOf, so an
     * unknown capacity goes out as 0.0.
     */
    private float mNewCarCapacity = 0;

    //
    // Activity lifecycle
    // ################################################################

    @AfterViews void afterViews() {
        setupUI();
        loadData();
    }

    @Override protected void onResume() {
        super.onResume();
        this.trackScreen("android/account/car");
    }

    //
    // UI
    // ################################################################

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.screen_car_title);
        }
    }


    //
    // Loading data models
    // ################################################################

    private void loadData() {

        // Check for predefined extras
        if (userCarDetails != null) {
            if (!StringUtils.isEmpty(userCarDetails.registration))
                mNewLicensePlate = userCarDetails.registration;
            if (!StringUtils.isEmpty(userCarDetails.make))
                mNewCarMake = userCarDetails.make;
            if (!StringUtils.isEmpty(userCarDetails.model))
                mNewCarModel = userCarDetails.model;
            if (userCarDetails.capacity != 0)
                mNewCarCapacity = userCarDetails.capacity;
        }

        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        RestClient.chargingPointService().getCars("sc", new Callback<CarsData>() {
            @Override public void success(final CarsData carsData, Response response) {
                if (carsData.carsIndexData != null && carsData.carsIndexData.carIndex != null) {
                    evProvidersManager.saveData(carsData, new SaveCallback() {
                        @Override public void onSuccess() {
                            progressDialog.dismiss();
                            mCarMakeIndex = carsData.carsIndexData.carIndex;
                            displayData();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override public void failure(RetrofitError error) {
                // On failure, or when the index is missing, the dialog closes and displayData
                // never runs. Prefilled make and model then stay unshown but are still sent by
                // saveData, while the plate field stays empty.
                progressDialog.dismiss();
            }
        });
    }

    //
    // Activity results
    // ################################################################

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // CardNumberActivity
            if (requestCode == 2) {
                // CardNumberActivity returning OK finishes this screen with OK as well, unwinding
                // the onboarding chain.
                setResult(RESULT_OK);
                finish();
            // ChooseListActivity for car make
            } else if (requestCode == 3) {
                String newCarMake = data.getStringExtra(ChooseListActivity.CHOSEN_LIST_ITEM_KEY_EXTRA);

                // Compared ignoring case. A different make clears model and capacity, because the
                // old model belongs to another make's list. The chosen key is taken either way, so
                // a prefilled make in another case is found in the index.
                if (!newCarMake.equalsIgnoreCase(mNewCarMake)) {
                    // When car make changes, set model to startState
                    mNewCarModel = "";
                    mNewCarCapacity = 0;
                }
                mNewCarMake = newCarMake;
                displayData();
            } else if (requestCode == 4) {
                // ChooseListActivity for car model
                String newCarModel = data.getStringExtra(ChooseListActivity.CHOSEN_LIST_ITEM_KEY_EXTRA);

                // Capacity is not set here; displayData takes it from the model entry. Compared
                // with case, so a prefilled model in another case takes the list's key.
                if (!newCarModel.equals(mNewCarModel)) {
                    // Set car model specific values
                    mNewCarModel = newCarModel;

                    // Choosing the same model again skips the redraw.
                    displayData();
                }
            }
        }
    }

    //
    // Displaying data
    // ################################################################

    private void displayData() {
        // Header
        String text;
        String hint;

        // Default to unknown sign
        String unknownSign = getString(R.string.car_detail_unkown_cell_value);
        // A cell with no value shows empty text with a hint, and a found value clears the hint.
        // The plate uses the unknown hint; make and model use the choose hint.
        String addSign = getString(R.string.car_detail_choose_cell_value);

        text = "";
        hint = unknownSign;

        if (!StringUtils.isEmpty(mNewLicensePlate)) {
            text = mNewLicensePlate;
            hint = "";
        }

        mLicensePlateEditText.setText(text);
        mLicensePlateEditText.setHint(hint);

        // Car make cell
        text = "";
        hint = addSign;

        // Validate car make
        if (!StringUtils.isEmpty(mNewCarMake)) {
            // A make key not found in the index, for example before the catalogue loads, leaves
            // the cell empty with the choose hint.
            CarMake carMake = mCarMakeIndex.get(mNewCarMake);
            if (carMake != null) {
                text = carMake.name;
                hint = "";
            }
        }

        mCarMakeEditText.setText(text);
        mCarMakeEditText.setHint(hint);

        // Car model cell
        text = "";
        hint = addSign;

        if (!StringUtils.isEmpty(mNewCarMake)) {
            CarMake carMake = mCarMakeIndex.get(mNewCarMake);
            if (carMake != null) {
                if (!ListUtils.isEmpty(carMake.models)) {
                    // The model key is looked up inside the chosen make. When it is found, its
                    // capacity overwrites mNewCarCapacity here, which is the only place a chosen
                    // model sets capacity.
                    CarModel carModel = carMake.models.get(mNewCarModel);
                    if (carModel != null) {
                        text = carModel.name;
                        mNewCarCapacity = carModel.capacity;
                        hint = "";
                    }
                }
            }
        }

        mCarModelEditText.setText(text);
        mCarModelEditText.setHint(hint);
    }

    //
    // Saving data
    // ################################################################

    @Click(R.id.save_car_button) protected void saveCarButtonClicked() {
        saveData();
    }

    private void saveData() {
        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        // The plate is read from the field at save time, not from mNewLicensePlate, so text typed
        // after the last chooser visit is included.
        String licensePlate = mLicensePlateEditText.getText().toString().trim();

        final JsonObject jsonObject = UserServiceHelper.getUpdateUserObject(
                licensePlate,
                mNewCarMake,
                mNewCarModel,
                String.valueOf(mNewCarCapacity)
        );

        RestClient.userService().updateUser(userManager.getUser().userId, jsonObject, new Callback<ResponseData>() {
            @Override public void success(ResponseData responseData, Response response) {
                progressDialog.dismiss();
                userManager.refreshUserFromServer();
                determineNextActivity();
            }

            @Override public void failure(RetrofitError error) {
                Log.d("API", "Save car: " + error.toString());
                progressDialog.dismiss();
                getFeedbackDialog(R.string.feedback_save_car_error_title, R.string.feedback_save_car_error_message, null, error).show();
            }
        });
    }

    //
    // Choose list activities
    // ################################################################

    @Click(R.id.car_make_button)
    protected void carMakeButtonClicked() {
        startCarMakeChooseActivity();
    }

    @Click(R.id.car_model_button)
    protected void carModelButtonClicked() {
        startCarModelChooseActivity();
    }

    /**
     * Keeps the typed plate before a chooser opens; without this, displayData on return would
     * overwrite the field with the older mNewLicensePlate.
     */
    private void saveEditedData() {
        mNewLicensePlate = mLicensePlateEditText.getText().toString().trim();
    }

    private void startCarMakeChooseActivity() {
        saveEditedData();

        String title = getString(R.string.car_detail_make_cell_title);
        // Built from whatever index is loaded, so before the catalogue arrives it comes from the
        // empty map.
        ArrayList<ChooseListItem> itemList = CarHelper.getCarMakeItemList(this, mCarMakeIndex);
        String itemSelectedKey = mNewCarMake;

        ChooseListActivity_.intent(this)
                .title(title)
                .itemList(itemList)
                .itemSelectedKey(itemSelectedKey)
                .startForResult(3);
    }

    private void startCarModelChooseActivity() {
        saveEditedData();

        String title = getString(R.string.car_detail_model_cell_title);
        // Uses the current make key, so after a make change the list offers that make's models.
        ArrayList<ChooseListItem> itemList = CarHelper.getCarModelItemList(this, mCarMakeIndex, mNewCarMake);
        String itemSelectedKey = mNewCarModel;

        ChooseListActivity_.intent(this)
                .title(title)
                .itemList(itemList)
                .itemSelectedKey(itemSelectedKey)
                .startForResult(4);
    }

    //
    // Next activity
    // ################################################################

    private void determineNextActivity() {
        // Request code 2 ties into the first branch of onActivityResult.
        CardNumberActivity_.intent(this).startForResult(2);
    }
}
