/*
 * Handles taps on one store menu section's list. A tap first goes to determineMenuAction, which
 * may show the unavailable dialog or open a nested store activity. When no store was opened and
 * the section is available, the tapped menu is added to the cart in the shared view model.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.tornelia.android.widget.IceAlertDialog;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.viewmodels.StoreIceViewModel;

import java.util.List;

/**
 * The item click of one store menu section.
 */
public class StoreMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final Fragment fragment;
    private final List<GenericMenu> children;
    private final boolean isMenuAvailable;
    private final StoreIceViewModel viewModel;
    private final DeepLinkStack deepLinkStack;

    public StoreMenuItemClickListener(Fragment fragment, String sectionName, List<GenericMenu> children, String storeId, List<StoreMenuTime> menuTimes,
                                      ChangeFragmentListener changeFragmentListener, boolean isMenuAvailable, StoreIceViewModel viewModel, DeepLinkStack deepLinkStack) {
        this.fragment = fragment;
        this.children = children;
        this.isMenuAvailable = isMenuAvailable;
        this.viewModel = viewModel;
        this.deepLinkStack = deepLinkStack;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes children directly, so the adapter must show exactly these menus in this
        // order.
        GenericMenu menu = children.get(position);
        // An unavailable section makes determineMenuAction return false, and the isMenuAvailable
        // test then keeps the item out of the cart; an opened store returns true, so that menu is
        // not added either.
        if (!determineMenuAction(menu, false) && isMenuAvailable) {
            // CART is read from the view model on every tap, so it must be set before the first
            // tap.
            viewModel.mStoreIceModel.CART.items.add(menu);
        }
    }

    /**
     * An item of an unavailable section shows a dialog; a menu with children opens it as a store
     * of its own; any other item is left to the tap, which puts it into the cart. Returns true
     * when a store was opened.
     */
    public boolean determineMenuAction(GenericMenu menu, boolean skipAvailabilityCheck) {
        // skipAvailabilityCheck lets a caller open a menu of an unavailable section without the
        // dialog.
        if (!isMenuAvailable && !skipAvailabilityCheck) {
            IceAlertDialog dialog = new IceAlertDialog(fragment.requireActivity());
            dialog.setTitle(IceDescriptions.get("store", "menuUnavailableTitle"));
            dialog.setMessage(IceDescriptions.get("store", "menuUnavailableMessage"));
            dialog.setGrayButton(IceDescriptions.get("global", "okLabel"));
            dialog.setGrayButtonClickListener(v -> dialog.dismiss());
            dialog.show();
            // false here, with the section unavailable, also keeps onItemClick from adding the
            // item.
            return false;
        }
        // A StoreMenu with an empty children list falls through as a plain item and can go into
        // the cart.
        if (menu instanceof StoreMenu && !((StoreMenu) menu).children.isEmpty()) {
            // The nested store keeps this store's type, takes the menu's own storeId, and is
            // handed this listener's deep link stack on every open.
            fragment.startActivity(StoreIceActivity.newIntent(fragment.requireContext(), viewModel.STORE_TYPE, ((StoreMenu) menu).storeId, menu.name, deepLinkStack));
            return true;
        }
        return false;
    }
}
