package nl.solveza.socialcharging.managers.user;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.interfaces.SaveCallback;
import nl.solveza.socialcharging.models.car.EVProvider;
import nl.solveza.socialcharging.rest.dto.CarsData;
import nl.solveza.socialcharging.rest.dto.CarsIndexData;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Keeps the EV providers of the car data in Realm, where the pickers and the price calculation
 * read them.
 */
@EBean(scope = EBean.Scope.Singleton)
public class EVProvidersManager {

    @RootContext
    protected Context mContext;

    /**
     * Replaces the stored providers. The callback always runs on the main thread, also when there
     * are no providers or the write fails, because the callers wait for it with a progress dialog.
     */
    public void saveData(CarsData carsData, final SaveCallback saveCallback) {
        final List<EVProvider> evProviderList = new ArrayList<>();
        if (carsData != null && carsData.carsIndexData != null && carsData.carsIndexData.evProviderIndex != null) {
            for (Map.Entry<String, CarsIndexData.EVProviderData> entry : carsData.carsIndexData.evProviderIndex.entrySet()) {
                CarsIndexData.EVProviderData data = entry.getValue();
                EVProvider evProvider = new EVProvider();
                evProvider.setSearch(entry.getKey());
                evProvider.setTitle(data.name);
                evProvider.setPosition(data.position);
                evProvider.setStartPrice(data.startPrice);
                evProvider.setKwhPrice(data.kwhPrice);
                evProvider.setCardNumberPrefix(data.codeFormat);
                evProviderList.add(evProvider);
            }
        }

        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.where(EVProvider.class).findAll().deleteAllFromRealm();
                bgRealm.copyToRealm(evProviderList);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
                saveCallback.onSuccess();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
                saveCallback.onSuccess();
            }
        });
    }

    /**
     * The key ("search") of the provider that a value names: a key itself, a provider title, or an
     * owner name that contains the key, all ignoring case. Null when none matches.
     */
    public String getEVProviderKey(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        String key = null;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<EVProvider> evProviders = realm.where(EVProvider.class).findAll();
        for (EVProvider evProvider : evProviders) {
            if (value.equalsIgnoreCase(evProvider.getSearch()) || value.equalsIgnoreCase(evProvider.getTitle())) {
                key = evProvider.getSearch();
                break;
            }
        }
        if (key == null) {
            for (EVProvider evProvider : evProviders) {
                if (value.toLowerCase().contains(evProvider.getSearch().toLowerCase())) {
                    key = evProvider.getSearch();
                    break;
                }
            }
        }
        realm.close();
        return key;
    }
}
