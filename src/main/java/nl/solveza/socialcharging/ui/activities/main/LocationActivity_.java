/*
 * Subclass of LocationActivity that fills in its managers and its favorite charging region before
 * the parent's onCreate runs, then shows the activity_location layout. Showing the layout notifies
 * this instance, which binds the location list, routes item clicks to locationItemClicked and then
 * calls afterViews. The nested IntentBuilder_ starts this screen and puts the region under the
 * same key that injectExtras_ reads back. setIntent reads the extras again, so a replacement
 * intent carries its region through.
 */
package nl.solveza.socialcharging.ui.activities.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.managers.points.AvailabilityManager_;
import nl.solveza.socialcharging.managers.points.ChargingPointsManager_;
import nl.solveza.socialcharging.managers.user.UserManager_;
import nl.solveza.socialcharging.models.favorites.FavoriteChargingRegion;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationActivity_
      extends LocationActivity
      implements HasViews, OnViewChangedListener {

   /**
    * Key shared by IntentBuilder_.favoriteChargingRegion and injectExtras_, so the region written
    * by the builder is the one read on start.
    */
   public final static String FAVORITE_CHARGING_REGION_EXTRA = "favoriteChargingRegion";
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Makes this instance's notifier current, so the listener registered in init_ attaches to it
      // and not to another screen's notifier; the previous notifier is put back once onCreate
      // finishes.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
      // Runs before super.onCreate, so the three managers and the region are already set when the
      // parent's onCreate runs.
      init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Showing the layout fires onViewChanged, so afterViews runs inside onCreate, after every
      // field above has been filled in.
      setContentView(R.layout.activity_location);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      // onViewChanged looks views up through this HasViews method.
      return findViewById(id);
   }

   private void init_(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      chargingPointsManager = ChargingPointsManager_.getInstance_(this);
      availabilityManager = AvailabilityManager_.getInstance_(this);
      userManager = UserManager_.getInstance_(this);
      injectExtras_();
   }

   @Override
   public void setContentView(int layoutResID) {
      // Each setContentView overload notifies the listener, so the list is bound again and
      // afterViews runs again whenever the content view is replaced.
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

   public static LocationActivity_.IntentBuilder_ intent(Context context) {
      return new LocationActivity_.IntentBuilder_(context);
   }

   public static LocationActivity_.IntentBuilder_ intent(Fragment fragment) {
      return new LocationActivity_.IntentBuilder_(fragment);
   }

   public static LocationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
      return new LocationActivity_.IntentBuilder_(supportFragment);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // If the layout has no view with this id, no click listener is attached, but afterViews
      // still runs.
      mLocationListView = hasViews.internalFindViewById(R.id.location_list_view);
      if (mLocationListView != null) {
         mLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               LocationActivity_.this.locationItemClicked(position);
            }
         });
      }
      afterViews();
   }

   private void injectExtras_() {
      Bundle extras_ = getIntent().getExtras();
      // The field changes only when the key is present; without it the region keeps its current
      // value, which stays null if it was never set.
      if (extras_!= null) {
         if (extras_.containsKey(FAVORITE_CHARGING_REGION_EXTRA)) {
            favoriteChargingRegion = ((FavoriteChargingRegion) extras_.getSerializable(FAVORITE_CHARGING_REGION_EXTRA));
         }
      }
   }

   @Override
   public void setIntent(Intent newIntent) {
      // Reading the extras again lets a new intent's region replace the one read at creation.
      super.setIntent(newIntent);
      injectExtras_();
   }

   public static class IntentBuilder_
         extends ActivityIntentBuilder<LocationActivity_.IntentBuilder_> {

      private Fragment fragment;
      private androidx.fragment.app.Fragment fragmentSupport;

      public IntentBuilder_(Context context) {
         super(context, LocationActivity_.class);
      }

      public IntentBuilder_(Fragment fragment) {
         super(fragment.getActivity(), LocationActivity_.class);
         this.fragment = fragment;
      }

      public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
         super(fragment.getActivity(), LocationActivity_.class);
         fragmentSupport = fragment;
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
         // Tries the targets in this order: the support fragment, then the platform fragment, then
         // an Activity context. Only these can receive a result for requestCode; a plain Context
         // is started without one.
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

      public LocationActivity_.IntentBuilder_ favoriteChargingRegion(FavoriteChargingRegion favoriteChargingRegion) {
         // The region is stored as a Serializable extra and read back with getSerializable under
         // the same key.
         return super.extra(FAVORITE_CHARGING_REGION_EXTRA, favoriteChargingRegion);
      }
   }
}
