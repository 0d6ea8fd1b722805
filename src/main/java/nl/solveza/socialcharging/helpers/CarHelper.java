/*
 * Turns car makes, car models and Realm-stored EV providers into ChooseListItem lists for pickers.
 * The make and model lists are built from HashMaps, whose iteration order is unspecified, so both
 * are sorted with the shared comparator. The provider list instead keeps the order of the Realm
 * query. Each of the three lists gets an empty-key default item inserted at index 0 after any
 * sorting, so it always comes first.
 */
package nl.solveza.socialcharging.helpers;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.car.CarMake;
import nl.solveza.socialcharging.models.car.CarModel;
import nl.solveza.socialcharging.models.car.ChooseListItem;
import nl.solveza.socialcharging.models.car.EVProvider;

public class CarHelper {

    /**
     * Orders items by the compareTo of their getValue(); only the make and model lists use it.
     */
    private static Comparator<ChooseListItem> comparator = new Comparator<ChooseListItem>() {
        @Override
        public int compare(ChooseListItem lhs, ChooseListItem rhs) {
            return lhs.getValue().compareTo(rhs.getValue());
        }
    };

    public static ArrayList<ChooseListItem> getCarMakeItemList(Context context, HashMap<String, CarMake> carMakeHashMap) {
        ArrayList<ChooseListItem> carMakeItemList = new ArrayList<>();

        // Map car makes to list items
        for (Map.Entry<String, CarMake> entry : carMakeHashMap.entrySet()) {
            carMakeItemList.add(new ChooseListItem(entry.getKey(), entry.getValue().name));
        }

        // Sort makes
        Collections.sort(carMakeItemList, comparator);

        // Add default option to beginning of list
        carMakeItemList.add(0, new ChooseListItem("", context.getString(R.string.car_detail_unkown_cell_value)));

        return carMakeItemList;
    }

    /**
     * Returns only the default item when carMakeKey is empty, the make is unknown or the make has
     * no models; models with an empty key or name are skipped.
     */
    public static ArrayList<ChooseListItem> getCarModelItemList(Context context, HashMap<String, CarMake> carMakeHashMap, String carMakeKey) {
        ArrayList<ChooseListItem> carModelItemList = new ArrayList<>();

        if (!StringUtils.isEmpty(carMakeKey)) {
            // Look up the make by its key
            CarMake carMake = carMakeHashMap.get(carMakeKey);

            if (carMake != null && !ListUtils.isEmpty(carMake.models)) {

                // Map car models of the make to list items
                for (Map.Entry<String, CarModel> entry : carMake.models.entrySet()) {
                    String key = entry.getKey();
                    String name = entry.getValue().name;

                    if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(name)) {
                        carModelItemList.add(new ChooseListItem(key, name));
                    }
                }
            }
        }

        // Sort models
        Collections.sort(carModelItemList, comparator);

        // Add default option to beginning of list
        carModelItemList.add(0, new ChooseListItem("", context.getString(R.string.car_detail_unkown_cell_value)));

        return carModelItemList;
    }

    public static ArrayList<ChooseListItem> getEvProviderItemList(Context context) {
        ArrayList<ChooseListItem> evProviderItemList = new ArrayList<>();

        // Each getDefaultInstance call must be paired with the realm.close() below.
        Realm realm = Realm.getDefaultInstance();

        // Load EV providers from realm
        RealmResults<EVProvider> evProviderResults = realm.where(EVProvider.class).findAllSorted("position", Sort.ASCENDING);
        int count = evProviderResults.size();

        EVProvider evProvider;
        ChooseListItem chooseListItem;
        // Search and title values are copied into plain items inside the loop because the managed
        // results cannot be read after realm.close().
        for (int i = 0; i < count; i++) {
            evProvider = evProviderResults.get(i);
            chooseListItem = new ChooseListItem(evProvider.getSearch(), evProvider.getTitle());
            evProviderItemList.add(chooseListItem);
        }

        realm.close();

        // Add default option to beginning of list
        evProviderItemList.add(0, new ChooseListItem("", context.getString(R.string.car_detail_unkown_cell_value)));

        return evProviderItemList;
    }

}
