/*
 * Opens a store from the extras that newIntent builds. On the first creation it puts the store
 * type, the id and a new cart in a ViewModel that survives configuration changes. It then shows
 * the store menus fragment with the deep link stack as that fragment's argument. The title always
 * comes from the intent extra.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tornelia.icedroidplus.core.domain.StoreCart;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.StoreMenusFragment;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;
import com.tornelia.icedroidplus.core.utility.listeners.ChangeFragmentListener;
import com.tornelia.icedroidplus.core.viewmodels.StoreIceViewModel;

/**
 * A store (dining, spa, laundry or a custom store): its menus and its cart.
 */
public class StoreIceActivity extends AppCompatActivity implements ChangeFragmentListener {
    public static final String EXTRA_STORE_TYPE = "storeType";
    public static final String EXTRA_STORE_ID = "storeId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DEEP_LINK_STACK = "deep-link-stack";

    /**
     * The deep link stack may be null; it travels as a Parcelable extra and reaches the fragment
     * unchanged.
     */
    public static Intent newIntent(Context context, StoreType storeType, String storeId, String title, DeepLinkStack deepLinkStack) {
        return new Intent(context, StoreIceActivity.class)
                .putExtra(EXTRA_STORE_TYPE, storeType)
                .putExtra(EXTRA_STORE_ID, storeId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_DEEP_LINK_STACK, deepLinkStack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoreIceViewModel viewModel = new ViewModelProvider(this).get(StoreIceViewModel.class);
        // A null cart marks a ViewModel that was just created; after recreation the existing store
        // state and cart are kept instead of being reset from the intent.
        if (viewModel.mStoreIceModel.CART == null) {
            viewModel.STORE_TYPE = (StoreType) getIntent().getSerializableExtra(EXTRA_STORE_TYPE);
            viewModel.mStoreIceModel.STORE_ID = getIntent().getStringExtra(EXTRA_STORE_ID);
            // The custom store menu id starts out equal to the store id.
            viewModel.mStoreIceModel.CUSTOM_STORE_MENU_ID = viewModel.mStoreIceModel.STORE_ID;
            viewModel.mStoreIceModel.CART = new StoreCart(viewModel.STORE_TYPE);
        }
        popToBaseTitle();

        // Added only on a first start, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(EXTRA_DEEP_LINK_STACK, getIntent().getParcelableExtra(EXTRA_DEEP_LINK_STACK));
            StoreMenusFragment fragment = new StoreMenusFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, StoreMenusFragment.TAG).commit();
        }
    }

    /**
     * Reads the title from the intent again, so every call gives the same base title whatever was
     * set in between.
     */
    public void popToBaseTitle() {
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
