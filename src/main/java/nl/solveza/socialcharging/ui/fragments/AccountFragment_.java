/*
 * Connects AccountFragment to the annotation library. onCreate injects the user, EV-provider and
 * geofencing managers while this fragment's notifier is current. onCreateView keeps the base view
 * or inflates fragment_account. onViewCreated fires the notifier, so onViewChanged looks up
 * nineteen views, wires the avatar-edit and logout clicks and then runs afterViews. onDestroyView
 * drops the root and every bound view, so no view reference is kept once the view is destroyed.
 * The two overridden actions only change which thread the base implementation runs on.
 */
package nl.solveza.socialcharging.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.GeofencingManager_;
import nl.solveza.socialcharging.managers.user.EVProvidersManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans in onCreate, binds the views and the clicks once the view
 * exists, then calls afterViews. uploadImage runs in the background and saveData on the UI thread.
 */
public final class AccountFragment_
        extends AccountFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root of this fragment's view; null before onCreateView and after onDestroyView, and while it
     * is null every internalFindViewById call returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only around init_ and super.onCreate, so this fragment registers
        // on its own notifier and not on one shared with the host.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int mResId) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(mResId));
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle savedInstanceState) {
        // The base class may supply its own view; only when it returns null is fragment_account
        // inflated, unattached, because the framework adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(mInflater, mContainer, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = mInflater.inflate(R.layout.fragment_account, mContainer, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after the base teardown; a click or callback that arrives afterwards
        // finds them null.
        super.onDestroyView();
        contentView_ = null;
        mHeaderText = null;
        mAvatarView = null;
        mAvatarEditButton = null;
        mUsernameEditText = null;
        mEmailEditText = null;
        mLicensePlateEditText = null;
        mCarMakeEditText = null;
        mCarMakeIndicator = null;
        mCarMakeButton = null;
        mCarModelEditText = null;
        mCarModelIndicator = null;
        mCarModelButton = null;
        mCarCapacityEditText = null;
        mEVProviderEditText = null;
        mEvProviderIndicator = null;
        mEvProviderButton = null;
        mCardNumberEditText = null;
        mTempContainer = null;
        mLogoutButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // onCreate comes after attach, so getActivity() is the host activity here and serves as
        // the managers' context.
        userManager = UserManager_.getInstance_(getActivity());
        evProvidersManager = EVProvidersManager_.getInstance_(getActivity());
        geofencingManager = GeofencingManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only after onCreateView has set contentView_, so the lookups in
        // onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mHeaderText = hasViews.internalFindViewById(R.id.header_text);
        mAvatarView = hasViews.internalFindViewById(R.id.avatar_view);
        mAvatarEditButton = hasViews.internalFindViewById(R.id.avatar_edit_button);
        mUsernameEditText = hasViews.internalFindViewById(R.id.username_edit_text);
        mEmailEditText = hasViews.internalFindViewById(R.id.email_edit_text);
        mLicensePlateEditText = hasViews.internalFindViewById(R.id.license_plate_edit_text);
        mCarMakeEditText = hasViews.internalFindViewById(R.id.car_make_edit_text);
        mCarMakeIndicator = hasViews.internalFindViewById(R.id.car_make_indicator);
        mCarMakeButton = hasViews.internalFindViewById(R.id.car_make_button);
        mCarModelEditText = hasViews.internalFindViewById(R.id.car_model_edit_text);
        mCarModelIndicator = hasViews.internalFindViewById(R.id.car_model_indicator);
        mCarModelButton = hasViews.internalFindViewById(R.id.car_model_button);
        mCarCapacityEditText = hasViews.internalFindViewById(R.id.car_capacity_edit_text);
        mEVProviderEditText = hasViews.internalFindViewById(R.id.ev_provider_edit_text);
        mEvProviderIndicator = hasViews.internalFindViewById(R.id.ev_provider_indicator);
        mEvProviderButton = hasViews.internalFindViewById(R.id.ev_provider_button);
        mCardNumberEditText = hasViews.internalFindViewById(R.id.card_number_edit_text);
        mTempContainer = hasViews.internalFindViewById(R.id.temp_container);
        mLogoutButton = hasViews.internalFindViewById(R.id.logout_button);
        // Only the avatar-edit and logout buttons get listeners; each is skipped if its view is
        // missing.
        if (mAvatarEditButton != null) {
            mAvatarEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarEditButtonClick();
                }
            });
        }
        if (mLogoutButton != null) {
            mLogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutButtonClick();
                }
            });
        }
        // afterViews runs only after all nineteen fields are assigned.
        afterViews();
    }

    @Override
    protected void uploadImage() {
        // The base uploadImage starts at once off the UI thread, so its own code must not touch
        // views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AccountFragment_.super.uploadImage();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler instead of
                    // being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void saveData() {
        // The base saveData always runs on the main thread, so a background task can call it and
        // still update views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountFragment_.super.saveData();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AccountFragment> {

        @Override
        public AccountFragment build() {
            // Returns the wired subclass typed as the base fragment, carrying the builder's
            // arguments, so callers get injection and binding without naming the subclass.
            AccountFragment_ fragment_ = new AccountFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
