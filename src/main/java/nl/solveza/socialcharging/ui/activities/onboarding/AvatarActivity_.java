/*
 * Concrete activity that puts AvatarActivity's annotations into effect. It injects UserManager,
 * saves and restores the camera photo path, binds views and click listeners once the layout is
 * set, and runs uploadImage on a background executor and saveData on the UI thread. onCreate
 * registers this activity as the view listener while the superclass initialises. Setting the
 * layout then triggers onViewChanged, which finds the views and calls afterViews. The nested
 * builder makes the start intent from a context or from either kind of fragment.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvatarActivity_ extends AvatarActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init and super.onCreate, so listeners registered there
        // attach to this activity's notifier; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This calls the overriding setContentView, so it fires onViewChanged and with it view
        // binding and afterViews.
        setContentView(R.layout.activity_avatar);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the manager is ready before any view code runs.
        userManager = UserManager_.getInstance_(this);
        restoreSavedInstanceState_(savedInstanceState);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the field name, and restoreSavedInstanceState_ reads it back; a null
        // path is stored as null.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start has no bundle, so the path stays unset until createImageFile fills it.
        if (savedInstanceState == null) {
            return;
        }
        mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
    }

    public static AvatarActivity_.IntentBuilder_ intent(Context context) {
        return new AvatarActivity_.IntentBuilder_(context);
    }

    public static AvatarActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AvatarActivity_.IntentBuilder_(fragment);
    }

    public static AvatarActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AvatarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If a view is missing from the layout, its null check skips only that listener;
        // afterViews still runs.
        mAvatarPlaceholderView = ((ImageView) hasViews.internalFindViewById(R.id.avatar_placeholder_view));
        mSkipButton = ((Button) hasViews.internalFindViewById(R.id.skip_button));
        View view = hasViews.internalFindViewById(R.id.photo_source_button);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoSourceButtonClicked();
                }
            }
            );
        }
        if (mSkipButton!= null) {
            mSkipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipButtonClicked();
                }
            }
            );
        }
        // Called last, after every view is bound, because setupUI uses mSkipButton.
        afterViews();
    }

    @Override
    protected void uploadImage() {
        // Queued with an empty id, zero delay and an empty serial key, so it is not grouped with
        // other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AvatarActivity_.super.uploadImage();
                } catch (Throwable e) {
                    // Anything thrown on the worker thread is passed to the default uncaught
                    // handler rather than being lost there.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void saveData() {
        // Posted to the main thread with an empty id and zero delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AvatarActivity_.super.saveData();
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AvatarActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AvatarActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AvatarActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AvatarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, so the result
            // returns to that fragment. With only a context, an Activity starts for result; any
            // other context starts without a result and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
