package com.tornelia.icedroidplus.core.enums;

public enum StoreType {
    DINING("WSDiningService.asmx/GetAllStoreMenus"),
    SPA("WSSpaService.asmx/GetSpaMenus"),
    LAUNDRY_VALET("WSLaundryValetService.asmx/GetLaundryValetMenus"),
    CUSTOM("WSCustomStoreService.asmx/GetCustomStoreMenus");

    private final String storeMenusUrl;

    StoreType(String storeMenusUrl) {
        this.storeMenusUrl = storeMenusUrl;
    }

    /**
     * The ICS path of this store type's menus, relative to GlobalSettings.icsUrl.
     */
    public String getStoreMenusUrl() {
        return storeMenusUrl;
    }
}
