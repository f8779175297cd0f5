/*
 * Plain mutable holder: STORE_TYPE and the model's ids and cart start null and are set from
 * outside; only the model object itself is final and created here.
 */
package com.tornelia.icedroidplus.core.viewmodels;

import androidx.lifecycle.ViewModel;

import com.tornelia.icedroidplus.core.domain.StoreCart;
import com.tornelia.icedroidplus.core.enums.StoreType;

/**
 * Shared by the fragments of a StoreIceActivity.
 */
public class StoreIceViewModel extends ViewModel {
    public StoreType STORE_TYPE;
    public final StoreIceModel mStoreIceModel = new StoreIceModel();

    public static class StoreIceModel {
        public String STORE_ID;
        public String CUSTOM_STORE_MENU_ID;
        public StoreCart CART;
    }
}
