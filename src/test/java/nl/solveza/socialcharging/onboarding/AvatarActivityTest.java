package nl.solveza.socialcharging.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        click(activity, R.id.photo_source_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitForStart(activity, AccountCreatedActivity_.class, 2);
        waitFor(() -> userManager.getUser().avatar != null);
        assertTrue(userManager.getUser().avatar, userManager.getUser().avatar.startsWith(backend.root() + "/image/user_3_"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void permissionRequestWithoutAnswerCountsAsDenied() {
        login("carla@amstel.example", "laden123");
        AvatarActivity activity = Robolectric.setupActivity(AvatarActivity_.class);
        // An interrupted request hands back no results.
        activity.onRequestPermissionsResult(12, new String[0], new int[0]);
        assertEquals("Allow camera access to take a photo.", dialogMessage());
    }
}
