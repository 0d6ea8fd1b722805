/*
 * Loads charging-point availability per region id and caches it in Realm with a time stamp in
 * seconds. A stored record counts as fresh for 60 seconds and is deleted once it is older than 14
 * days. loadAvailabilityList purges old records, looks up fresh cached ones unless forceLoad is
 * set, and fetches the rest in one REST call. It then saves the fetched records and hands a map
 * from region id to record to the optional callback. An AvailabilityEvent is posted only after a
 * forced load has been saved. The getters read the cache directly, and availabilityIsValid applies
 * the same 60-second rule to a single record.
 */
package nl.solveza.socialcharging.managers.points;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.solveza.socialcharging.events.AvailabilityEvent;
import nl.solveza.socialcharging.interfaces.LoadCallback;
import nl.solveza.socialcharging.models.availability.Availability;
import nl.solveza.socialcharging.models.availability.AvailabilityMarker;
import nl.solveza.socialcharging.rest.RestClient;
import nl.solveza.socialcharging.rest.dto.AvailabilityData;
import nl.solveza.socialcharging.utils.DateUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean(scope = EBean.Scope.Singleton)
public class AvailabilityManager {
    private static final String TAG = "AVAIL";

    @RootContext
    protected Context mContext;

    /**
     * Loads a single region with no callback, so the result is seen only through the cache or,
     * when forced, through the AvailabilityEvent.
     */
    public void loadAvailability(long regionId, boolean forceLoad) {
        loadAvailabilityList(Arrays.asList(regionId), forceLoad, null);
    }

    public void loadAvailabilityList(final List<Long> regionIdList, final boolean forceLoad,
                                     final LoadCallback<Map<Long, Availability>> loadCallback) {
        Log.d(TAG, "loadAvailability: " + regionIdList.toString());
        Log.d(TAG, "forceLoad: " + forceLoad);

        // Old records are deleted on every call, before the cache is read.
        clearExpiredData();

        List<Long> loadList = regionIdList;
        final List<Availability> availabilityDatabaseList = new ArrayList<>();

        if (!forceLoad) {
            Realm realm = Realm.getDefaultInstance();
            List<Long> uncachedIdList = new ArrayList<>();
            // The cutoff is worked out once for the whole list. With "now" at 1000 it is 940, and
            // a record stamped 940 counts as cached here because the query uses greater-or-equal.
            // availabilityIsValid rejects that same record because it uses a strict comparison.
            long timestamp = getExpiredTimestamp();
            for (int i = 0, size = regionIdList.size(); i < size; i++) {
                Long regionId = regionIdList.get(i);
                Availability availability = realm.where(Availability.class)
                        .equalTo("regionId", regionId)
                        .greaterThanOrEqualTo("timestamp", timestamp)
                        .findFirst();
                if (availability == null) {
                    uncachedIdList.add(regionId);
                } else {
                    availabilityDatabaseList.add(availability);
                }
            }
            // Without forceLoad only ids that have no fresh record are fetched. With forceLoad
            // every id is fetched and availabilityDatabaseList stays empty.
            loadList = uncachedIdList;
        }

        final ArrayList<Long> idsToLoad = new ArrayList<>(loadList.size());
        idsToLoad.addAll(loadList);

        if (idsToLoad.size() > 0) {
            // The ids go to the server as one comma-separated string, so [3, 8] is sent as "3,8".
            String regionIds = TextUtils.join(",", idsToLoad);
            RestClient.chargingPointService().getAvailability(regionIds,
                    new Callback<AvailabilityData>() {
                @Override
                public void success(AvailabilityData availabilityData, Response response) {
                    final List<Availability> availabilityList = availabilityData.list;
                    // missingIds is the same list object as idsToLoad, not a copy, so whatever is
                    // removed from one is gone from the other.
                    List<Long> missingIds = idsToLoad;
                    for (Availability availability : availabilityList) {
                        missingIds.remove(availability.getRegionId());
                    }

                    // Each id the server did not return gets an empty Availability with only its
                    // region id set. It is saved with a fresh time stamp like the others, so every
                    // requested id appears in the map, and the id isn't fetched again for 60
                    // seconds.
                    if (missingIds.size() > 0) {
                        for (Long regionId : missingIds) {
                            Availability availability = new Availability();
                            availability.setRegionId(regionId);
                            availabilityList.add(availability);
                        }
                    }

                    final List<Availability> localList = new ArrayList<>();
                    localList.addAll(availabilityDatabaseList);
                    localList.addAll(availabilityList);

                    // Cached records go in first and fetched ones after, so if an id appears in
                    // both, the fetched record wins.
                    final Map<Long, Availability> availabilityMap = new HashMap<>();
                    for(Availability availability : localList) {
                        availabilityMap.put(availability.getRegionId(), availability);
                    }

                    // The callback is not called here. saveData calls it only after the Realm
                    // write finishes.
                    saveData(availabilityList, forceLoad, loadCallback, availabilityMap);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a network failure the cached records found above are not delivered. The
                    // callback gets only the error.
                    if (loadCallback != null) {
                        loadCallback.onFailure(error);
                    }
                }
            });
        } else {
            // When every id was cached, nothing is saved and no event is posted, and the callback
            // runs at once on the calling thread.
            final Map<Long, Availability> availabilityMap = new HashMap<>();
            for(Availability availability : availabilityDatabaseList) {
                availabilityMap.put(availability.getRegionId(), availability);
            }
            if (loadCallback != null) {
                loadCallback.onSuccess(availabilityMap);
            }
        }
    }

    /**
     * Returns the stored record whatever its age, or null if there is none.
     */
    public Availability getAvailability(long regionId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Availability.class).equalTo("regionId", regionId).findFirst();
    }

    /**
     * A marker is built only for a record that exists and was stamped within the last 60 seconds.
     * Otherwise the method returns null.
     */
    public AvailabilityMarker getAvailabilityMarker(long regionId) {
        Availability availability = getAvailability(regionId);
        if (availabilityIsValid(availability)) {
            return new AvailabilityMarker(regionId, availability);
        }
        return null;
    }

    public void removeAvailability(long regionId) {
        Realm realm = Realm.getDefaultInstance();
        Availability availability = realm.where(Availability.class).equalTo("regionId", regionId).findFirst();
        // The record is deleted only if it is found and still valid. The Realm is closed in both
        // cases.
        if (availability != null && availability.isValid()) {
            realm.beginTransaction();
            availability.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public boolean availabilityIsValid(Availability availability) {
        if (availability != null && availability.isValid()) {
            // Fresh only when the stamp is strictly after now minus 60. With "now" at 1000, a
            // record stamped 941 passes and one stamped 940 does not.
            if (availability.getTimestamp() > getExpiredTimestamp()) {
                return true;
            }
            Log.d(TAG, "Not valid: " + availability.getRegionId());
        }
        return false;
    }

    private void saveData(final List<Availability> availabilityList,
                          final boolean forceLoad,
                          final LoadCallback<Map<Long, Availability>> loadCallback,
                          final Map<Long, Availability> availabilityMap) {
        // Every record in this batch gets the same stamp, including the empty ones made for
        // missing ids.
        long timestamp = DateUtils.timestampInSec();
        for (Availability availability : availabilityList) {
            availability.setTimestamp(timestamp);
        }

        final Realm realm = Realm.getDefaultInstance();
        // copyToRealmOrUpdate replaces a stored object that has the same primary key instead of
        // adding a second one. Realm runs the success and error callbacks on the thread that
        // started the transaction.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealmOrUpdate(availabilityList);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The Realm opened for this save is closed in both the success and error
                // callbacks.
                realm.close();
                if (loadCallback != null) {
                    loadCallback.onSuccess(availabilityMap);
                }
                // Notify listeners when data was force loaded
                if (forceLoad) {
                    EventBus.getDefault().post(new AvailabilityEvent());
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
                if (loadCallback != null) {
                    // A failed write is reported with a null error, so the onFailure handler can't
                    // rely on getting a Throwable.
                    loadCallback.onFailure(null);
                }
            }
        });
    }

    private void clearExpiredData() {
        long oldTimestamp = getRemoveTimestamp();
        Realm realm = Realm.getDefaultInstance();
        // Example: 14 days are 1,209,600 seconds, so with "now" at 2,000,000 every record stamped
        // before 790,400 is deleted.
        RealmResults<Availability> availabilityList = realm.where(Availability.class).lessThan("timestamp", oldTimestamp).findAll();
        if (availabilityList.size() > 0) {
            realm.beginTransaction();
            availabilityList.deleteAllFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    private long getExpiredTimestamp() {
        // Data from the last 60 seconds valid
        return DateUtils.timestampInSec() - 60;
    }

    private long getRemoveTimestamp() {
        // Data older than 14 days deleted
        return DateUtils.timestampInSec() - (60 * 60 * 24 * 14);
    }
}
