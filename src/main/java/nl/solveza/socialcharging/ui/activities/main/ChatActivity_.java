/*
 * Subclass that wires ChatActivity through the AndroidAnnotations API. In onCreate it injects the
 * ChargingPointsManager bean and the extras for region, chat user id and chat username, and then
 * sets the chat layout. When the content view is set it calls afterViews without binding any view
 * fields. IntentBuilder_ starts this subclass and writes the same three extra keys that
 * injectExtras_ reads.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActivity_
    extends ChatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys equal to the injected field names. The builder and injectExtras_ must agree on each of
     * them.
     */
    public final static String REGION_ID_EXTRA = "regionId";
    public final static String CHAT_USER_ID_EXTRA = "chatUserId";
    public final static String CHAT_USERNAME_EXTRA = "chatUsername";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes the registration in init_ attach to this activity's notifier.
        // init_ runs before super.onCreate, so the fields are set when the base class starts. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the restore. The overrides below notify onViewChangedNotifier_ themselves, so
        // this activity is still called back.
        setContentView(R.layout.activity_chat);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Unlike ChargingPointActivity_, the listener is registered after the extras are read. Both
     * steps still finish before super.onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        chargingPointsManager = ChargingPointsManager_.getInstance_(this);
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies the listener, so setting the content view again runs afterViews
     * again.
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

    public static ChatActivity_.IntentBuilder_ intent(Context context) {
        return new ChatActivity_.IntentBuilder_(context);
    }

    public static ChatActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChatActivity_.IntentBuilder_(fragment);
    }

    public static ChatActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ChatActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Absent keys leave their fields as they were. The username is read with getString, so a key
     * stored with a null value sets chatUsername to null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REGION_ID_EXTRA)) {
                regionId = extras_.getLong(REGION_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_USER_ID_EXTRA)) {
                chatUserId = extras_.getLong(CHAT_USER_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_USERNAME_EXTRA)) {
                chatUsername = extras_.getString(CHAT_USERNAME_EXTRA);
            }
        }
    }

    /**
     * A new intent updates the three fields but does not rerun afterViews.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * No views are bound here; only afterViews runs.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Builder for starting the chat screen with a region, a user id and a username, each added as
     * an optional extra.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChatActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChatActivity_.class);
        }

        /**
         * Both fragment constructors use the host activity as the context and keep the fragment as
         * the target for results.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tried in order: support fragment, framework fragment, Activity context. Any other
         * context gets a plain startActivity, which carries no request code.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
         * The long and String setters match the getLong and getString reads in injectExtras_.
         */
        public ChatActivity_.IntentBuilder_ regionId(long regionId) {
            return super.extra(REGION_ID_EXTRA, regionId);
        }

        public ChatActivity_.IntentBuilder_ chatUserId(long chatUserId) {
            return super.extra(CHAT_USER_ID_EXTRA, chatUserId);
        }

        public ChatActivity_.IntentBuilder_ chatUsername(String chatUsername) {
            return super.extra(CHAT_USERNAME_EXTRA, chatUsername);
        }

    }

}
