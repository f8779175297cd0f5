package com.tornelia.icedroidplus.core.fragments;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;

/**
 * A main menu screen that can open its menus.
 */
public interface MainMenuFragment {
    boolean openMenuBySystemFunction(String functionName);

    boolean openMenuFromDeepLink(DeepLinkStack deepLinkStack);

    void openMenu(GenericMenu menu);
}
