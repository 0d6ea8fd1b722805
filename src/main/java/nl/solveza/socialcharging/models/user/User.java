/*
 * The user's account data as Gson parses it, with snake_case JSON keys mapped onto Java fields,
 * plus two helpers that build fresh lists from that data. One helper reduces the charging groups
 * to their ids; the other merges plain favorite locations and favorite charging regions, which
 * share the FavoriteLocation type, into one list.
 */
package nl.solveza.socialcharging.models.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.models.FavoriteLocation;
import nl.solveza.socialcharging.models.availability.AvailabilityQueue;
import nl.solveza.socialcharging.models.charging.ChargingRegionGroup;

/**
 * Contains the user-data.
 */
public class User implements Serializable {

    @SerializedName("id")
    public long userId;
    public String username;
    public String emailaddress;
    public String avatar;
    @SerializedName("chargingpoint_id")
    public long chargingPointId;
    @SerializedName("charging_state")
    public String chargingState;
    @SerializedName("favorite_locations")
    public List<FavoriteLocation> favoriteLocationList;
    @SerializedName("favorite_charging_regions")
    public List<FavoriteLocation> favoriteChargingRegionList;
    /**
     * These three start filled, so a User made by the no-argument constructor has empty detail and
     * group lists and default settings when the JSON leaves those keys out.
     */
    @SerializedName("details")
    public List<UserDetail> detailList = new ArrayList<UserDetail>();
    @SerializedName("queue_spots")
    public List<AvailabilityQueue> queueSpotList;
    @SerializedName("charging_groups")
    public List<ChargingRegionGroup> chargingGroupList = new ArrayList<>();
    public UserSettings settings = new UserSettings();

    public User() {
        // empty constructor
    }

    /**
     * Collects each charging group's id into a new list; a null chargingGroupList yields an empty
     * list, not null.
     */
    public List<Long> getChargingGroupIdList() {
        List<Long> chargingGroupIdList = new ArrayList<>();
        if (chargingGroupList != null)
            for (ChargingRegionGroup chargingRegionGroup : chargingGroupList) {
                chargingGroupIdList.add(chargingRegionGroup.realmGet$groupId());
            }
        return chargingGroupIdList;
    }

    /**
     * Returns a new list with plain favorite locations first, then favorite charging regions; a
     * null or empty source adds nothing, so both missing gives an empty list.
     */
    public List<FavoriteLocation> getFavoriteLocationList() {
        List<FavoriteLocation> list = new ArrayList<>();

        if (!ListUtils.isEmpty(favoriteLocationList))
            list.addAll(favoriteLocationList);

        if (!ListUtils.isEmpty(favoriteChargingRegionList))
            list.addAll(favoriteChargingRegionList);

        return list;
    }

}
