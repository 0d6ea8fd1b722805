/*
 * Subclass of CreateAccountActivity that sets the user manager before the base onCreate runs. When
 * the layout is set, it binds the eight form fields and calls afterViews. It also hooks five
 * inputs to the base class's handlers: the create-account and Facebook login clicks, the terms and
 * privacy text clicks, and the password-check editor action. onCreate keeps a fixed order:
 * register the listener, inject the bean, run the base onCreate, set the layout. IntentBuilder_
 * builds the start intent and launches it from a context, a platform fragment or a support
 * fragment.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CreateAccountActivity that binds the form, its clicks and editor action, and the
 * user manager bean. Start it through intent(...) so these hooks run.
 */
public final class CreateAccountActivity_ extends CreateAccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that init_ registers on and that the setContentView overrides fire.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so this activity
        // registers on its own notifier. The previous notifier is restored before the layout is
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs with userManager already set but before any view is bound, so
        // every form field is still null at that point.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged before onCreate returns, so
        // the form is bound and set up by the time the activity is shown.
        setContentView(R.layout.activity_create_account);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's current content view; an id that is not in it yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // userManager is assigned before super.onCreate runs.
        userManager = UserManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a later layout change rebinds all fields and listeners and
        // runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; the overload chosen decides whether a later result
     * goes to an activity, a platform fragment or a support fragment.
     */
    public static CreateAccountActivity_.IntentBuilder_ intent(Context context) {
        return new CreateAccountActivity_.IntentBuilder_(context);
    }

    public static CreateAccountActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateAccountActivity_.IntentBuilder_(fragment);
    }

    public static CreateAccountActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CreateAccountActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null. setupUI and the form checks use every field without
        // null checks, so the layout must contain all eight.
        mNameText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.name_text));
        mEmailAddressText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.emailaddress_text));
        mPasswordText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.password_text));
        mPasswordCheckText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.password_check_text));
        // The two checkboxes get no listeners here; only the text views beside them are made
        // clickable below.
        mPrivacyPolicyAcceptCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.privacy_policy_accept_checkbox));
        mPrivacyPolicyAcceptText = ((TextView) hasViews.internalFindViewById(R.id.privacy_policy_accept_text));
        mTermsAndConditionsAcceptCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.terms_and_conditions_accept_checkbox));
        mTermsAndConditionsAcceptText = ((TextView) hasViews.internalFindViewById(R.id.terms_and_conditions_accept_text));
        // The two buttons are looked up as plain views and are not stored in fields; only their
        // clicks reach the base class.
        View view_create_account_button = hasViews.internalFindViewById(R.id.create_account_button);
        View view_facebook_login_button = hasViews.internalFindViewById(R.id.facebook_login_button);
        // Each listener is attached only if its view exists, so a missing button disables that
        // action without throwing.
        if (view_create_account_button!= null) {
            view_create_account_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateAccountActivity_.this.registerButtonClicked();
                }

            });
        }
        if (view_facebook_login_button!= null) {
            view_facebook_login_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateAccountActivity_.this.onFacebookLoginButtonClicked();
                }

            });
        }
        // The terms and privacy texts are clickable on their own, separately from their
        // checkboxes; their handlers live in the base class.
        if (mTermsAndConditionsAcceptText!= null) {
            mTermsAndConditionsAcceptText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateAccountActivity_.this.onTermsAndConditionsAcceptTextClicked();
                }

            });
        }
        if (mPrivacyPolicyAcceptText!= null) {
            mPrivacyPolicyAcceptText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateAccountActivity_.this.onPrivacyPolicyAcceptTextClicked();
                }

            });
        }
        if (mPasswordCheckText!= null) {
            // The handler's boolean is returned as is, so false leaves the default IME handling
            // in place.
            mPasswordCheckText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Only the action id reaches passwordEditorActions; the view and key event are
                    // not passed on.
                    return CreateAccountActivity_.this.passwordEditorActions(actionId);
                }

            });
        }
        // afterViews runs last, so setupUI sees every bound field.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateAccountActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both stay null for the
         * Context constructor.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        /**
         * With the plain Context constructor, startForResult can only deliver a result if this
         * context is an Activity.
         */
        public IntentBuilder_(Context context) {
            super(context, CreateAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's hosting activity serves as the context, while the fragment itself is
            // kept to receive the result.
            super(fragment.getActivity(), CreateAccountActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CreateAccountActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment first, then the platform fragment, then an
            // Activity context. With a plain Context the request code is lost.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }

    }

}
