/*
 * Onboarding step where the user picks an EV provider and enters a charge card number, then saves
 * them to the server or skips. The chosen provider key and the card number are held in
 * mNewEvProvider and mNewCardNumber. displayData renders them into the two fields, and
 * validateForm enables save only when both fields are non-blank. Picking a provider opens
 * ChooseListActivity with request code 5, and the returned key can prefill the card number with
 * that provider's prefix from the local Realm store. Saving and skipping both open AvatarActivity
 * with request code 2; when that returns RESULT_OK, this screen also finishes with RESULT_OK.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.ArrayList;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.CarHelper;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.user.EVProvidersManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.models.car.EVProvider;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_card_number)
public class CardNumberActivity extends BaseActivity {
    @ViewById(R.id.save_button)
    protected Button mSaveButton;
    @ViewById(R.id.skip_button)
    protected Button mSkipButton;
    @ViewById(R.id.card_number_edit_text)
    protected EditText mCardNumberEditText;
    @ViewById(R.id.ev_provider_edit_text)
    protected AppCompatEditText mEVProviderEditText;

    @Bean
    protected UserManager userManager;
    @Bean
    protected EVProvidersManager evProvidersManager;

    /**
     * Both start empty, so displayData shows hints until the user chooses or types. mNewCardNumber
     * is only refreshed from the field when the provider picker opens.
     */
    private String mNewEvProvider = "";
    private String mNewCardNumber = "";

    @AfterViews
    void afterViews() {
        // setupUI attaches the text watcher first, so the text that displayData sets also goes
        // through validateForm.
        setupUI();
        displayData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so coming back from the picker or the avatar
        // screen reports this screen again.
        trackScreen("android/account/card_number");
    }

    @Click(R.id.save_button)
    protected void saveButtonClicked() {
        saveData();
    }

    @Click(R.id.skip_button)
    protected void skipButtonClicked() {
        // Skipping saves nothing and goes straight to the next step.
        determineNextActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of the picker, leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            // Next activity succeeded
            if (requestCode == 2) {
                // Finishing with RESULT_OK passes the success on to whoever started this screen,
                // so the onboarding chain unwinds.
                setResult(RESULT_OK);
                finish();
                return;
            }
            // EV Provider chosen...
            if (requestCode == 5) {
                // Relies on the picker returning the key extra together with RESULT_OK, as
                // listViewItemClicked does.
                String newEvProvider = data.getStringExtra(ChooseListActivity_.CHOSEN_LIST_ITEM_KEY_EXTRA);
                // Picking the same provider again, compared without case, skips the lookup and the
                // redraw.
                if (!newEvProvider.equalsIgnoreCase(mNewEvProvider)) {
                    mNewEvProvider = newEvProvider;
                    String selectedEVProviderKey = evProvidersManager.getEVProviderKey(mNewEvProvider);
                    if (selectedEVProviderKey != null) {
                        // ...and set the new card number prefix
                        Realm realm = Realm.getDefaultInstance();
                        EVProvider evProvider = realm.where(EVProvider.class)
                                .equalTo("search", selectedEVProviderKey)
                                .findFirst();
                        // The prefix only fills an empty card number; a user who has already typed
                        // digits keeps them when switching provider.
                        if (StringUtils.isEmpty(mNewCardNumber) && evProvider != null) {
                            mNewCardNumber = evProvider.getCardNumberPrefix();
                        }
                        // getCardNumberPrefix is read before close because a managed Realm object
                        // cannot be read once its Realm is closed.
                        realm.close();
                    }
                    displayData();
                }
            }
        }
    }

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.screen_card_number_title);
        }

        mSkipButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Save follows a card number typed by hand too.
        mCardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateForm();
            }
        });
    }

    private void displayData() {
        // Defaults are empty text with hint strings; with no provider chosen, the provider field
        // shows only its choose hint.
        String evProvider = "";
        String evProviderHint = getString(R.string.car_detail_choose_cell_value);
        String cardNumber = "";
        String cardNumberHint = getString(R.string.card_number_unkown_cell_value);

        // The field shows the provider's Realm title found through its key. A key with no matching
        // EVProvider leaves the field empty, with the hint still set.
        if (!StringUtils.isEmpty(mNewEvProvider)) {
            String evProviderKey = evProvidersManager.getEVProviderKey(mNewEvProvider);
            if (evProviderKey != null) {
                Realm realm = Realm.getDefaultInstance();
                EVProvider localEvProvider = realm.where(EVProvider.class).equalTo("search", evProviderKey).findFirst();
                if (localEvProvider != null) {
                    evProviderHint = "";
                    evProvider = localEvProvider.getTitle();
                }
                realm.close();
            }
        }
        if (!StringUtils.isEmpty(mNewCardNumber)) {
            cardNumber = mNewCardNumber;
        }

        mEVProviderEditText.setText(evProvider);
        mEVProviderEditText.setHint(evProviderHint);
        mCardNumberEditText.setText(cardNumber);
        // Puts the cursor at the end, so typing continues after a prefilled prefix.
        mCardNumberEditText.setSelection(cardNumber.length());
        mCardNumberEditText.setHint(cardNumberHint);

        validateForm();
    }

    private void validateForm() {
        String evProvider = mEVProviderEditText.getText().toString().trim();
        String cardNumber = mCardNumberEditText.getText().toString().trim();
        // Whitespace-only input counts as empty after trim; for example "  " in either field
        // disables save.
        boolean enabled = (evProvider.length() > 0 && cardNumber.length() > 0);
        mSaveButton.setEnabled(enabled);
    }

    private void saveData() {
        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.show();

        // The card number comes from the field rather than mNewCardNumber, so typing done after
        // the last pick is included. The provider is sent as its key.
        JsonObject userObject = UserServiceHelper.getUpdateUserEVProviderObject(mNewEvProvider, mCardNumberEditText.getText().toString().trim());
        RestClient.userService().updateUser(userManager.getUser().userId, userObject, new retrofit.Callback<ResponseData>() {
            @Override
            public void success(ResponseData responseData, Response response) {
                progressDialog.dismiss();
                // The user is refreshed and the flow moves on only after the server accepts the
                // update.
                userManager.refreshUserFromServer();
                determineNextActivity();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("API", "Save card number: "+ error.toString());
                progressDialog.dismiss();
                // On failure the user stays on this screen with the values intact and can retry.
                getFeedbackDialog(R.string.feedback_save_account_error_title, R.string.feedback_save_account_error_message, null, error).show();
            }
        });
    }

    private void startEvProviderChooseActivity() {
        // The typed number is captured first, so the prefix check in onActivityResult and the
        // later redraw keep it instead of losing it.
        mNewCardNumber = mCardNumberEditText.getText().toString().trim();
        String listTitle = getString(R.string.screen_choose_ev_provider_title);
        ArrayList<ChooseListItem> itemList = CarHelper.getEvProviderItemList(this);
        ChooseListActivity_.intent(this)
                .title(listTitle)
                .itemList(itemList)
                .itemSelectedKey(mNewEvProvider)
                .startForResult(5);
    }

    @Click(R.id.ev_provider_button)
    protected void evProviderButtonClicked() {
        startEvProviderChooseActivity();
    }

    private void determineNextActivity() {
        // Request code 2 is the one onActivityResult treats as the next step being done.
        AvatarActivity_.intent(this)
                .startForResult(2);
    }
}
