/*
 * Shows the signed-in user's profile, car, charging card and two settings, and lets the user edit
 * them and save them to the server. After the views are bound, the settings rows are built and the
 * car index is fetched; displayData then fills every field. Each field shows a pending edit held
 * in an mNew* field, or else the stored value from userManager, or else a hint. Choices made in
 * picker screens come back through onActivityResult and are repainted. Saving validates the form,
 * may upload a new avatar in the background, then sends two updateUser calls one after the other;
 * only when both succeed are the settings committed and geofencing restarted.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.enums.AccountFormItem;
import nl.solveza.socialcharging.exceptions.DataException;
import nl.solveza.socialcharging.helpers.CarHelper;
import nl.solveza.socialcharging.helpers.StringHelper;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.interfaces.SaveCallback;
import nl.solveza.socialcharging.managers.GeofencingManager;
import nl.solveza.socialcharging.managers.TrackerManager;
import nl.solveza.socialcharging.managers.user.EVProvidersManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.car.CarMake;
import nl.solveza.socialcharging.models.car.CarModel;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.models.car.EVProvider;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.models.user.UserCarDetails;
import nl.solveza.socialcharging.models.user.UserEVProvider;
import nl.solveza.socialcharging.models.user.UserSettings;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.CarsData;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.UploadData;
import nl.solveza.socialcharging.ui.activities.main.AccountSettingActivity;
import nl.solveza.socialcharging.ui.activities.main.AccountSettingActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.ChooseListActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.ChooseListActivity_;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.ui.views.dialogs.QuestionDialog;
import nl.solveza.socialcharging.ui.views.lists.AccountFormListItem;
import nl.solveza.socialcharging.ui.views.lists.AccountFormListItem_;
import nl.solveza.socialcharging.ui.views.user.AvatarView;
import nl.solveza.socialcharging.utils.BitmapUtils;
import nl.solveza.socialcharging.utils.ExternalIntentUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

@EFragment(R.layout.fragment_account)
public class AccountFragment extends BaseFragment implements AccountFormListItem.AccountFormListItemListener {

    /**
     * Request codes tell results apart in onActivityResult and onRequestPermissionsResult, so each
     * must differ from the others; the nine codes here are all distinct.
     */
    private static final int REQUEST_CHOOSE_CAR_MAKE = 3;
    private static final int REQUEST_CHOOSE_CAR_MODEL = 4;
    private static final int REQUEST_CHOOSE_EV_PROVIDER = 5;
    private static final int REQUEST_LOCATION_SERVICES = 6;
    private static final int REQUEST_SMART_CHARGING = 7;
    private static final int REQUEST_IMAGE_CAPTURE = 10;
    private static final int REQUEST_PICK_IMAGE = 9;
    private static final int REQUEST_PERMISSIONS_CAMERA = 12;
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 13;

    @Bean protected UserManager userManager;
    @Bean protected EVProvidersManager evProvidersManager;
	@Bean protected GeofencingManager geofencingManager;

    /**
     * Bound by AndroidAnnotations once the layout is inflated, so these views are only usable from
     * afterViews onward.
     */
    @ViewById(R.id.header_text) protected TextView mHeaderText;
    @ViewById(R.id.avatar_view) protected AvatarView mAvatarView;
    @ViewById(R.id.avatar_edit_button) protected ImageView mAvatarEditButton;
    @ViewById(R.id.username_edit_text) protected AppCompatEditText mUsernameEditText;
    @ViewById(R.id.email_edit_text) protected TextView mEmailEditText;
    @ViewById(R.id.license_plate_edit_text) protected AppCompatEditText mLicensePlateEditText;
    @ViewById(R.id.car_make_edit_text) protected TextView mCarMakeEditText;
    @ViewById(R.id.car_make_indicator) protected ImageView mCarMakeIndicator;
    @ViewById(R.id.car_make_button) protected View mCarMakeButton;
    @ViewById(R.id.car_model_edit_text) protected TextView mCarModelEditText;
    @ViewById(R.id.car_model_indicator) protected ImageView mCarModelIndicator;
    @ViewById(R.id.car_model_button) protected View mCarModelButton;
    @ViewById(R.id.car_capacity_edit_text) protected AppCompatEditText mCarCapacityEditText;
    @ViewById(R.id.ev_provider_edit_text) protected TextView mEVProviderEditText;
    @ViewById(R.id.ev_provider_indicator) protected ImageView mEvProviderIndicator;
    @ViewById(R.id.ev_provider_button) protected View mEvProviderButton;
    @ViewById(R.id.card_number_edit_text) protected AppCompatEditText mCardNumberEditText;
    @ViewById(R.id.temp_container) protected LinearLayout mTempContainer;
    @ViewById(R.id.logout_button) protected Button mLogoutButton;

    // Empty until the car list is in, and after it failed to load.
    private HashMap<String, CarMake> mCarMakeIndex = new HashMap<>();
    /**
     * Picks which menu onCreateOptionsMenu inflates; only switchEditMode changes it.
     */
    private boolean mInEditMode;
	/**
	 * Avatar picked or captured but not yet uploaded. While non-null, uploadData goes through
	 * uploadImage, and displayData leaves the preview alone instead of redrawing the stored
	 * avatar.
	 */
	private Bitmap mNewAvatarBitmap;
    /**
     * Image source returned by a successful avatar upload; saveData sends it in place of
     * user.avatar when it is not empty.
     */
    private String mNewAvatar;
    /**
     * Pending edits: null means untouched, so the getters and displayData fall back to the stored
     * value; saveEditedData fills these from the text fields before a picker opens.
     */
    private String mNewUsername;
    private String mNewEmail;
    private String mNewLicencePlate;
    /**
     * A value of 0 means no override, so displayData shows the stored capacity instead; it is
     * reset to 0 when a different make is chosen.
     */
    private float mNewCarCapacity;
    /**
     * Key into mCarMakeIndex, not a display name.
     */
    private String mNewCarMake;
    /**
     * Key into the chosen make's models; "" means the model was cleared, which differs from null
     * (not edited).
     */
    private String mNewCarModel;
    private String mNewEvProvider;
    private String mNewCardNumber;
    /**
     * Written by createImageFile before the camera opens and read back by setPic when the camera
     * returns.
     */
    private String mCurrentPhotoPath;
    /**
     * Rows built by setupUI; each wraps an AccountFormItem that keeps an initial value and an
     * uncommitted updated value.
     */
    private List<AccountFormListItem> mAccountFormListItems;
    /**
     * Kept as a field because it is dismissed in a later callback of the save chain, not in the
     * method that shows it.
     */
    private ProgressDialog mProgressDialog;

	/**
	 * setupUI must run before loadData, because displayData, reached from loadData's callback,
	 * iterates the rows that setupUI creates.
	 */
	@AfterViews
    void afterViews() {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        setupUI();
		loadData();
	}

    @Override
    public void onResume() {
        super.onResume();
		// Runs on every resume, so each return to this screen is tracked again.
		getBaseActivity().trackScreen(TrackerManager.SCREEN_ACCOUNT);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled pickers, camera or gallery return another result code and leave all pending
		// state as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				// The gallery image is decoded at full size; on IOException the previous avatar
				// stays in place.
				Uri filePath = intent.getData();
				try {
					mNewAvatarBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
					mAvatarView.updateBitmap(mNewAvatarBitmap);
				} catch (IOException ignored) {}
			} else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The camera writes into the file created in createImageFile; setPic decodes it
                // from mCurrentPhotoPath.
                setPic();
			} else if (requestCode == REQUEST_CHOOSE_CAR_MAKE) {
                String value = intent.getStringExtra(ChooseListActivity.CHOSEN_LIST_ITEM_KEY_EXTRA);
                // Only a different make, compared case-insensitively, clears model and capacity,
                // because the old model belongs to the old make. While mNewCarMake is null,
                // equalsIgnoreCase returns false, so the first pick always counts as a change.
                if (!value.equalsIgnoreCase(mNewCarMake)) {
                    mNewCarMake = value;
                    // "" rather than null, so getCurrentCarModel does not fall back to the stored
                    // model of the previous make.
                    mNewCarModel = "";
                    mNewCarCapacity = 0;
                    displayData();
                }
			} else if (requestCode ==  REQUEST_CHOOSE_CAR_MODEL) {
                String value = intent.getStringExtra(ChooseListActivity.CHOSEN_LIST_ITEM_KEY_EXTRA);
                // Picking the same model again skips the repaint; a new model leads displayData to
                // copy that model's capacity.
                if (!value.equalsIgnoreCase(mNewCarModel)) {
                    mNewCarModel = value;
                    displayData();
                }
            } else if (requestCode ==  REQUEST_CHOOSE_EV_PROVIDER) {
                String value = intent.getStringExtra(ChooseListActivity.CHOSEN_LIST_ITEM_KEY_EXTRA);
                if (!value.equalsIgnoreCase(mNewEvProvider)) {
                    mNewEvProvider = value;
                    displayData();
                }
			} else if (requestCode ==  REQUEST_LOCATION_SERVICES) {
				// The returned value only becomes the row's updated value; it is committed to the
				// row by saveAccountFormListItems after a successful save.
				Serializable enabled = intent.getSerializableExtra(AccountSettingActivity.LIST_ITEM_VALUE_CHANGED_EXTRA);
                updateAccountFormListItem(AccountFormItem.LOCATION_SERVICES, enabled);
			} else if (requestCode ==  REQUEST_SMART_CHARGING) {
				Serializable enabled = intent.getSerializableExtra(AccountSettingActivity.LIST_ITEM_VALUE_CHANGED_EXTRA);
                updateAccountFormListItem(AccountFormItem.SMART_CHARGING, enabled);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Each grant re-enters checkPermissions, which asks for the next missing permission or
		// starts the camera. Example: with neither permission granted, camera is asked first; once
		// it is granted, storage is asked; once that is granted, the camera opens. Any denial
		// shows a dialog and stops the chain.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSIONS_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkPermissions();
			} else {
				getBaseActivity().getFeedbackDialog(R.string.feedback_camera_permission_denied_title, R.string.feedback_camera_permission_denied_message).show();
			}
		} else if (requestCode == REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkPermissions();
			} else {
				getBaseActivity().getFeedbackDialog(R.string.feedback_write_external_storage_permission_denied_title, R.string.feedback_write_external_storage_permission_denied_message).show();
			}
		}
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// switchEditMode invalidates the options menu, so this runs again and swaps between the
		// edit menu and the normal menu.
		if (mInEditMode) {
			menuInflater.inflate(R.menu.menu_account_edit, menu);
		} else {
			menuInflater.inflate(R.menu.menu_account, menu);
		}
		super.onCreateOptionsMenu(menu, menuInflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_edit:
				switchEditMode(true);
				return true;
			case R.id.action_save:
				// Only starts validation; edit mode ends only when both server updates succeed.
				validateData();
				return true;
			case R.id.action_cancel:
				// Pending edits must be cleared before displayData, or the discarded values would
				// be painted again; leaving edit mode comes last so the repainted form is what
				// stays on screen.
				resetData();
				displayData();
				switchEditMode(false);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Builds one row per setting in a fixed order, each followed by a divider, and registers this
     * fragment as the row listener so taps reach accountFormListItemClicked.
     */
    private void setupUI() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        List<AccountFormItem> items = new ArrayList<>();
        items.add(AccountFormItem.LOCATION_SERVICES);
        items.add(AccountFormItem.SMART_CHARGING);

        mAccountFormListItems = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            AccountFormItem accountFormItem = items.get(i);
            AccountFormListItem listItem = AccountFormListItem_.build(getActivity());
            listItem.setAccountFormItem(accountFormItem);
            listItem.setListener(this);
            mTempContainer.addView(listItem);
            mAccountFormListItems.add(listItem);

            // Inflated with attachToRoot false so the divider can be added explicitly right after
            // its row.
            View divider = inflater.inflate(R.layout.list_view_divider_secondary, mTempContainer, false);
            mTempContainer.addView(divider);
        }
    }

    /**
     * Fetches the car index, hands it to evProvidersManager.saveData, and only in that save's
     * onSuccess stores the index and calls displayData. On failure, or when the index is missing,
     * an error dialog is shown and displayData is not called from here.
     */
    private void loadData() {
        final ProgressDialog progressDialog = getBaseActivity().getProgressDialog();
        progressDialog.show();
        RestClient.chargingPointService().getCars("sc", new Callback<CarsData>() {
            @Override
            public void success(final CarsData carsData, Response response) {
                // The callback can arrive after the fragment has left its activity; then nothing
                // is touched.
                if (getActivity() != null) {
                    if (carsData.carsIndexData != null && carsData.carsIndexData.carIndex != null) {
                        evProvidersManager.saveData(carsData, new SaveCallback() {
                            @Override
                            public void onSuccess() {
                                progressDialog.dismiss();
                                // Until this runs the index is empty, so any make key fails its
                                // lookup in displayData and the make and model fields stay blank.
                                mCarMakeIndex = carsData.carsIndexData.carIndex;
                                displayData();
                            }
                        });
                    } else {
                        // A response without a car index counts as a load error, like a network
                        // failure.
                        progressDialog.dismiss();
                        getBaseActivity().getFeedbackDialog(R.string.feedback_load_account_error_title, R.string.feedback_load_account_error_message, null, null).show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    getBaseActivity().getFeedbackDialog(R.string.feedback_load_account_error_title, R.string.feedback_load_account_error_message, null, error).show();
                }
            }
        });
    }

    /**
     * Enables the text fields and attaches the pick-button listeners only in edit mode, so pickers
     * cannot open while viewing. mInEditMode is set before invalidateOptionsMenu so the rebuilt
     * menu matches the new mode.
     */
    private void switchEditMode(boolean editMode) {
        for (AccountFormListItem listItem : mAccountFormListItems) {
            listItem.setEditMode(editMode);
        }

        mUsernameEditText.setEnabled(editMode);
        mEmailEditText.setEnabled(editMode);
        mLicensePlateEditText.setEnabled(editMode);
        mCardNumberEditText.setEnabled(editMode);

		if (editMode) {
			// The listeners are swapped rather than the buttons disabled; detaching them with null
			// makes the buttons inert outside edit mode.
			mCarMakeButton.setOnClickListener(carMakeClickListener);
			mCarModelButton.setOnClickListener(carModelClickListener);
			mEvProviderButton.setOnClickListener(evProviderClickListener);

			mCarMakeIndicator.setVisibility(View.VISIBLE);
			mCarModelIndicator.setVisibility(View.VISIBLE);
			mEvProviderIndicator.setVisibility(View.VISIBLE);
		} else {
			mCarMakeButton.setOnClickListener(null);
			mCarModelButton.setOnClickListener(null);
			mEvProviderButton.setOnClickListener(null);

			mCarMakeIndicator.setVisibility(View.GONE);
			mCarModelIndicator.setVisibility(View.GONE);
			mEvProviderIndicator.setVisibility(View.GONE);
		}

		mInEditMode = editMode;

		getActivity().invalidateOptionsMenu();
	}

    /**
     * Clears the listed pending fields back to null so the getters fall back to stored values, and
     * drops uncommitted row values.
     */
    private void resetData() {
        mNewAvatarBitmap = null;
        mNewAvatar = null;
		mNewUsername = null;
		mNewEmail = null;
		mNewLicencePlate = null;
        mNewCarMake = null;
        mNewCarModel = null;
        mNewEvProvider = null;
		mNewCardNumber = null;

        resetAccountFormListItems();
	}
	
	/**
	 * For each field, the value comes from the pending edit, then the stored user data, then it is
	 * left empty with a placeholder hint. A hint is cleared whenever a value is shown so text and
	 * hint never appear together.
	 */
	private void displayData() {
        User user = userManager.getUser();
        UserCarDetails carDetails = userManager.getUserCarDetails();
        UserEVProvider userEVProvider = userManager.getUserEVProvider();

        // Stored settings become each row's initial value on every call, while updated values held
        // in the rows are left to the rows themselves.
        int locationServicesValue = getCurrentLocationServices();
        int smartChargingValue = getCurrentSmartCharging();

        for (AccountFormListItem listItem : mAccountFormListItems) {
            AccountFormItem accountFormItem = listItem.getAccountFormItem();
            switch (accountFormItem) {
                case LOCATION_SERVICES:
                    accountFormItem.setInitialValue(locationServicesValue);
                    break;
                case SMART_CHARGING:
                    accountFormItem.setInitialValue(smartChargingValue);
                    break;
                default:
                    break;
            }
            // Redraws the row from its AccountFormItem after the initial value changes.
            listItem.notifyUpdated();
        }

        // Don't overwrite picked Bitmap
        if (mNewAvatarBitmap == null) {
            mAvatarView.updateUser(user);
        }

        // A pending username wins only if it is not empty; an emptied field falls back to the
        // stored name in both header and field.
        String headerText = !StringUtils.isEmpty(mNewUsername) ? mNewUsername : user.username;
        String username = !StringUtils.isEmpty(mNewUsername) ? mNewUsername : user.username;
        String email = !StringUtils.isEmpty(mNewEmail) ? mNewEmail : user.emailaddress;

        String licensePlate;
        // Placeholder hints are the defaults; branches below clear them once a value is found.
        String licensePlateHint = getString(R.string.car_detail_unkown_cell_value);
        String carMake;
        String carMakeHint = getString(R.string.car_detail_choose_cell_value);
        String carModel;
        String carModelHint = getString(R.string.car_detail_choose_cell_value);
        String carCapacity;
        String carCapacityHint = getString(R.string.car_detail_unkown_cell_value);
        String evProvider;
        String evProviderHint = getString(R.string.car_detail_choose_cell_value);
        String cardNumber;
        String cardNumberHint = "";

		if (carDetails != null) {
			// Any non-null pending plate wins, even "": after saveEditedData copies an emptied
			// field, the stored plate is not shown and the placeholder hint appears.
			licensePlate = mNewLicencePlate != null ? mNewLicencePlate : (carDetails.registration != null ? carDetails.registration : null);
			if (!StringUtils.isEmpty(licensePlate)) {
                licensePlateHint = "";
			} else {
                licensePlate = "";
			}

            // The make key is resolved through mCarMakeIndex; a key unknown to the index shows a
            // blank make with the choose hint.
            String carMakeValue = getCurrentCarMake();
            if (!StringUtils.isEmpty(carMakeValue)) {
				CarMake make = mCarMakeIndex.get(carMakeValue);
				if (make != null) {
                    carMake = make.name;

                    String carModelValue = getCurrentCarModel();
                    CarModel model;
					// The model is looked up by key inside the resolved make's models; only when
					// both are found are both hints cleared.
					if (!ListUtils.isEmpty(make.models) && ((model = make.models.get(carModelValue)) != null)) {
						carModel = model.name;
						if (mNewCarModel != null) {
							// When a model was picked in this session, its capacity is copied into
							// the carDetails object from userManager, so the capacity branch below
							// shows the new model's capacity.
							carDetails.capacity = model.capacity;
						}
                        carMakeHint = "";
                        carModelHint = "";
					} else {
                        // Make found but no matching model: the make hint goes away while the
                        // model field keeps its choose hint.
                        carMakeHint = "";
                        carModel = "";
					}
				} else {
                    carMake = "";
                    carModel = "";
				}
			} else {
                carMake = "";
                carModel = "";
                // With no make there can be no model, so the pending model is forced to "" and the
                // stored model is not reused.
                mNewCarModel = "";
			}

            // mNewCarCapacity wins when non-zero, then the stored capacity; 0 in both shows the
            // placeholder hint. Example: after picking a model whose capacity is 75,
            // carDetails.capacity is 75 and the field shows the formatted 75.
            if (mNewCarCapacity != 0) {
                carCapacity = StringHelper.getFormattedNumber(mNewCarCapacity);
                carCapacityHint = "";
            } else if (carDetails.capacity != 0) {
                carCapacity = StringHelper.getFormattedNumber(carDetails.capacity);
                carCapacityHint = "";
            } else {
                carCapacity = "";
            }
		} else {
            // Without stored car details every car field stays blank with its default hint, even
            // if a make was picked.
            licensePlate = "";
            carMake = "";
            carModel = "";
            carCapacity = "";
		}

        String evProviderValue = getCurrentEVProvider();
        if (!StringUtils.isEmpty(evProviderValue)) {
            // The provider key is turned into a title by reading the first EVProvider whose search
            // field equals the key; a missing key or record shows a blank field with the choose
            // hint.
            String key = evProvidersManager.getEVProviderKey(evProviderValue);
            if (key != null) {
                Realm realm = Realm.getDefaultInstance();
                EVProvider realmEVProvider = realm.where(EVProvider.class).equalTo("search", key).findFirst();
                if (realmEVProvider != null) {
                    evProvider = realmEVProvider.getTitle();
                    evProviderHint = "";
                } else {
                    evProvider = "";
                }
                // The title String was read before closing; the Realm instance is opened and
                // closed within this one call.
                realm.close();
            } else {
                evProvider = "";
            }
        } else {
            evProvider = "";
        }

        // A non-null pending card number wins even if empty; an empty result swaps the default ""
        // hint for the placeholder.
        String cardNumberValue = cardNumber = mNewCardNumber != null ? mNewCardNumber : (userEVProvider != null && userEVProvider.cardNumber != null ? userEVProvider.cardNumber : null);
		if (StringUtils.isEmpty(cardNumberValue)) {
            cardNumber = "";
            cardNumberHint = getString(R.string.car_detail_unkown_cell_value);
		}

        // All views are written together at the end, after every branch has settled its value and
        // hint.
        mHeaderText.setText(headerText);
        mUsernameEditText.setText(username);
        mEmailEditText.setText(email);
        mLicensePlateEditText.setText(licensePlate);
        mLicensePlateEditText.setHint(licensePlateHint);
        mCarMakeEditText.setText(carMake);
        mCarMakeEditText.setHint(carMakeHint);
        mCarModelEditText.setText(carModel);
        mCarModelEditText.setHint(carModelHint);
        mCarCapacityEditText.setText(carCapacity);
        mCarCapacityEditText.setHint(carCapacityHint);
        mEVProviderEditText.setText(evProvider);
        mEVProviderEditText.setHint(evProviderHint);
        mCardNumberEditText.setText(cardNumber);
        mCardNumberEditText.setHint(cardNumberHint);
	}

    /**
     * A non-null pending make wins even if empty; otherwise a non-empty stored make; otherwise
     * null.
     */
    private String getCurrentCarMake() {
        UserCarDetails carDetails = userManager.getUserCarDetails();
        String carMakeKey = null;
        if (mNewCarMake != null) {
            carMakeKey = mNewCarMake;
        } else if (carDetails != null && !StringUtils.isEmpty(carDetails.make)) {
            carMakeKey = carDetails.make;
        }
        return carMakeKey;
    }

    /**
     * Same precedence as getCurrentCarMake, applied to the model key.
     */
    private String getCurrentCarModel() {
        UserCarDetails carDetails = userManager.getUserCarDetails();
        String carModelKey = null;
        if (mNewCarModel != null) {
            carModelKey = mNewCarModel;
        } else if (carDetails != null && !StringUtils.isEmpty(carDetails.model)) {
            carModelKey = carDetails.model;
        }
        return carModelKey;
    }

    /**
     * Same precedence for the provider key, falling back to the stored user provider.
     */
    private String getCurrentEVProvider() {
        UserEVProvider evProvider = userManager.getUserEVProvider();
        String evProviderKey = null;
        if (mNewEvProvider != null) {
            evProviderKey = mNewEvProvider;
        } else if (evProvider != null && !StringUtils.isEmpty(evProvider.evProvider)) {
            evProviderKey = evProvider.evProvider;
        }
        return evProviderKey;
    }

    /**
     * With no settings object the setting reads as 0, which handleAccountFormListItemClicked
     * treats as disabled since only 1 counts as enabled.
     */
    private int getCurrentLocationServices() {
        UserSettings settings = userManager.getUser().settings;
        int locationServicesValue = 0;
        if (settings != null) {
            locationServicesValue = settings.locationServicesEnabled;
        }
        return locationServicesValue;
    }

    /**
     * Same fallback to 0 as getCurrentLocationServices, for the smart charging setting.
     */
    private int getCurrentSmartCharging() {
        UserSettings settings = userManager.getUser().settings;
        int smartChargingValue = 0;
        if (settings != null) {
            smartChargingValue = settings.smartChargingEnabled;
        }
        return smartChargingValue;
    }

    /**
     * Upload starts only if both trimmed fields pass checkUserData; a DataException carries the
     * string resource shown in the error dialog.
     */
    private void validateData() {
        String username = mUsernameEditText.getText().toString().trim();
        String email = mEmailEditText.getText().toString().trim();

        try {
            checkUserData(username, email);
            uploadData();
        } catch (DataException e) {
            getBaseActivity().getFeedbackDialog(R.string.feedback_form_error_title, e.getMessageRes()).show();
        }
    }

    /**
     * The progress dialog stays up through the whole chain and is dismissed by whichever server
     * callback ends it.
     */
    private void uploadData() {
        mProgressDialog = getBaseActivity().getProgressDialog();
        mProgressDialog.show();

        if (mNewAvatarBitmap != null) {
            uploadImage();
        } else {
            saveData();
        }
    }

    /**
     * Runs off the UI thread for the bitmap resize and file write. Upload success and failure both
     * continue to saveData, so a failed avatar upload still saves the other fields with the
     * current avatar.
     */
    @Background
    protected void uploadImage() {
        Bitmap resizedBitmap = BitmapUtils.resizeBitmap(mNewAvatarBitmap, 500);
		TypedFile typedFile = BitmapUtils.createTypedFile(getActivity().getCacheDir(), resizedBitmap);
		if (typedFile != null) {
			RestClient.chargingPointService().uploadAvatar(userManager.getUser().userId, typedFile, new Callback<UploadData>() {
				@Override
				public void success(UploadData uploadData, Response response) {
					mNewAvatar = uploadData.src;
		            // Clears the cached avatar so the newly uploaded image is loaded instead of
		            // the old one.
		            userManager.invalidateAvatarCache();
					saveData();
				}

				@Override
				public void failure(RetrofitError error) {
					saveData();
				}
			});
		} else {
			saveData();
		}
	}

    /**
     * Forced onto the UI thread because it is reached from the background uploadImage and from
     * Retrofit callbacks, yet it reads text views.
     */
    @UiThread
	protected void saveData() {
        User user = userManager.getUser();
        UserCarDetails carDetails = userManager.getUserCarDetails();
        UserEVProvider evProvider = userManager.getUserEVProvider();

        // Text fields are read directly, while the picked keys come from the pending fields with
        // the stored values as fallback.
        String username = mUsernameEditText.getText().toString().trim();
        String email = mEmailEditText.getText().toString().trim();
		String avatar = user.avatar;
		// An empty or missing upload result keeps the user's current avatar.
		String newAvatar = !StringUtils.isEmpty(mNewAvatar) ? mNewAvatar : avatar;
		String licensePlate = mLicensePlateEditText.getText().toString().trim();
        String carCapacity = mCarCapacityEditText.getText().toString().trim();
        String carMake = mNewCarMake;
        String carModel = mNewCarModel;
        if (carDetails != null) {
            if (carMake == null) {
                carMake = carDetails.make;
            }
            if (carModel == null) {
                carModel = carDetails.model;
            }
        }
        String evProviderKey = mNewEvProvider;
        String cardNumber = mCardNumberEditText.getText().toString().trim();

        if (evProvider != null) {
            if (evProviderKey == null) {
                evProviderKey = evProvider.evProvider;
            }
        }
        // Read from the rows' AccountFormItems, so values changed in the settings screen but not
        // yet committed are sent too; stays 0 if a row is missing.
        int smartCharging = 0;
        int locationServices = 0;
        for (AccountFormListItem listItem : mAccountFormListItems) {
            AccountFormItem accountFormItem = listItem.getAccountFormItem();
            if (accountFormItem == AccountFormItem.LOCATION_SERVICES) {
                locationServices = (Integer) accountFormItem.getValue();
            } else if (accountFormItem == AccountFormItem.SMART_CHARGING) {
                smartCharging = (Integer) accountFormItem.getValue();
            }
        }

        // Both payloads are built now, but the provider payload is sent only after the user update
        // succeeds.
        final JsonObject updateUserObject = UserServiceHelper.getUpdateUserObject(
                username, email, newAvatar, licensePlate, carMake, carModel,
                carCapacity, locationServices, smartCharging);
        final JsonObject updateEVProviderObject = UserServiceHelper.getUpdateUserEVProviderObject(
                evProviderKey, cardNumber);
		RestClient.userService().updateUser(userManager.getUser().userId, updateUserObject, new Callback<ResponseData>() {
            @Override
			public void success(ResponseData responseData, Response response) {
                saveEVProviderData(updateEVProviderObject);
			}

			@Override
			public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    // Logs the error, then ends the chain with an error dialog; edit mode and
                    // pending edits stay, so the user can try again.
                    Log.d("API", "Save user and car data: " + error.toString());
                    mProgressDialog.dismiss();
                    getBaseActivity().getFeedbackDialog(R.string.feedback_save_account_error_title, R.string.feedback_save_account_error_message, null, error).show();
                }
			}
		});
	}

    /**
     * Second step of the save chain. On success it dismisses the progress dialog, asks userManager
     * to refresh the user from the server, commits row values, applies the location setting,
     * starts or stops geofencing, leaves edit mode and shows a success dialog.
     */
    private void saveEVProviderData(JsonObject updateEVProviderObject) {
        RestClient.userService().updateUser(userManager.getUser().userId, updateEVProviderObject, new Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                if (getActivity() != null) {
                    mProgressDialog.dismiss();
                    userManager.refreshUserFromServer();
                    // Committing makes the saved values the rows' baseline, so a later cancel
                    // reverts to them rather than to the values before this save.
                    saveAccountFormListItems();
                    // The refreshed user arrives later, so the saved setting is applied to the
                    // current one before geofencing is started or stopped.
                    userManager.getUser().settings.locationServicesEnabled = (Integer) AccountFormItem.LOCATION_SERVICES.getValue();
                    geofencingManager.startStop();
                    // Leaving edit mode also rebuilds the menu back to the non-edit version.
                    switchEditMode(false);

                    getBaseActivity().getSuccessDialog(R.string.feedback_save_account_success_title, R.string.feedback_save_account_success_message).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    // Failure here comes after the user update already succeeded, so only the
                    // provider and card number are unsaved.
                    Log.d("API", "Save card number: " + error.toString());
                    mProgressDialog.dismiss();
                    getBaseActivity().getFeedbackDialog(R.string.feedback_save_account_error_title, R.string.feedback_save_account_error_message, null, error).show();
                }
            }
        });
    }

	/**
	 * Emptiness is checked before format, so an empty email gets the empty-fields message rather
	 * than the invalid-email message.
	 */
	private void checkUserData(String username, String email) throws DataException {
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(email)) {
			throw new DataException(R.string.feedback_form_fields_empty_message);
		}

		if (!StringUtils.isValidEmail(email)) {
			throw new DataException(R.string.feedback_form_emailaddress_error_message);
		}
	}

	/**
	 * Attached to the car make button only while in edit mode; see switchEditMode.
	 */
	private View.OnClickListener carMakeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startCarMakeChooseActivity();
		}
	};

	/**
	 * Typed text is copied into pending fields first, because the picker's result leads to
	 * displayData, which would otherwise repaint those fields from stored values and lose the
	 * text.
	 */
	private void startCarMakeChooseActivity() {
		saveEditedData();

		String title = getString(R.string.car_detail_make_cell_title);
		// Built from the loaded car index, with the current make key preselected.
		ArrayList<ChooseListItem> carMakeItemList = CarHelper.getCarMakeItemList(getActivity(), mCarMakeIndex);

		ChooseListActivity_.intent(this)
				.title(title)
				.itemList(carMakeItemList)
                .itemSelectedKey(getCurrentCarMake())
				.startForResult(REQUEST_CHOOSE_CAR_MAKE);
	}

	private View.OnClickListener carModelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startCarModelChooseActivity();
		}
	};

	private void startCarModelChooseActivity() {
		saveEditedData();

		String title = getString(R.string.car_detail_model_cell_title);
		// Lists the models of the current make, pending or stored.
		ArrayList<ChooseListItem> carModelItemList = CarHelper.getCarModelItemList(getActivity(), mCarMakeIndex, getCurrentCarMake());

		ChooseListActivity_.intent(this)
				.title(title)
				.itemList(carModelItemList)
                .itemSelectedKey(getCurrentCarModel())
				.startForResult(REQUEST_CHOOSE_CAR_MODEL);
	}

	private View.OnClickListener evProviderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startEvProviderChooseActivity();
		}
	};

	private void startEvProviderChooseActivity() {
		saveEditedData();

		String title = getString(R.string.account_ev_provider_cell_title);
		// Copies the text fields first for the same reason as the car pickers; the current
		// provider key is preselected.
		ArrayList<ChooseListItem> evProviderItemList = CarHelper.getEvProviderItemList(getActivity());

		ChooseListActivity_.intent(this)
				.title(title)
                .itemList(evProviderItemList)
                .itemSelectedKey(getCurrentEVProvider())
				.startForResult(REQUEST_CHOOSE_EV_PROVIDER);
	}

	@Click(R.id.avatar_edit_button)
	void avatarEditButtonClick() {
		// Enters edit mode first so the new avatar can be saved through the save menu action.
		switchEditMode(true);
		askAvatarSourceQuestion();
	}

	/**
	 * The positive button opens the gallery; the negative button goes to the camera through the
	 * permission check.
	 */
	private void askAvatarSourceQuestion() {
		final QuestionDialog questionDialog = getBaseActivity().getPhotoSourceDialog(R.string.dialog_photo_source_update_title);
		questionDialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionDialog.dismiss();
				startPhotoGallery();
			}
		});
		questionDialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionDialog.dismiss();
				checkPermissions();
			}
		});
		questionDialog.show();
	}

	private void startPhotoGallery() {
		Intent intent = ExternalIntentUtils.photoGalleryIntent(getString(R.string.android_photo_client_choose_image));
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * Asks for at most one permission per call, camera before storage; onRequestPermissionsResult
	 * calls back in after each grant.
	 */
	private void checkPermissions() {
		if (!hasPermission(Manifest.permission.CAMERA)) {
			askPermission(Manifest.permission.CAMERA, REQUEST_PERMISSIONS_CAMERA);
		} else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
		} else {
			startCamera();
		}
	}

	/**
	 * Does nothing if no app can handle image capture or the target file cannot be created. The
	 * camera app writes into the file behind the content URI.
	 */
	private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) { }
            if (photoFile != null) {
                // The authority string must match the one declared for the FileProvider, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "nl.solveza.socialcharging.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
		}
	}

	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Requested through the fragment, so the result comes back to this fragment's
	 * onRequestPermissionsResult.
	 */
	private void askPermission(String permission, int requestCode) {
		requestPermissions(new String[]{permission}, requestCode);
	}

    /**
     * The name is timestamp-prefixed and createTempFile adds random characters, so repeated
     * captures get distinct files in the public Pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be decoded afterwards
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Decodes in two passes: bounds only, then a downsampled decode. Example: a 4000x3000 photo
     * gives min(8, 6) = 6, which BitmapFactory rounds down to a power of two, 4, giving 1000x750.
     */
    private void setPic() {
        // Target size of the avatar
        int targetW = 500;
        int targetH = 500;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a downsampled Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        // Becomes the pending avatar and preview, just like a gallery pick.
        mNewAvatarBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        mAvatarView.updateBitmap(mNewAvatarBitmap);
    }

    @Click(R.id.logout_button)
	void logoutButtonClick() {
        // Logging out is left entirely to userManager.
        userManager.logout();
	}

    /**
     * After this the four pending fields are non-null even when "", so displayData shows them
     * instead of the stored values.
     */
    private void saveEditedData() {
        mNewUsername = mUsernameEditText.getText().toString().trim();
        mNewEmail = mEmailEditText.getText().toString().trim();
        mNewLicencePlate = mLicensePlateEditText.getText().toString().trim();
        mNewCardNumber = mCardNumberEditText.getText().toString().trim();
    }

    /**
     * Opens the settings screen for the tapped row, passing the setting type as an ordinal and
     * whether the value is 1; the result comes back through onActivityResult with the matching
     * request code.
     */
    private void handleAccountFormListItemClicked(AccountFormItem accountFormItem) {
        String title = getString(accountFormItem.getTitleResId());
        boolean enabled = (Integer) accountFormItem.getValue() == 1;
        switch (accountFormItem) {
            case LOCATION_SERVICES:
                AccountSettingActivity_.intent(this)
                        .title(title)
                        .settingType(AccountSettingActivity.SettingType.LOCATION_SERVICES.ordinal())
                        .enabled(enabled)
                        .startForResult(REQUEST_LOCATION_SERVICES);
                break;
            case SMART_CHARGING:
                AccountSettingActivity_.intent(this)
                        .title(title)
                        .settingType(AccountSettingActivity.SettingType.SMART_CHARGING.ordinal())
                        .enabled(enabled)
                        .startForResult(REQUEST_SMART_CHARGING);
                break;
            default:
                break;
        }
    }

    /**
     * Updates only the first row for that item and redraws it; the value stays uncommitted until a
     * save succeeds.
     */
    private void updateAccountFormListItem(AccountFormItem accountFormItem, Object updatedValue) {
        for (AccountFormListItem listItem : mAccountFormListItems) {
            if (listItem.getAccountFormItem() == accountFormItem) {
                listItem.getAccountFormItem().setUpdatedValue(updatedValue);
                listItem.notifyUpdated();
                break;
            }
        }
    }

    /**
     * Called only after both server updates succeed.
     */
    private void saveAccountFormListItems() {
        for (AccountFormListItem listItem : mAccountFormListItems) {
            listItem.getAccountFormItem().saveUpdatedValue();
        }
    }

    /**
     * Drops uncommitted values back to the last committed ones and redraws each row; reached when
     * the edit is cancelled.
     */
    private void resetAccountFormListItems() {
        for (AccountFormListItem listItem : mAccountFormListItems) {
            listItem.getAccountFormItem().resetValue();
            listItem.notifyUpdated();
        }
    }

    /**
     * Entry point for row taps, registered on every row in setupUI.
     */
    @Override
    public void accountFormListItemClicked(AccountFormItem accountFormItem) {
        handleAccountFormListItemClicked(accountFormItem);
    }
}
