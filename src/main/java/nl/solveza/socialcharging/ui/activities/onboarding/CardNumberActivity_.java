/*
 * Subclass of CardNumberActivity that performs its injection and view binding. In onCreate it
 * installs its own notifier, registers itself and gets the user and EV provider manager instances.
 * After restoring the previous notifier it sets the card-number layout. Every setContentView
 * overload fires the notifier; onViewChanged then finds the four fields, attaches click listeners
 * for save, skip and the EV provider button, and calls afterViews. Unlike CarActivity_, it reads
 * no intent extras. IntentBuilder_ starts this screen for a result from a support fragment, a
 * platform fragment or a context.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.EVProvidersManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardNumberActivity_
    extends CardNumberActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; the setContentView overloads call it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ go to this instance's notifier, and the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so afterViews and its setupUI run with the buttons and
        // edit texts already assigned.
        setContentView(R.layout.activity_card_number);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so evProvidersManager is set by the time displayData
        // uses it from afterViews.
        userManager = UserManager_.getInstance_(this);
        evProvidersManager = EVProvidersManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static CardNumberActivity_.IntentBuilder_ intent(Context context) {
        return new CardNumberActivity_.IntentBuilder_(context);
    }

    public static CardNumberActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CardNumberActivity_.IntentBuilder_(fragment);
    }

    public static CardNumberActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CardNumberActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts must match the widget types in the layout, or they throw ClassCastException; a
        // missing id just yields null.
        mEVProviderEditText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.ev_provider_edit_text));
        mCardNumberEditText = ((EditText) hasViews.internalFindViewById(R.id.card_number_edit_text));
        mSaveButton = ((Button) hasViews.internalFindViewById(R.id.save_button));
        mSkipButton = ((Button) hasViews.internalFindViewById(R.id.skip_button));
        // Kept as a local because only its click handler is needed; no field refers to it.
        View view_ev_provider_button = hasViews.internalFindViewById(R.id.ev_provider_button);
        // Buttons absent from the layout get no listener instead of causing a crash here.
        if (mSaveButton!= null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardNumberActivity_.this.saveButtonClicked();
                }

            });
        }
        if (mSkipButton!= null) {
            mSkipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardNumberActivity_.this.skipButtonClicked();
                }

            });
        }
        if (view_ev_provider_button!= null) {
            view_ev_provider_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardNumberActivity_.this.evProviderButtonClicked();
                }

            });
        }
        // Called last, after all fields and listeners are bound.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CardNumberActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these; both stay null for a builder made from a
         * Context.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CardNumberActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), CardNumberActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CardNumberActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference is support fragment, then platform fragment, then an Activity
            // context. A non-Activity context falls back to startActivity, so no result is
            // returned for requestCode.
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
            return new PostActivityStarter(context);
        }

    }

}
