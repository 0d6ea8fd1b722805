/*
 * Tests choosing an avatar during onboarding. A gallery photo is uploaded and set as the avatar, a
 * camera photo is still uploaded after the screen was recreated, and a permission result with no
 * answers is handled like a denial. Photos are real JPEG files written by writePhoto. After an
 * upload the activity moves on to the account-created screen, and the logged-in user's avatar
 * becomes a URL on the test backend.
 */
package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.ui.activities.onboarding.AccountCreatedActivity_;
import nl.solveza.socialcharging.ui.activities.onboarding.AvatarActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.AvatarActivity_;

// Real image encoding, since the server only keeps what it can read as an image.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarActivityTest extends OnboardingTestCase {

    @Test
    public void photoFromTheGalleryIsUploadedAndSetAsAvatar() throws Exception {
        login("carla@amstel.example", "laden123");
        AvatarActivity activity = Robolectric.setupActivity(AvatarActivity_.class);
        UserManager userManager = UserManager_.getInstance_(activity);

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        writePhoto(photo);

        click(activity, R.id.photo_source_button);
        // The dialog's positive button picks the gallery, which the chooser intent below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The photo comes back as a file URI, the way a gallery app returns a picked image.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitForStart(activity, AccountCreatedActivity_.class, 2);
        waitFor(() -> userManager.getUser().avatar != null);
        // The failure message shows the actual avatar URL. It must point to the backend's image
        // path for this user.
        assertTrue(userManager.getUser().avatar, userManager.getUser().avatar.startsWith(backend.root() + "/image/user_3_"));
        // The progress dialog has closed once the upload is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        login("carla@amstel.example", "laden123");
        // Granting both permissions up front lets the camera start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the capture intent has
        // somewhere to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Pictures lie in the external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The pictures folder must exist for the activity to create its output file there.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ActivityController<AvatarActivity_> controller = Robolectric.buildActivity(AvatarActivity_.class).setup();

        click(controller.get(), R.id.photo_source_button);
        // The negative button picks the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        // Launching the camera created the output file in the pictures folder. Writing a JPEG into
        // the first file listed there plays the camera's part.
        writePhoto(pictures.listFiles()[0]);
        // The system drops the screen while the camera is open and makes it again on return.
        AvatarActivity activity = controller.recreate().get();
        // The result carries no data intent, so the activity has to locate the photo on its own.
        activity.onActivityResult(10, Activity.RESULT_OK, null);

        waitForStart(activity, AccountCreatedActivity_.class, 2);
        waitFor(() -> UserManager_.getInstance_(activity).getUser().avatar != null);
    }

    @Test
    public void permissionRequestWithoutAnswerCountsAsDenied() {
        login("carla@amstel.example", "laden123");
        AvatarActivity activity = Robolectric.setupActivity(AvatarActivity_.class);
        // An interrupted request hands back no results.
        activity.onRequestPermissionsResult(12, new String[0], new int[0]);
        // The camera rationale dialog appears just as it would after a denial.
        assertEquals("Allow camera access to take a photo.", dialogMessage());
    }

    private static void writePhoto(File photo) throws Exception {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800 by 600 blank bitmap compressed to JPEG at quality 90 gives real image bytes
            // that the upload can send.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
