/*
 * Shows a user's avatar in a rounded image view, either loaded by Picasso from a resized URL built
 * from the user's id or set directly from a bitmap. With no user or bitmap it shows the
 * missing-avatar drawable. AvatarView_ inflates the layout, binds mImageView and supplies
 * userManager, so both update methods need that subclass and its onFinishInflate to have run
 * first.
 */
package nl.solveza.socialcharging.ui.views.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.helpers.ImageResizeHelper;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.utils.DimensionUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_avatar)
public class AvatarView extends RelativeLayout {
    @Bean
    protected UserManager userManager;

    @ViewById(R.id.image_view)
    protected RoundedImageView mImageView;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateUser(User user) {
        if (user != null) {
            // Asks for the avatar at the pixel size of 50dp, so the download matches the displayed
            // size.
            int dp50 = DimensionUtils.dpToPx(50);
            String avatarResizedUrl = ImageResizeHelper.getAvatarResizedUrl(user.userId, dp50);
            Picasso.with(getContext()).load(avatarResizedUrl)
                    .placeholder(R.drawable.icn_missing_avatar_sml)
                    .centerCrop()
                    .fit()
                    .into(mImageView);
            // The resized URL is also passed to userManager. Picasso loads asynchronously, so this
            // runs before the image has arrived.
            userManager.addAvatarUrl(avatarResizedUrl);
        } else {
            mImageView.setImageResource(R.drawable.icn_missing_avatar_sml);
        }
    }

    public void updateBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setImageResource(R.drawable.icn_missing_avatar_sml);
        }
    }
}
