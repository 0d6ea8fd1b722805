/*
 * Main screen that hosts one content fragment at a time and a navigation drawer for choosing it.
 * Drawer clicks record a pending menu index, and the fragment swap is applied only once the drawer
 * has closed. User and unread-notification events mark the drawer as stale. It is rebuilt at once
 * if the drawer is open, or on the next open or close otherwise. Each resume checks location
 * permission, clears notifications, refreshes the user and unread counts, and posts the OneSignal
 * user id. A missing user sends the app to onboarding in a new, cleared task.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OneSignal;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.adapters.DrawerAdapter;
import nl.solveza.socialcharging.events.GCMTokenEvent;
import nl.solveza.socialcharging.events.LocationPermissionEvent;
import nl.solveza.socialcharging.events.UnreadNotificationsChangedEvent;
import nl.solveza.socialcharging.events.UserEvent;
import nl.solveza.socialcharging.helpers.DialogHelper;
import nl.solveza.socialcharging.managers.GeofencingManager;
import nl.solveza.socialcharging.managers.user.UnreadNotificationsManager;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.drawer.DrawerListItem;
import nl.solveza.socialcharging.models.user.User;
import nl.solveza.socialcharging.ui.activities.BaseActivity;
import nl.solveza.socialcharging.ui.activities.onboarding.OnboardingActivity_;
import nl.solveza.socialcharging.ui.fragments.AccountFragment_;
import nl.solveza.socialcharging.ui.fragments.BaseFragment;
import nl.solveza.socialcharging.ui.fragments.ChatsFragment_;
import nl.solveza.socialcharging.ui.fragments.FaqFragment_;
import nl.solveza.socialcharging.ui.fragments.FeedbackFragment_;
import nl.solveza.socialcharging.ui.fragments.LocationsFragment_;
import nl.solveza.socialcharging.ui.fragments.MapFragment_;
import nl.solveza.socialcharging.ui.fragments.WebViewFragment_;
import nl.solveza.socialcharging.ui.views.drawer.NavigationHeaderView;
import nl.solveza.socialcharging.ui.views.drawer.NavigationHeaderView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

   /**
    * Request code matched in onRequestPermissionsResult to recognise the answer to askPermissions.
    */
   private static final int LOCATION_PERMISSION_REQUEST_CODE = 11;

   @Bean
   protected UserManager userManager;

   @Bean
   protected UnreadNotificationsManager unreadNotificationsManager;

   @Bean
   protected GeofencingManager geofencingManager;

   /**
    * -1 means no queue dialog. setupUI shows the dialog only for values of 1 or more, then resets
    * the field to -1. The field is saved, so a recreated activity does not show the dialog again.
    */
   @Extra
   @InstanceState
   protected int colleaguesWaiting = -1;

   @ViewById(R.id.drawer_layout)
   protected DrawerLayout mDrawerLayout;

   /**
    * Index of the fragment now shown, or -1 before the first one. It is saved so a recreated
    * screen reapplies the toolbar state instead of opening the map again.
    */
   @InstanceState
   protected int mCurrentMenuIndex = -1;

   /**
    * Saved with mActionBarTitle so setupUI can restore the toolbar after recreation. It is false
    * for the map, index 0, and true for every other screen.
    */
   @InstanceState
   protected boolean mActionBarVisible = false;

   @InstanceState
   protected CharSequence mActionBarTitle;

   @ViewById(R.id.navigation_view)
   protected NavigationView mNavigationView;

   @ViewById(R.id.drawer_list_view)
   protected ListView mDrawerListView;

   private ActionBar mActionBar;
   private NavigationHeaderView mNavigationHeaderView;

   /**
    * Index picked in the drawer but possibly not applied yet; handleNavigationSelection applies it
    * once the drawer is closed.
    */
   private int mSelectedMenuIndex = -1;
   /**
    * Marks the header and drawer list as stale; handleUserUpdate rebuilds them and clears the
    * flag.
    */
   private boolean mUserUpdated;
   /**
    * Not saved, so a recreated activity may ask for permission again.
    */
   private boolean mLocationPermissionAsked;

   private DrawerAdapter mDrawerAdapter;

   /**
    * Opening the drawer applies pending user changes. Closing it first applies the pending menu
    * choice, which waits for the drawer to be fully closed, and then applies pending user changes.
    */
   private DrawerLayout.DrawerListener drawerLayoutListener = new DrawerLayout.DrawerListener() {

      @Override
      public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
      }

      @Override
      public void onDrawerOpened(@NonNull View drawerView) {
         handleUserUpdate();
      }

      @Override
      public void onDrawerClosed(@NonNull View drawerView) {
         handleNavigationSelection();
         handleUserUpdate();
      }

      @Override
      public void onDrawerStateChanged(int newState) {
      }
   };

   /**
    * # Lifecycle
    */

   @AfterViews
   void afterViews() {
      setup();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         case LOCATION_PERMISSION_REQUEST_CODE:
            // Checks the current permission state, not grantResults. After a denial no event is
            // posted, and this screen does not ask again.
            if (hasPermissions()) {
               handleGrantedPermissions();
               EventBus.getDefault().post(new LocationPermissionEvent());
            }
            break;
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      // Runs on every resume. While permission is denied the user is asked once per screen, as the
      // request itself pauses and resumes it; once granted, geofencing is re-evaluated.
      checkPermissions();
      cancelAllNotifications();

      // The refreshed user and unread counts come back as UserEvent and
      // UnreadNotificationsChangedEvent, handled by the onEvent methods below.
      userManager.refreshUserFromServer();

      unreadNotificationsManager.load();

      // Posts the current OneSignal user id so listeners for GCMTokenEvent get the push id on
      // every resume.
      OSSubscriptionState state = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus();
      EventBus.getDefault().post(new GCMTokenEvent(state.getUserId()));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
   }

   /**
    * # Public
    */

   public void openDrawer() {
      // Starts a refresh before opening; because the drawer is then open, the resulting events
      // rebuild the header and list while it is visible.
      unreadNotificationsManager.load();
      userManager.refreshUserFromServer();
      mDrawerLayout.openDrawer(Gravity.START);
   }

   /**
    * # Private
    */

   private void setup() {
      setupUI();
      setupListeners();
   }

   private void checkPermissions() {
      if (!hasPermissions()) {
         askPermissions();
      } else {
         handleGrantedPermissions();
      }
   }

   private boolean hasPermissions() {
      return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
   }

   private void askPermissions() {
      // Stops a second request from the same instance: the permission dialog pauses and resumes
      // the screen, and onResume would otherwise ask again.
      if (mLocationPermissionAsked) {
         return;
      }
      mLocationPermissionAsked = true;
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
   }

   private void handleGrantedPermissions() {
      // Also runs when the user turns out to be missing in userUpdated, before onboarding starts.
      geofencingManager.startStop();
   }

   private void cancelAllNotifications() {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // Clears every notification this app has shown once the main screen is in front.
      notificationManager.cancelAll();
   }

   /**
    * # Setup
    */

   private void setupUI() {
      // The header is built once here; handleUserUpdate later fills it with the current user.
      mNavigationHeaderView = NavigationHeaderView_.build(this, null);
      mNavigationView.addHeaderView(mNavigationHeaderView);

      mDrawerLayout.addDrawerListener(drawerLayoutListener);
      mDrawerListView.setOnItemClickListener((parent, view, position, id) -> navigationClicked(position));
      View footer = LayoutInflater.from(this).inflate(R.layout.list_item_drawer_footer, null);
      // The footer is added as not selectable, so it takes no clicks, and the drawer positions 0
      // to 8 match the list items.
      mDrawerListView.addFooterView(footer, null, false);

      createDrawerListItems();
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

      if (getSupportActionBar() != null) {
         mActionBar = getSupportActionBar();
         mActionBar.setHomeAsUpIndicator(R.drawable.icn_menu);
         mActionBar.setDisplayHomeAsUpEnabled(true);

         // On a first start (-1) the map is selected directly; the drawer is closed, so
         // handleNavigationSelection swaps it in at once. After recreation only the saved toolbar
         // title and visibility are applied, since the fragment manager restores the fragment
         // itself.
         if (mCurrentMenuIndex == -1) {
            navigationClicked(0);
         } else {
            mActionBar.setTitle(mActionBarTitle);
            if (mActionBarVisible) {
               mActionBar.show();
            } else {
               mActionBar.hide();
            }
         }
      }

      // Forces an initial fill of the header and drawer list even though no user event has arrived
      // yet.
      mUserUpdated = true;
      handleUserUpdate();

      if (colleaguesWaiting >= 1) {
         DialogHelper.getQueueAlertDialog(this, colleaguesWaiting).show();
         colleaguesWaiting = -1;
      }
   }

   private void setupListeners() {
      EventBus.getDefault().register(this);
   }

   /**
    * # Navigation
    */

   private void createDrawerListItems() {
      // The unread chat count is shown only on the Chats item; every other item gets 0.
      final int unreadChats = unreadNotificationsManager.getUnreadChats();
      List<DrawerListItem> drawerListItems = new ArrayList<>();
      // Positions must match the switch in handleNavigationSelection: 0 map, 1 chats, 2 locations,
      // 3 account, 4 separator, 5 feedback, 6 FAQ, 7 about, 8 disclaimer.
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_map), R.drawable.nav_icn_zoek, DrawerAdapter.TYPE_PRIMARY_ITEM, 0));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_chats), R.drawable.nav_icn_chats, DrawerAdapter.TYPE_PRIMARY_ITEM, unreadChats));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_locations), R.drawable.nav_icn_favorites, DrawerAdapter.TYPE_PRIMARY_ITEM, 0));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_account), R.drawable.nav_icn_account, DrawerAdapter.TYPE_PRIMARY_ITEM, 0));
      drawerListItems.add(new DrawerListItem(null, 0, DrawerAdapter.TYPE_SEPARATOR_ITEM, 0));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_feedback), 0, DrawerAdapter.TYPE_SECONDARY_ITEM, 0));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_faq), 0, DrawerAdapter.TYPE_SECONDARY_ITEM, 0));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_about), 0, DrawerAdapter.TYPE_SECONDARY_ITEM, 0));
      drawerListItems.add(new DrawerListItem(getString(R.string.navigation_disclaimer), 0, DrawerAdapter.TYPE_SECONDARY_ITEM, 0));

      mDrawerAdapter = new DrawerAdapter(this, drawerListItems);
      mDrawerListView.setAdapter(mDrawerAdapter);

      // The adapter is replaced on every rebuild, so the checked row is set again from
      // mCurrentMenuIndex.
      if (mCurrentMenuIndex != -1) {
         mDrawerListView.setItemChecked(mCurrentMenuIndex, true);
      }
   }

   private void userUpdated() {
      // A null user stops geofencing and starts onboarding in a new task that clears this one.
      if (userManager.getUser() == null) {
         geofencingManager.startStop();
         OnboardingActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
      } else {
         mUserUpdated = true;
      }

      // While the drawer is closed the rebuild waits for the next drawer open or close.
      if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
         handleUserUpdate();
      }
   }

   private void handleUserUpdate() {
      // Rebuilds only when something is marked stale, so drawer open and close events that follow
      // no update do nothing.
      if (mUserUpdated) {
         mUserUpdated = false;

         User user = userManager.getUser();
         mNavigationHeaderView.setUser(user);
         createDrawerListItems();
      }
   }

   private void navigationClicked(final int menuIndex) {
      mSelectedMenuIndex = menuIndex;

      // Reselecting the current screen only closes the drawer. For a new index the swap is tried
      // here, but it does nothing while the drawer is open; it then runs from onDrawerClosed once
      // closeDrawers finishes.
      if (mSelectedMenuIndex != mCurrentMenuIndex) {
         mDrawerListView.setItemChecked(mSelectedMenuIndex, true);
         handleNavigationSelection();
      }

      mDrawerLayout.closeDrawers();
   }

   private void handleNavigationSelection() {
      if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
         // Example: with mCurrentMenuIndex 0 and Chats tapped, mSelectedMenuIndex is 1, so
         // ChatsFragment_ is built, the toolbar is shown titled with the item's text, and
         // mCurrentMenuIndex becomes 1.
         if (mSelectedMenuIndex >= 0 && mSelectedMenuIndex != mCurrentMenuIndex) {
            BaseFragment fragment = null;
            // The toolbar title is taken from the adapter item at the same position as the chosen
            // fragment.
            String title = mDrawerAdapter.getItem(mSelectedMenuIndex).getTitle();
            switch (mSelectedMenuIndex) {
               case 0:
                  fragment = MapFragment_.builder().build();
                  break;
               case 1:
                  fragment = ChatsFragment_.builder().build();
                  break;
               case 2:
                  fragment = LocationsFragment_.builder().build();
                  break;
               case 3:
                  fragment = AccountFragment_.builder().build();
                  break;
               case 5:
                  fragment = FeedbackFragment_.builder().build();
                  break;
               case 6:
                  fragment = FaqFragment_.builder().build();
                  break;
               case 7:
                  fragment = WebViewFragment_.builder().about(true).build();
                  break;
               case 8:
                  fragment = WebViewFragment_.builder().legal(true).build();
                  break;
            }

            if (fragment != null) {
               // Only the map, index 0, hides the toolbar; the flag records this so the state can
               // be restored after recreation.
               if (mSelectedMenuIndex == 0) {
                  mActionBar.hide();
                  mActionBarVisible = false;
               } else {
                  mActionBar.show();
                  mActionBarVisible = true;
               }

               mActionBarTitle = title;
               mActionBar.setTitle(title);

               getSupportFragmentManager().beginTransaction()
                     .setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out)
                     .replace(R.id.container, fragment)
                     .commit();
            }

            // Set even when no fragment was built, so the same index is not handled again.
            mCurrentMenuIndex = mSelectedMenuIndex;
         }
      }
   }

   /**
    * # Listeners
    */

   /**
    * ## Menu
    */

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
         // The home button shows the menu icon set in setupUI and opens the drawer.
         case android.R.id.home:
            openDrawer();
            return true;
      }

      return super.onOptionsItemSelected(menuItem);
   }

   /**
    * # EventListeners
    */

   public void onEvent(UserEvent userEvent) {
      userUpdated();
   }

   /**
    * A change in unread notifications goes through the same path, so the drawer list is rebuilt
    * with the new chat badge.
    */
   public void onEvent(UnreadNotificationsChangedEvent unreadNotificationsChangedEvent) {
      userUpdated();
   }
}
