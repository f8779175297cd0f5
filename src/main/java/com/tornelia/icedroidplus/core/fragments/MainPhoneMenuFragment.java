/*
 * Turns the session's menu list into RecyclerView rows (carousel, alternating checkerboard rows
 * with a footer, and grid rows) and opens menus by system function or deep link. loadFragment
 * wires the views and listeners, then builds rows from menus already in Session or asks the
 * session to update; results then arrive through onMenusUpdated, which builds the rows and passes
 * them to processRows on the UI thread. menusLoaded gates that callback: once a successful load
 * has been shown, later updates are ignored until onPause or a language change clears the flag.
 * Opening a menu is posted to the view and delegated to MainMenuItemClickListener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MainMenuPhoneRecyclerAdapter;
import com.tornelia.icedroidplus.core.adapters.MainMenuPhoneRecyclerAdapter.DataRow;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout;

import java.util.ArrayList;
import java.util.List;

public class MainPhoneMenuFragment extends BaseIceFragment implements MainMenuFragment {

    private ProgressBar progress;
    private TextView noDataLabel;
    private RecyclerView menuList;
    /**
     * The rows last passed to processRows; null until the first build.
     */
    private List<DataRow> dataRows;
    /**
     * True once cached session menus or a successful update have been processed. onPause and a
     * language change clear it so the next onMenusUpdated is applied.
     */
    private boolean menusLoaded = false;
    private MainMenuItemClickListener mainMenuItemClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and shared by the adapter and both open methods.
        mainMenuItemClickListener = new MainMenuItemClickListener(requireActivity(), phoneFragmentStackListener);
    }

    /**
     * The carousel row comes first whenever there is anything to show; null or empty menus give no
     * rows. Example: itemsPerPage 3, seven grid menus and two checkerboard menus give Carousel,
     * Checker RTL, Checker LTR, Footer, Grid(3), Grid(3), Grid(1).
     */
    private List<DataRow> generateRows(List<GenericMenu> menus) {

        // Read from resources, so the grid row width can differ between configurations.
        int itemsPerPage = resources.getInteger(R.integer.menu_items_per_page);
        List<DataRow> rows = new ArrayList<>();
        List<CardMenu> carouselMenus = new ArrayList<>();

        if(menus != null && menus.size() > 0) {

            List<CardMenu> checkerboardMenus = new ArrayList<>(menus.size());
            List<GenericMenu> cardMenuItems = new ArrayList<>(itemsPerPage);

            // A CardMenu can land in both the carousel and the checkerboard lists, and grid
            // inclusion is checked for every menu whatever its type.
            for (GenericMenu menu : menus) {
                if(menu instanceof CardMenu) {
                    if(menu.includeInCarousel)
                        carouselMenus.add((CardMenu)menu);
                    if(menu.isCheckerboardLayout)
                        checkerboardMenus.add((CardMenu)menu);
                }

                if(!menu.includeInCardGrid)
                    continue;

                // The batch is flushed before the new item is added, so each grid row holds at
                // most itemsPerPage items. The last, possibly partial, batch is added after the
                // loop.
                if(cardMenuItems.size() == itemsPerPage) {
                    rows.add(new DataRow.MenuItemsRow(cardMenuItems));
                    cardMenuItems = new ArrayList<>();
                }

                cardMenuItems.add(menu);
            }

            if(!cardMenuItems.isEmpty())
                rows.add(new DataRow.MenuItemsRow(cardMenuItems));

            // Computed before the checkerboard rows are inserted, so the footer appears only when
            // at least one grid row exists as well.
            boolean addDividerLine = checkerboardMenus.size() > 0 && rows.size() > 0;

            // Add Checkerboard Rows for any checkerboard configured menus
            CheckerboardMenuRowLayout.Direction nextDirection;
            for (int i = 0; i < checkerboardMenus.size(); i++) {
                nextDirection = CheckerboardMenuRowLayout.Direction.RTL;
                if(i % 2 == 1)
                    nextDirection = CheckerboardMenuRowLayout.Direction.LTR;
                // Inserting at index i keeps the checkerboard rows in menu order ahead of every
                // grid row; even positions get RTL and odd positions get LTR.
                rows.add(i, new DataRow.CheckerboardRow(checkerboardMenus.get(i), nextDirection));
            }

            if(addDividerLine)
                rows.add(checkerboardMenus.size(), DataRow.CheckerboardFooterRow.INSTANCE);
        }

        // Inserted last, at 0, so the carousel always comes first. With nothing to show no row is
        // added, and the no-data label shows.
        if(!carouselMenus.isEmpty() || !rows.isEmpty())
            rows.add(0, new DataRow.CarouselRow(carouselMenus));
        return rows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_main_phone_menu);
    }

    @Override
    public void onPause() {
        // Cleared before super so that the first menu update after resuming is applied again.
        menusLoaded = false;
        super.onPause();
    }

    @Override
    public void loadFragment() {

        // The progress indicator stays visible until processRows hides it.
        progress = view.findViewById(R.id.menusProgressIndicator);
        progress.setVisibility(View.VISIBLE);

        noDataLabel = view.findViewById(R.id.menusNoData);

        menuList = view.findViewById(R.id.menusList);
        menuList.setNestedScrollingEnabled(true);
        menuList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // A fresh adapter is set on every load.
        menuList.setAdapter(new MainMenuPhoneRecyclerAdapter(requireActivity(), mainMenuItemClickListener));

        // Registered here and removed in onDestroyView, so each load is paired with one removal.
        Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.addOnLanguageChangedListener(mOnLanguageChangedListener);

        //Load the menus from the API if they havent been loaded before
        if(Session.getInstance().mMenus != null) {
            // The flag is set so a later onMenusUpdated does not rebuild rows already built from
            // the cached menus.
            menusLoaded = true;
            dataRows = generateRows(Session.getInstance().mMenus);
            processRows();
        } else {
            // The result comes back through mOnSessionUpdatedListener.onMenusUpdated, which builds
            // and shows the rows.
            Session.getInstance().update(context, false, "MainMenuFragment");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.removeOnLanguageChangedListener(mOnLanguageChangedListener);
    }

    @Override
    protected void setIceDescriptions() {
        // Requires loadFragment to have run, since noDataLabel and menuList are assigned there.
        // Notifying the full range rebinds every current row.
        noDataLabel.setText(IceDescriptions.get("home", "noDataText"));

        if(menuList.getAdapter() != null) {
            menuList.getAdapter().notifyItemRangeChanged(0, menuList.getAdapter().getItemCount());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows are rebuilt because itemsPerPage is read from resources. If mMenus is null,
        // generateRows returns an empty list and processRows shows the no-data label.
        dataRows = generateRows(Session.getInstance().mMenus);
        processRows();
    }

    private void processRows() {

        if(dataRows != null && dataRows.size() > 0) {

            RecyclerView.Adapter adapter = menuList.getAdapter();
            // With no adapter, the no-data label is shown even though rows exist.
            if (adapter == null) {
                progress.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
            } else {
                ((MainMenuPhoneRecyclerAdapter) adapter).submitList(dataRows, () -> {
                    progress.setVisibility(View.GONE);
                    menuList.setVisibility(View.VISIBLE);
                    noDataLabel.setVisibility(View.GONE);
                });
            }

            // The data-loaded listener is notified on both branches, whether or not rows exist.
            if (dataLoadedListener != null)
                dataLoadedListener.onDataLoaded();

        } else {
            if(dataLoadedListener != null)
                dataLoadedListener.onDataLoaded();
            progress.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean openMenuBySystemFunction(String functionName) {
        List<GenericMenu> menus = Session.getInstance().mMenus;
        // The first menu whose systemFunction equals the name is opened. A null name or an empty
        // menu list returns false.
        if(functionName != null && menus != null && menus.size() > 0) {
            for(GenericMenu menu: menus) {
                if(functionName.equals(menu.systemFunction)) {
                    openMenu(menu);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean openMenuFromDeepLink(DeepLinkStack deepLinkStack) {

        List<GenericMenu> menus = Session.getInstance().mMenus;
        // The entry is consumed only if it has not been consumed already. It stays consumed even
        // when no menu id matches and false is returned.
        String menuId = deepLinkStack != null && !deepLinkStack.isCurrentEntryConsumed() ? deepLinkStack.consume() : null;

        if (menuId != null && menus != null && menus.size() > 0) {
            for (GenericMenu menu : menus) {
                if (menuId.equals(menu.id)) {
                    // The stack advanced by incIndex is handed to the click listener before the
                    // menu opens.
                    mainMenuItemClickListener.setDeepLinkStack(deepLinkStack.incIndex());
                    openMenu(menu);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void openMenu(GenericMenu menu) {
        // Posted to the view so it runs later on the UI thread; the activity check skips it if the
        // fragment has been detached in the meantime.
        view.post(()-> {
            if(getActivity() != null && mainMenuItemClickListener != null) {
                mainMenuItemClickListener.determineMenuAction(menu, false);
            }
        });
    }

    private final Language.OnLanguageChangedListener mOnLanguageChangedListener = new Language.OnLanguageChangedListener() {
        @Override
        public void onLanguageChanged() {
            // Shows progress and hides the list until the next menu update repopulates it, which
            // the cleared flag allows.
            menusLoaded = false;
            progress.setVisibility(View.VISIBLE);
            menuList.setVisibility(View.GONE);
        }
    };

    private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {

        // Only menu updates matter to this fragment; the other session callbacks are left empty.
        @Override public void onSessionUpdated(boolean success) { }
        @Override public void onGuestUserUnavailable() { }
        @Override public void onUserUpdated(boolean success) { }
        @Override public void onMessagesUpdated(boolean success, int messagesNotViewed) { }

        @Override
        public void onMenusUpdated(boolean success) {
            // The rows are built on the calling thread, before the hop to the UI thread.
            List<DataRow> rows = generateRows(Session.getInstance().mMenus);
            // A failed update is applied only if nothing has been shown yet. Example: the first
            // update fails with dataRows null, so the rows are processed and menusLoaded becomes
            // false, and a later successful update still replaces them.
            if(success || dataRows == null) {
                safeRunOnUiThread(()-> {
                    // Checked on the UI thread, so when two updates arrive close together, only
                    // the first success is applied.
                    if (!menusLoaded) {
                        menusLoaded = success;
                        dataRows = rows;
                        processRows();
                    }
                });
            }
        }
    };

    @Override
    public String getIdentifierTag() {
        // The same tag is passed to Session.update in loadFragment.
        return "MainMenuFragment";
    }
}
