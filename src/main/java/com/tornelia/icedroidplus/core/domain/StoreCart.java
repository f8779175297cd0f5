package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A store's cart: the items ordered and when they are ordered for.
 */
public class StoreCart {
    /**
     * null orders for now.
     */
    public DateTime orderDateTime;
    public final List<GenericMenu> items = new ArrayList<>();
    private final StoreType type;

    public StoreCart(StoreType type) {
        this.type = type;
    }

    public StoreType getType() {
        return type;
    }

    public boolean isMenuAvailableAtOrderTime(List<StoreMenuTime> menuTimes) {
        return checkMenuTimesValid(orderDateTime != null ? orderDateTime : IceCalendarManager.getTrimmedInstance(), menuTimes);
    }

    /**
     * A menu is valid at a time when one of its menu times holds that time of day; a menu without
     * times always is.
     */
    public boolean checkMenuTimesValid(DateTime dateTime, List<StoreMenuTime> menuTimes) {
        return menuTimes == null || menuTimes.isEmpty() || IceStoreCartManager.getMenuTime(menuTimes, dateTime) != null;
    }
}
