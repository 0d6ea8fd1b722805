package nl.solveza.socialcharging.ui.views.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.ui.views.user.AvatarView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Drawer header with the user's avatar and name. Without a user it shows the missing-avatar image
 * and no name. Instances must be created as NavigationHeaderView_.
 */
@EViewGroup(R.layout.view_navigation_header)
public class NavigationHeaderView extends FrameLayout {

    @ViewById(R.id.avatar_view)
    protected AvatarView mAvatarView;

    @ViewById(R.id.name_text)
    protected TextView mNameTextView;

    public NavigationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(User user) {
        mAvatarView.updateUser(user);
        mNameTextView.setText(user != null ? user.username : null);
    }
}
