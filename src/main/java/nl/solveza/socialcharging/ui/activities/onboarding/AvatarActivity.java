/*
 * Lets the user pick an avatar during onboarding, either from the gallery or from a new camera
 * photo, uploads it, and stores the returned source on the user's profile. A gallery result is
 * read straight into a bitmap. The camera path first asks for the camera and storage permissions
 * one at a time, then has the camera app write to a file in the public pictures directory, and
 * decodes that file at reduced size. Both paths meet in uploadData, which hands the bitmap to
 * uploadImage on a background thread; a successful upload records the source, and saveData then
 * sends the profile update on the UI thread. After that save, or on skip, AccountCreatedActivity
 * is started for result, and its OK result finishes this screen with OK too.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.UserServiceHelper;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ResponseData;
import nl.solveza.socialcharging.rest.dto.UploadData;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.views.dialogs.ProgressDialog;
import nl.solveza.socialcharging.ui.views.dialogs.QuestionDialog;
import nl.solveza.socialcharging.utils.BitmapUtils;
import nl.solveza.socialcharging.utils.ExternalIntentUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * State is passed along the chain in fields rather than parameters: mNewAvatarBitmap carries the
 * image from the result handlers to uploadImage, mNewAvatar carries the uploaded source to
 * saveData, and mProgressDialog stays shown across upload and save until a callback dismisses it.
 */
@EActivity(R.layout.activity_avatar)
public class AvatarActivity extends BaseActivity {

    //
    // UI
    // ################################################################

    @ViewById(R.id.avatar_placeholder_view) protected ImageView mAvatarPlaceholderView;
    @ViewById(R.id.skip_button) protected Button mSkipButton;
    /**
     * Replaced by a new dialog on each uploadData call; the upload and save callbacks dismiss
     * whichever instance is current at that moment.
     */
    private ProgressDialog mProgressDialog;

    //
    // Variables
    // ################################################################

    @Bean protected UserManager userManager;

    /**
     * Source string the server returns for the uploaded image. It stays null until an upload
     * succeeds, and while it is empty saveData falls back to the user's current avatar.
     */
    private String mNewAvatar;
    /**
     * Image picked or shot. When it is null, uploadData skips both upload and save and moves on as
     * if the user had skipped.
     */
    private Bitmap mNewAvatarBitmap;

    /**
     * Absolute path of the file the camera app writes into. createImageFile sets it before the
     * camera starts, and handlePhotoCameraResult reads it back. It is kept with the saved state,
     * as the camera app may outlast this screen, which is then made again before its result comes.
     */
    @InstanceState
    protected String mCurrentPhotoPath;

    //
    // Activity lifecycle
    // ################################################################

    @AfterViews void afterViews() {
        setupUI();
    }

    @Override protected void onResume() {
        super.onResume();
        this.trackScreen("android/account/avatar");
    }

    //
    // Button actions
    // ################################################################

    @Click(R.id.photo_source_button) protected void photoSourceButtonClicked() {
        askAvatarSourceQuestion();
    }

    @Click(R.id.skip_button) protected void skipButtonClicked() {
        determineNextActivity();
    }

    //
    // Activity results
    // ################################################################

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are cancelled or not OK are ignored for every request code, so the screen
        // simply stays as it was.
        if (resultCode == RESULT_OK) {
            // AccountCreatedActivity
            if (requestCode == 2) {
                // Request 2 is AccountCreatedActivity returning OK; passing OK on and finishing
                // unwinds the onboarding screens started for result.
                setResult(RESULT_OK);
                finish();
            }
            // Photo source gallery
            if (requestCode == 9) {

                // The gallery result carries the picked image as a content URI in the data intent.
                Uri imageUri = data.getData();

                // If reading fails, nothing is uploaded and an error dialog says so.
                try {
                    mNewAvatarBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    uploadData();
                } catch (IOException e) {
                    getFeedbackDialog(R.string.feedback_save_account_error_title, R.string.feedback_save_account_error_message).show();
                }
            } else if (requestCode == 10) {
                // Photo source camera
                handlePhotoCameraResult();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Camera and storage are requested one at a time. Each grant re-runs checkPermissions,
        // which asks for the next missing one or starts the camera. A denial, or a request
        // interrupted without results, ends the flow with a dialog.
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions();
            } else {
                getFeedbackDialog(R.string.feedback_camera_permission_denied_title, R.string.feedback_camera_permission_denied_message).show();
            }
        }

        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions();
            } else {
                getFeedbackDialog(R.string.feedback_write_external_storage_permission_denied_title, R.string.feedback_write_external_storage_permission_denied_message).show();
            }
        }

    }

    //
    // UI
    // ################################################################

    private void setupUI() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.screen_avatar_title);
        }

        // Set underline skip text
        mSkipButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }


    //
    // Ask for photo source
    // ################################################################

    private void askAvatarSourceQuestion() {
        // The positive button picks the gallery and the negative button the camera. Each listener
        // dismisses the dialog first, so it is gone before the next screen or permission prompt
        // appears.
        final QuestionDialog questionDialog = getPhotoSourceDialog(R.string.dialog_photo_source_add_title);
        questionDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                questionDialog.dismiss();
                startPhotoGallery();
            }
        });
        questionDialog.setNegativeButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                questionDialog.dismiss();
                checkPermissions();
            }
        });
        questionDialog.show();
    }

    //
    // Photo gallery handling
    // ################################################################

    private void startPhotoGallery() {
        // Request code 9 sends the result back to the gallery branch of onActivityResult.
        startActivityForResult(ExternalIntentUtils
                .photoGalleryIntent(getString(R.string.android_photo_client_choose_image)), 9);
    }

    //
    // Photo camera handling
    // ################################################################

    private void checkPermissions() {
        // Each call asks for at most one permission, and a grant calls back into this method. With
        // both permissions missing, the sequence is: camera request, storage request, then
        // startCamera.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            askPermission(Manifest.permission.CAMERA, 12);
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 13);
        } else {
            startCamera();
        }
    }

    /**
     * Starts a capture only when some app can handle the intent and the target file could be made.
     * Otherwise it returns without any message, and an IO failure is only logged.
     */
    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Log.d("info", e.toString());
            }

            if (photoFile != null) {
                // The camera app receives a content URI from FileProvider instead of a raw file
                // path. The authority string must match a provider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "nl.solveza.socialcharging.fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With request code 10 the photo is written to the given URI, so
                // handlePhotoCameraResult reads the saved path and never looks at the result's
                // data intent.
                startActivityForResult(takePictureIntent, 10);
            }
        }
    }


    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The name is JPEG_ followed by the local time in yyyyMMdd_HHmmss form and an underscore.
        // createTempFile then adds a unique part and .jpg, so two shots in the same second still
        // get distinct files.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Decodes the photo in two passes. The first reads only its size; the second decodes with a
     * sample size, so a large photo is never loaded at full resolution.
     */
    private void handlePhotoCameraResult() {
        // Target dimensions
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

        // Decode the image file into a scaled down Bitmap
        bmOptions.inJustDecodeBounds = false;
        // Integer division sets the factor. For example, a 4000x3000 photo gives min(8, 6) = 6,
        // the decoder rounds that down to the power of two 4, and the result is 1000x750. A side
        // shorter than 500 gives 0, which the decoder treats as 1, meaning full size.
        bmOptions.inSampleSize = scaleFactor;

        // If the file cannot be decoded this is null, and uploadData then goes straight to the
        // next screen.
        mNewAvatarBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        uploadData();
    }

    //
    // Upload avatar and send to server
    // ################################################################

    private void uploadData() {
        mProgressDialog = getProgressDialog();
        mProgressDialog.show();

        // Without a bitmap there is nothing to upload or save, so the flow moves on exactly as
        // skip does.
        if (mNewAvatarBitmap != null) {
            uploadImage();
        } else {
            mProgressDialog.dismiss();
            determineNextActivity();
        }
    }

    /**
     * Runs off the UI thread because the subclass dispatches it to a background executor, so
     * scaling and writing the file do not block the screen.
     */
    @Background protected void uploadImage() {
        Bitmap resizedBitmap = BitmapUtils.resizeBitmap(mNewAvatarBitmap, 500);

        // The temporary file is written under the app's cache directory. If no file results, the
        // upload is skipped and saveData still sends the user's current avatar.
        TypedFile file = BitmapUtils.createTypedFile(this.getCacheDir(), resizedBitmap);

        if (file != null) {
            RestClient.chargingPointService().uploadAvatar(
                    userManager.getUser().userId,
                    file,
                    new Callback<UploadData>() {
                        @Override public void success(UploadData uploadData, Response response) {

                            mNewAvatar = uploadData.src;
                            // Clears UserManager's cached avatar before the profile save, because
                            // the image behind the user's avatar has just changed.
                            userManager.invalidateAvatarCache();
                            saveData();
                        }

                        @Override public void failure(RetrofitError error) {
                            Log.d("API", "Upload avatar: " + error.toString());
                            mProgressDialog.dismiss();
                            // An upload failure ends the chain: the profile is not updated and the
                            // screen stays open so the user can try again.
                            getFeedbackDialog(R.string.feedback_save_account_error_title, R.string.feedback_save_account_error_message, null, error).show();
                        }
                    });
        } else {
            saveData();
        }
    }

    /**
     * Reached from the background upload path; the UI-thread dispatch in the subclass moves it to
     * the main thread before it starts the request.
     */
    @UiThread protected void saveData() {
        String currentAvatar = userManager.getUser().avatar;

        // Sends the new source when the upload produced a non-empty one; otherwise it sends the
        // user's current avatar unchanged.
        JsonObject jsonObject = UserServiceHelper.getUpdateUserAvatarObject(
                !StringUtils.isEmpty(mNewAvatar) ? mNewAvatar : currentAvatar
        );


        RestClient.userService().updateUser(userManager.getUser().userId, jsonObject, new Callback<ResponseData>() {
            @Override public void success(ResponseData responseData, Response response) {
                mProgressDialog.dismiss();
                // Refreshes the stored user so later screens see the new avatar.
                userManager.refreshUserFromServer();
                determineNextActivity();
            }

            @Override public void failure(RetrofitError error) {
                Log.d("API", "Save avatar: " + error.toString());
                mProgressDialog.dismiss();
                getFeedbackDialog(R.string.feedback_save_account_error_title, R.string.feedback_save_account_error_message, null, error).show();
            }
        });
    }

    //
    // Next activity
    // ################################################################

    private void determineNextActivity() {
        // Request code 2 ties back to the first branch of onActivityResult.
        AccountCreatedActivity_.intent(this).startForResult(2);
    }
}
