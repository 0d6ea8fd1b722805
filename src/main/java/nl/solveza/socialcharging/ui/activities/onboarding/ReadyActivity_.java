/*
 * Concrete subclass of ReadyActivity that AndroidAnnotations starts in its place: it binds the
 * annotated views, wires their click handlers and then calls afterViews. onCreate makes this
 * activity's OnViewChangedNotifier current while the superclass is created, then sets the layout;
 * every setContentView overload notifies that notifier, which calls back onViewChanged here. The
 * static intent methods and IntentBuilder_ start the screen from a Context, a framework fragment
 * or a support fragment.
 */
package nl.solveza.socialcharging.ui.activities.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadyActivity_ extends ReadyActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_ and super.onCreate: the registration in init_ lands on
        // this activity's notifier, and restoring the previous one afterwards keeps later
        // registrations from being routed here.
        OnViewChangedNotifier previousNotifer = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifer);
        // Setting the layout last, after the notifier is restored, triggers the override below and
        // with it the whole view binding.
        setContentView(R.layout.activity_ready);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id, which is why click listeners are only
        // attached to buttons that were found.
        mReadyMessage2Text = (TextView) hasViews.internalFindViewById(R.id.ready_message_2_text);
        mReadyMessage3Text = (TextView) hasViews.internalFindViewById(R.id.ready_message_3_text);
        mMoreButton = (Button) hasViews.internalFindViewById(R.id.more_button);
        mLessButton = (Button) hasViews.internalFindViewById(R.id.less_button);
        mReadyButton = (Button) hasViews.internalFindViewById(R.id.ready_button);
        if (mMoreButton != null) {
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreButtonClicked();
                }
            });
        }
        if (mLessButton != null) {
            mLessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lessButtonClicked();
                }
            });
        }
        if (mReadyButton != null) {
            mReadyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readyButtonClicked();
                }
            });
        }
        // afterViews runs only after every field is bound and every listener set, so setupUI can
        // use them; each setContentView call repeats the binding and afterViews.
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, depending on the constructor used;
         * startForResult checks them in order.
         */
        private Fragment fragment;

        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ReadyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment has to be attached when
            // the builder is created.
            super(fragment.getActivity(), ReadyActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ReadyActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing picks the most specific caller: a support fragment, then a framework
            // fragment, then an Activity context; a plain Context cannot receive results, so it
            // falls back to startActivity and the request code is dropped.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment != null) {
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
