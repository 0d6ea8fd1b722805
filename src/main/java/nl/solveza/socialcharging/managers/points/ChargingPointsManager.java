/*
 * Keeps the charging regions stored in Realm up to date from two server sources. Global regions,
 * those with group id 1, are reloaded when none are stored or the last load is more than 24 hours
 * old. Corporate regions, with any other group id, are loaded for the current user when never
 * loaded or more than an hour old. startLoading runs once after injection and again from
 * isAvailable when the database is empty. Each kind has a loading flag that blocks a second
 * request while one is running. A save removes stored regions of the same kind that the response
 * left out, writes the new list, records the server's time stamp and posts ChargingPointsEvent on
 * the UI thread.
 */
package nl.solveza.socialcharging.managers.points;

import android.content.Context;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.events.ChargingPointsEvent;
import nl.solveza.socialcharging.helpers.UserPreferencesHelper;
import nl.solveza.socialcharging.managers.user.UserManager;
import nl.solveza.socialcharging.models.charging.ChargingRegion;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.ChargingRegionsData;
import nl.solveza.socialcharging.utils.DateUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean(scope = EBean.Scope.Singleton)
public class ChargingPointsManager
{
    // Instances
    @RootContext
    protected Context mContext;
    @Bean
    protected UserManager userManager;

    // Booleans
    private boolean mGlobalLoading;
    /**
     * Each flag is set just before its request and cleared in both success and failure. While a
     * flag is set, the matching is*LoadingNeeded check returns false, so repeated startLoading
     * calls don't send duplicate requests.
     */
    private boolean mCorporateLoading;

    @AfterInject
    void afterInject()
    {
        // The first time this singleton is obtained it starts network loading right away.
        startLoading();
    }

    public void startLoading()
    {
        // The two kinds are checked and loaded on their own, so one may load while the other is
        // still fresh.
        startGlobalLoading();
        startCorporateLoading();
    }

    public boolean isAvailable()
    {
        Realm realm = Realm.getDefaultInstance();
        ChargingRegion chargingRegion = realm.where(ChargingRegion.class).findFirst();
        realm.close();
        // An empty database starts loading and returns false for now. If a load is already
        // running, the flags turn this into a no-op.
        if (chargingRegion == null)
        {
            // Start loading if no data is found
            startLoading();
        }
        return (chargingRegion != null);
    }

    public ChargingRegion getChargingRegion(long regionId)
    {
        Realm realm = Realm.getDefaultInstance();
        // Returns null when no region has this id.
        return realm.where(ChargingRegion.class).equalTo("regionId", regionId).findFirst();
    }

    private void startGlobalLoading()
    {
        if(isGlobalLoadingNeeded())
        {
            loadGlobalData();
        }
    }

    private void startCorporateLoading()
    {
        if(isCorporateLoadingNeeded())
        {
            loadCorporateData();
        }
    }

    private boolean isGlobalLoadingNeeded()
    {
        if(!mGlobalLoading)
        {
            long timestamp = UserPreferencesHelper.getChargingPointsLoadTimestamp(mContext);

            // Check if there is data
            boolean hasData = true;

            Realm realm = Realm.getDefaultInstance();
            ChargingRegion chargingRegion = realm.where(ChargingRegion.class).findFirst();
            realm.close();
            // Global data counts as present only if a time stamp was saved and Realm holds at
            // least one region. The query does not filter by group, so a stored corporate region
            // also counts.
            if(timestamp == 0 || chargingRegion == null)
            {
                hasData = false;
            }

            if(!hasData)
            {
                return true;
            }

            // Check if data is older than 24 hours
            long nowTimestamp = DateUtils.timestampInSec();
            // The stored value is the server's time stamp and is compared with device time, so
            // both must be in seconds. Example: saved 1,000,000, now 1,086,401; the gap of 86,401
            // exceeds 86,400, so data is reloaded. A gap of exactly 86,400 is not reloaded.
            if((nowTimestamp - timestamp) > 60 * 60 * 24)
            {
                return true;
            }
        }

        return false;
    }

    private boolean isCorporateLoadingNeeded()
    {
        if(!mCorporateLoading)
        {
            long timestamp = UserPreferencesHelper.getCorporatePointsLoadTimestamp(mContext);

            // Check if there is data
            boolean hasData = true;

            // The corporate check looks only at the saved time stamp, not at what Realm holds.
            if(timestamp == 0)
            {
                hasData = false;
            }

            if(!hasData)
            {
                return true;
            }

            // Check if data is older than 1 hour
            long nowTimestamp = DateUtils.timestampInSec();
            // Example: saved 5,000, now 8,601; the gap of 3,601 exceeds 3,600, so data is
            // reloaded.
            if((nowTimestamp - timestamp) > 60 * 60)
            {
                return true;
            }
        }

        return false;
    }

    private void loadGlobalData()
    {
        mGlobalLoading = true;

        RestClient.chargingPointService().getGlobalRegions(new Callback<ChargingRegionsData>()
                {
                    @Override
                    public void success(ChargingRegionsData chargingRegionsData, Response response)
                    {
                        mGlobalLoading = false;

                        // A null or empty response is not saved and its time stamp is not stored.
                        // Existing regions stay, and the data still counts as stale, so the next
                        // startLoading asks again.
                        if(chargingRegionsData == null || ListUtils.isEmpty(chargingRegionsData.list))
                        {
                            return;
                        }

                        saveRegionsData(chargingRegionsData.list, chargingRegionsData.timestamp, false);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        mGlobalLoading = false;
                    }
                }
        );
    }

    private void loadCorporateData()
    {
        // Without a user nothing is requested and the flag stays false, so each later startLoading
        // tries again.
        if(userManager.getUser() != null)
        {
            mCorporateLoading = true;

            long userId = userManager.getUser().userId;

            RestClient.chargingPointService().getCorporateRegions(userId, new Callback<ChargingRegionsData>()
                    {
                        @Override
                        public void success(ChargingRegionsData chargingRegionsData, Response response)
                        {
                            mCorporateLoading = false;

                            if(chargingRegionsData == null || ListUtils.isEmpty(chargingRegionsData.list))
                            {
                                return;
                            }

                            saveRegionsData(chargingRegionsData.list, chargingRegionsData.timestamp, true);
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            mCorporateLoading = false;
                        }
                    }
            );
        }
    }

    /**
     * Writes one region on the calling thread and replaces any stored region with the same primary
     * key.
     */
    public void saveData(final ChargingRegion chargingRegion)
    {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(chargingRegion);
        realm.commitTransaction();
        realm.close();
    }

    private void saveRegionsData(final List<ChargingRegion> chargingRegionList, final long timestamp, final boolean isCorporate)
    {
        final Realm realm = Realm.getDefaultInstance();

        // Build list of IDs that should be stored
        List<Long> storeIds = new ArrayList<>();
        for(int i = 0, size = chargingRegionList.size(); i < size; i++)
        {
            ChargingRegion region = chargingRegionList.get(i);
            storeIds.add(region.getRegionId());
        }

        // Query for all existing chargingRegions
        RealmResults<ChargingRegion> existingChargingRegions;

        // Group id 1 splits global regions from corporate ones, so each load only prunes regions
        // of its own kind.
        if(!isCorporate)
        {
            existingChargingRegions = realm.where(ChargingRegion.class).equalTo("group.groupId", 1).findAll();
        }
        else
        {
            existingChargingRegions = realm.where(ChargingRegion.class).notEqualTo("group.groupId", 1).findAll();
        }

        // Determine which existing chargingRegions should not be stored anymore
        if(existingChargingRegions.size() > 0)
        {
            List<Long> removeIds = new ArrayList<>();
            for (ChargingRegion region : existingChargingRegions)
            {
                if (!storeIds.contains(region.getRegionId()))
                {
                    removeIds.add(region.getRegionId());
                }
            }

            if (removeIds.size() > 0)
            {
                // Query for chargingRegions to be removed
                RealmQuery<ChargingRegion> query = realm.where(ChargingRegion.class);
                int i = 0;
                for (Long id : removeIds)
                {
                    if (i > 0)
                    {
                        query.or().equalTo("regionId", id);
                    }
                    else
                    {
                        query.equalTo("regionId", id);
                    }
                    i++;
                }

                RealmResults<ChargingRegion> removeChargingRegions = query.findAll();

                // Delete outdated chargingRegions
                realm.beginTransaction();
                removeChargingRegions.deleteAllFromRealm();
                realm.commitTransaction();
            }
        }

        // Store regions in the background
        realm.executeTransactionAsync(new Realm.Transaction()
                                      {
                                          @Override
                                          public void execute(Realm bgRealm)
                                          {
                                              bgRealm.copyToRealmOrUpdate(chargingRegionList);
                                          }
                                      }, new Realm.Transaction.OnSuccess()
                                      {
                                          @Override
                                          public void onSuccess()
                                          {
                                              realm.close();
                                              // Posted once the regions are stored, so the map
                                              // finds them.
                                              sendEvent();
                                          }
                                      }, new Realm.Transaction.OnError()
                                      {
                                          @Override
                                          public void onError(Throwable error)
                                          {
                                              // On a failed write no event is posted, and the
                                              // Realm is still closed.
                                              realm.close();
                                          }
                                      }
        );

        // The time stamp is saved as soon as the write is queued, before it finishes. OnError does
        // not reset it, so the data counts as fresh for 24 hours or 1 hour either way.
        if(!isCorporate)
        {
            UserPreferencesHelper.setChargingPointsLoadTimestamp(mContext, timestamp);
        }
        else
        {
            UserPreferencesHelper.setCorporatePointsLoadTimestamp(mContext, timestamp);
        }
    }

    @UiThread
    protected void sendEvent()
    {
        EventBus.getDefault().post(new ChargingPointsEvent());
    }
}
