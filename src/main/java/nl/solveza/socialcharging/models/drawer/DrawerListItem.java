package nl.solveza.socialcharging.models.drawer;

import java.io.Serializable;

/**
 * Mapping a single drawerlist item: title, resourcelink to icon, itemtypes and optional the number shown as badge.
 */
public class DrawerListItem implements Serializable {

    /**
     * Only String and int fields, so Java serialization needs nothing extra.
     */
    private String mTitle;
    private int mIconRes;
    private int mItemType;
    private int mBadgeNumber;

    /**
     * Every value is set only here and there are no setters, so an item never changes once built.
     */
    public DrawerListItem(String title, int iconRes, int itemType, int badgeNumber) {
        this.mTitle = title;
        this.mIconRes = iconRes;
        this.mItemType = itemType;
        this.mBadgeNumber = badgeNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getItemType() {
        return mItemType;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

}
