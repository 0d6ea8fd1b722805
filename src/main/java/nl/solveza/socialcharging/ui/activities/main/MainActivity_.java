/*
 * Subclass of MainActivity that fills in its managers, the colleaguesWaiting extra and the saved
 * fields before the parent's onCreate runs, and then shows activity_main. Showing the layout
 * notifies this instance, which binds the drawer views and calls afterViews, so setup always finds
 * its views and restored state. onSaveInstanceState writes four fields, and
 * restoreSavedInstanceState_ reads them back on recreation. The nested IntentBuilder_ starts the
 * screen with colleaguesWaiting under the same key that injectExtras_ reads.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.GeofencingManager_;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
      extends MainActivity
      implements HasViews, OnViewChangedListener {

   /**
    * Key shared by IntentBuilder_.colleaguesWaiting and injectExtras_.
    */
   public final static String COLLEAGUES_WAITING_EXTRA = "colleaguesWaiting";
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Makes this instance's notifier current while init_ registers the listener; the previous
      // notifier is put back after the parent's onCreate.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
      init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Triggers onViewChanged, so afterViews and the drawer setup run inside onCreate, after the
      // managers and state are in place.
      setContentView(R.layout.activity_main);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      return findViewById(id);
   }

   private void init_(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      userManager = UserManager_.getInstance_(this);
      unreadNotificationsManager = UnreadNotificationsManager_.getInstance_(this);
      geofencingManager = GeofencingManager_.getInstance_(this);
      // Extras are read before the saved state, so on recreation the saved value wins. Example:
      // started with 3 waiting, setupUI shows the dialog and sets the field to -1, which is saved;
      // on recreation the intent gives 3, the bundle gives -1 again, and no second dialog appears.
      injectExtras_();
      restoreSavedInstanceState_(savedInstanceState);
   }

   @Override
   public void setContentView(int layoutResID) {
      // Every overload notifies, so any replacement of the content view binds the views and runs
      // afterViews again.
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

   public static MainActivity_.IntentBuilder_ intent(Context context) {
      return new MainActivity_.IntentBuilder_(context);
   }

   public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
      return new MainActivity_.IntentBuilder_(fragment);
   }

   public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
      return new MainActivity_.IntentBuilder_(supportFragment);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // The three drawer views are bound before afterViews, because setupUI uses them at once.
      mDrawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
      mNavigationView = hasViews.internalFindViewById(R.id.navigation_view);
      mDrawerListView = hasViews.internalFindViewById(R.id.drawer_list_view);
      afterViews();
   }

   private void injectExtras_() {
      Bundle extras_ = getIntent().getExtras();
      if (extras_!= null) {
         if (extras_.containsKey(COLLEAGUES_WAITING_EXTRA)) {
            // Only set when the key is present; otherwise the field keeps -1 from MainActivity.
            colleaguesWaiting = extras_.getInt(COLLEAGUES_WAITING_EXTRA);
         }
      }
   }

   @Override
   public void setIntent(Intent newIntent) {
      // Reading the extras again lets a new intent's colleaguesWaiting replace the current value.
      super.setIntent(newIntent);
      injectExtras_();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Keys must match those read in restoreSavedInstanceState_; the title may be null before any
      // screen has been chosen.
      outState.putInt("mCurrentMenuIndex", mCurrentMenuIndex);
      outState.putBoolean("mActionBarVisible", mActionBarVisible);
      outState.putCharSequence("mActionBarTitle", mActionBarTitle);
      outState.putInt("colleaguesWaiting", colleaguesWaiting);
   }

   private void restoreSavedInstanceState_(Bundle savedInstanceState) {
      // A null bundle means a fresh start, so the field defaults and the injected extra stay in
      // place.
      if (savedInstanceState == null) {
         return;
      }
      // All four keys are written together in onSaveInstanceState, so a bundle saved by this
      // class always holds them.
      mCurrentMenuIndex = savedInstanceState.getInt("mCurrentMenuIndex");
      mActionBarVisible = savedInstanceState.getBoolean("mActionBarVisible");
      mActionBarTitle = savedInstanceState.getCharSequence("mActionBarTitle");
      colleaguesWaiting = savedInstanceState.getInt("colleaguesWaiting");
   }

   public static class IntentBuilder_
         extends ActivityIntentBuilder<MainActivity_.IntentBuilder_> {

      private Fragment fragment;
      private androidx.fragment.app.Fragment fragmentSupport;

      public IntentBuilder_(Context context) {
         super(context, MainActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
         super(fragment.getActivity(), MainActivity_.class);
         this.fragment = fragment;
      }

      public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
         super(fragment.getActivity(), MainActivity_.class);
         fragmentSupport = fragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
         // Tries the targets in this order: support fragment, platform fragment, Activity context;
         // a plain Context starts the activity without a result.
         if (fragmentSupport!= null) {
            fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
         }
         else {
            if (fragment != null) {
               fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
               if ((context instanceof Activity)) {
                  ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
               } else {
                  context.startActivity(intent, lastOptions);
               }
            }
         }
         return new PostActivityStarter(context);
      }

      public MainActivity_.IntentBuilder_ colleaguesWaiting(int colleaguesWaiting) {
         // Stored as an int extra; setupUI shows the queue dialog only for values of 1 or more.
         return super.extra(COLLEAGUES_WAITING_EXTRA, colleaguesWaiting);
      }
   }
}
