/*
 * Subclass of CarActivity that wires the car screen up at runtime. In onCreate it installs its own
 * view-change notifier, then init_ registers itself as a listener, gets the user and EV provider
 * manager instances and copies the userCarDetails extra into its field. It then restores the
 * previous notifier and sets the activity_car layout. Every setContentView overload fires the
 * notifier, so onViewChanged looks up the three edit texts, binds the car make, car model and save
 * buttons to the parent's handlers, and then calls afterViews. IntentBuilder_ builds intents aimed
 * at this class and starts them from a support fragment, a platform fragment or a context.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.EVProvidersManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.user.UserCarDetails;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarActivity_ extends CarActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; any listener registered while it is the current notifier gets the
     * notifyViewChanged calls made by the setContentView overloads.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The builder writes the car details under this key and injectExtras_ reads them back, so both
     * sides must use the same string.
     */
    public final static String USER_CAR_DETAILS_EXTRA = "userCarDetails";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so the registration in init_ goes
        // to onViewChangedNotifier_ and the old one can be put back afterwards. Injection runs
        // before super.onCreate, so the managers and extras are set before the parent's own
        // onCreate body runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set only after the previous notifier is restored; this call fires onViewChanged, so
        // afterViews runs with every view field already bound.
        setContentView(R.layout.activity_car);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userManager = UserManager_.getInstance_(this);
        evProvidersManager = EVProvidersManager_.getInstance_(this);
        // Reading extras during init means userCarDetails is already filled when afterViews runs.
        injectExtras_();
    }

    /**
     * Each overload calls super first, so the views exist before the listeners look them up.
     */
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

    /**
     * Entry points for opening this screen. The context overload starts it from an activity, and
     * the fragment overloads send the result back to that fragment.
     */
    public static CarActivity_.IntentBuilder_ intent(Context context) {
        return new CarActivity_.IntentBuilder_(context);
    }

    public static CarActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CarActivity_.IntentBuilder_(fragment);
    }

    public static CarActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts require the layout to use AppCompatEditText for these ids. A missing id leaves
        // the field null rather than throwing.
        mLicensePlateEditText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.license_plate_edit_text));
        mCarMakeEditText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.car_make_edit_text));
        mCarModelEditText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.car_model_edit_text));
        View view_car_make_button = hasViews.internalFindViewById(R.id.car_make_button);
        View view_car_model_button = hasViews.internalFindViewById(R.id.car_model_button);
        View view_save_car_button = hasViews.internalFindViewById(R.id.save_car_button);
        // A button missing from the layout is skipped and gets no click listener.
        if (view_car_make_button!= null) {
            view_car_make_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarActivity_.this.carMakeButtonClicked();
                }

            });
        }
        if (view_car_model_button!= null) {
            view_car_model_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarActivity_.this.carModelButtonClicked();
                }

            });
        }
        if (view_save_car_button!= null) {
            view_save_car_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarActivity_.this.saveCarButtonClicked();
                }

            });
        }
        // Called last, once all fields and listeners are in place.
        afterViews();
    }

    private void injectExtras_() {
        // A null bundle or a missing key leaves userCarDetails as it was, for example null on a
        // fresh instance.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(USER_CAR_DETAILS_EXTRA)) {
                userCarDetails = ((UserCarDetails) extras_.getSerializable(USER_CAR_DETAILS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reading the extras again means a new intent that carries the key replaces
        // userCarDetails.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CarActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these; both stay null when the builder was made
         * from a Context.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), CarActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CarActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference is support fragment, then platform fragment, then an Activity
            // context. A plain non-Activity context cannot receive a result, so it falls back to
            // startActivity and the requestCode is dropped.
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

        /**
         * Stores the serializable car details under USER_CAR_DETAILS_EXTRA and returns the builder
         * for chaining.
         */
        public CarActivity_.IntentBuilder_ userCarDetails(UserCarDetails userCarDetails) {
            return super.extra(USER_CAR_DETAILS_EXTRA, userCarDetails);
        }

    }

}
