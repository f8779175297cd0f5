/*
 * Shows a store's menus as a stack of sections, or skips straight into one menu item when a deep
 * link or a single-item menu makes the choice for the user. onCreate restores the pass-through
 * flag and deep link stack, and loadFragment calls getMenus. getMenus fetches the menus on a
 * background thread and caches them in menus. Its onPostExecute either hands one item to a
 * StoreMenuItemClickListener or builds one MenuSectionFragment per menu, then filterSections hides
 * dining sections outside their hours. popMySelfAfterPassThrough is shared state: once set, it
 * stops getMenus from loading again, and onStart, onResume or setUserVisibleHint finishes the
 * activity when the fragment is visible.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.tornelia.android.widget.IceAlertDialog;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;
import com.tornelia.icedroidplus.core.utility.listeners.StoreMenuItemClickListener;
import com.tornelia.icedroidplus.core.viewmodels.StoreIceViewModel;

import java.util.List;

import org.joda.time.DateTime;

public class StoreMenusFragment extends BaseIceFragment {

    public static final String TAG = "StoreMenusFragment";

    /**
     * Bundle key for popMySelfAfterPassThrough, so the pending finish survives a recreate.
     */
    private static final String KEY_POP_MYSELF_AFTER_PASS_THROUGH = "popMySelfAfterPassThrough";
    /**
     * Bundle key shared by the fragment arguments and the saved state for the deep link stack.
     */
    private static final String KEY_DEEP_LINK_STACK = "deep-link-stack";

    private StoreIceViewModel mStoreIceViewModel;

    private boolean popMySelfAfterPassThrough = false;
    private DeepLinkStack deepLinkStack;

    //views
    private LinearLayout sections;
    private ProgressBar progress;

    //values
    private List<GenericMenu> menus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the store type, store ids and cart are the same objects the
        // activity and its other fragments use.
        mStoreIceViewModel = new ViewModelProvider(requireActivity()).get(StoreIceViewModel.class);

        // Saved state wins over arguments, so a recreated fragment keeps how far it got into the
        // deep link rather than starting it again.
        if (savedInstanceState != null) {
            set(savedInstanceState);
        } else {
            if (getArguments() != null) {
                // Only the deep link stack comes from the arguments; a fresh fragment always
                // starts with popMySelfAfterPassThrough false.
                deepLinkStack = requireArguments().getParcelable(KEY_DEEP_LINK_STACK);
            }
        }
    }

    private void set(Bundle bundle) {
        // Defaults to false when the key is missing, which matches a fresh start.
        popMySelfAfterPassThrough = bundle.getBoolean(KEY_POP_MYSELF_AFTER_PASS_THROUGH, false);
        deepLinkStack = bundle.getParcelable(KEY_DEEP_LINK_STACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.store_menus_fragment_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // clear out any child fragments left over from a previous view

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Removes every child section fragment so a rebuilt view doesn't keep sections attached to
        // ids from the old view.
        for (Fragment fragment : childFragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        // Runs synchronously and allows state loss, so the removal is finished before anything is
        // added, even after state was saved.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_POP_MYSELF_AFTER_PASS_THROUGH, popMySelfAfterPassThrough);
        outState.putParcelable(KEY_DEEP_LINK_STACK, deepLinkStack);
    }

    @Override
    public void onStart() {
        super.onStart();

        popMySelfAfterPassThroughIfRequired();
    }

    @Override
    public void onResume() {
        super.onResume();

        popMySelfAfterPassThroughIfRequired();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so only a hidden-to-visible transition can trigger the pop
        // below.
        boolean previousVisibility = getUserVisibleHint();

        super.setUserVisibleHint(isVisibleToUser);

        // if we completed life cycle before, no need to touch this again, since resume will call it
        if (!previousVisibility && isVisibleToUser && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            popMySelfAfterPassThroughIfRequired();
        }
    }

    private void popMySelfAfterPassThroughIfRequired() {
        // Finishes only while visible; an invisible page keeps the flag until it becomes visible.
        if (popMySelfAfterPassThrough && getUserVisibleHint()) {
            // Cleared first so the calls from onStart, onResume and visibility changes post finish
            // at most once.
            popMySelfAfterPassThrough = false;

            // Posted rather than called inline so finish runs after the current lifecycle callback
            // has returned.
            handler.post(() -> requireActivity().finish());
        }
    }

    /**
     * @see BaseIceFragment#loadFragment()
     */
    @Override
    public void loadFragment() {
        sections = view.findViewById(R.id.storemenus_sections);
        progress = view.findViewById(R.id.storemenus_progress);

        // On phones the host must be a StoreIceActivity, because the cast below has no fallback.
        if (!Utility.isTabletDevice(getActivity())) {
            ((StoreIceActivity) getActivity()).popToBaseTitle();
        }

        getMenus();
    }

    /**
     * Loads the menus of the current store type in the background and shows one section per menu
     */
    private void getMenus() {

        // a pass-through already took place, nothing to show
        if (popMySelfAfterPassThrough) {
            return;
        }

        // Runs on the thread pool executor with the view model's STORE_TYPE as its single
        // parameter.
        new AsyncTask<StoreType, Object, List<GenericMenu>>() {

            @Override
            protected List<GenericMenu> doInBackground(StoreType[] params) {
                StoreType storeType = params[0];
                if (storeType == null) {
                    // With no store type, no request is made and the cached list is returned as
                    // is, which may be null.
                    return menus;
                }

                // A non-empty cached list is reused without a network call; only a null or empty
                // list triggers a request.
                if (menus == null || menus.size() == 0) {

                    JSONBuilder builder = new JSONBuilder();
                    builder.addField("languageId", PropertyLanguage.getInstance()
                            .getLanguageId(context));
                    builder.addField("device", GlobalSettings.getInstance().deviceId);

                    // The request always carries language and device; laundry and spa add the
                    // guest id, custom and dining add their store id, and other types add nothing
                    // more.
                    if (storeType == StoreType.LAUNDRY_VALET || storeType == StoreType.SPA) //Laundry and spa use different fields to query the service
                    {
                        builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                    } else if (storeType == StoreType.CUSTOM) {
                        builder.addField("storeId", mStoreIceViewModel.mStoreIceModel.CUSTOM_STORE_MENU_ID);
                    } else if (storeType == StoreType.DINING) {
                        builder.addField("storeId", mStoreIceViewModel.mStoreIceModel.STORE_ID);
                    }

                    String url = "";

                    // When the cached "usegetAllEndpoint" flag is set, every store type posts to
                    // its own menus URL. Otherwise dining posts to the fixed GetStoreMenus
                    // endpoint and other types use their own URL.
                    if (IceCache.get(context, "usegetAllEndpoint", false)) {
                        url = GlobalSettings.getInstance().icsUrl + storeType.getStoreMenusUrl();
                        // Utility.post blocks, which is acceptable here only because
                        // doInBackground runs off the main thread.
                        ServiceResponse dataResponse = Utility.post(url, builder.toString());
                        if (dataResponse.success()) {
                            // The parsed list is stored in menus before it is returned, so the
                            // next call reuses it.
                            menus = StoreMenu.parseJsonList(dataResponse.mResponse);
                            return menus;
                        }
                    } else {
                        url = GlobalSettings.getInstance().icsUrl + "WSDiningService.asmx/GetStoreMenus";
                        if (storeType == StoreType.DINING) {
                            ServiceResponse dataResponse = Utility.post(url, builder.toString());
                            if (dataResponse.success()) {
                                menus = StoreMenu.parseJsonList(dataResponse.mResponse);
                                return menus;
                            }
                        } else {
                            url = GlobalSettings.getInstance().icsUrl + storeType.getStoreMenusUrl();
                            ServiceResponse dataResponse = Utility.post(url, builder.toString());
                            if (dataResponse.success()) {
                                menus = StoreMenu.parseJsonList(dataResponse.mResponse);
                                return menus;
                            }
                        }
                    }
                    // Any failed response returns null, which onPostExecute shows as the error
                    // dialog.
                    return null;
                } else {
                    return menus;
                }
            }

            @Override
            protected void onPostExecute(List<GenericMenu> result) {

                // Does nothing once the fragment has no activity, since the views and dialogs
                // below need one.
                if (getActivity() != null) {

                    // the cart may be gone or the fragment detached by the time this runs

                    if (mStoreIceViewModel.mStoreIceModel.CART != null && isAdded()) {
                        if (result != null && result.size() > 0) {

                            // also, is this a deep link?
                            DeepLinkStack dls = null;
                            StoreMenu smenu = null;
                            GenericMenu menu = null;

                            // Follows the deep link only if its current entry has not been
                            // consumed; the consumed label is matched against the top-level menu
                            // ids.
                            if (deepLinkStack != null && !deepLinkStack.isCurrentEntryConsumed()) {
                                String groupLabel = deepLinkStack.consume();

                                for (GenericMenu item : result) {
                                    if (groupLabel.equals(item.id)) {
                                        smenu = (StoreMenu) item;
                                        dls = deepLinkStack.incIndex();
                                        break;
                                    }
                                }

                                // we need to do the same for the children
                                if (dls != null && smenu != null && smenu.children != null) {

                                    // The advanced stack supplies the next label, matched against
                                    // the matched menu's children.
                                    groupLabel = dls.consume();

                                    for (GenericMenu item : smenu.children) {
                                        if (groupLabel.equals(item.id)) {
                                            menu = item;
                                            dls = dls.incIndex();
                                            break;
                                        }
                                    }
                                }
                            }

                            // if no match, then lets see if we got lucky and is there just one item in the list?

                            if (smenu == null && result.size() == 1) {
                                smenu = (StoreMenu) result.get(0);
                            }

                            // Likewise a single child is chosen when no deep link picked one. For
                            // example, one menu with one child always ends up with both set.
                            if (smenu != null && menu == null && smenu.children != null && smenu.children.size() == 1) {
                                menu = smenu.children.get(0);
                            }

                            // now are we a hit?
                            if (smenu != null && menu != null) {
                                //launch to pass through is a Deep Link
                                popMySelfAfterPassThrough = new StoreMenuItemClickListener(StoreMenusFragment.this, smenu.name, smenu.children, smenu.storeId, smenu.menuTimes, changeFragmentListener, true, mStoreIceViewModel, dls)
                                        .determineMenuAction(menu, false);

                                //but what about the case when the number of menu items in a section is > 1
                                //this screen should normally show when menus is > 1
                                // two singles == 1
                                popMySelfAfterPassThrough = (result.size() == 1 && smenu.children.size() == 1) & popMySelfAfterPassThrough;

                                // The listener's boolean survives only when there is exactly one
                                // menu with one child. A deep link into one of two menus still
                                // runs the listener, but the flag becomes false and the sections
                                // are built underneath. On return, building, filtering and hiding
                                // the progress bar are all skipped; onStart or onResume later
                                // finishes the activity.
                                if (popMySelfAfterPassThrough) {
                                    // it was a match, move on
                                    return;
                                }
                            }

                            // remove all old fragments, this is frag cache cleanup
                            FragmentManager fragmentManager = getChildFragmentManager();
                            // Collects the removals and every section replacement below into one
                            // transaction, committed together after the loop.
                            FragmentTransaction transaction = fragmentManager.beginTransaction();

                            for (Fragment fragment : fragmentManager.getFragments()) {
                                transaction.remove(fragment);
                            }

                            // Clears old containers so the ids generated below are never
                            // duplicated in the view tree.
                            sections.removeAllViews();

                            //Loop through the sections
                            for (int index = 0; index < result.size(); index++) {
                                StoreMenu menuSection = (StoreMenu) result.get(index);

                                // One container per menu; its MenuSectionFragment is placed into
                                // it by id when the transaction commits.
                                LinearLayout layout = new LinearLayout(getActivity());

                                // each section container gets its own view id from the square of its position
                                int id = (index + 1) * (index + 1);

                                // Squared positions give 1, 4, 9, 16 for the first four sections.
                                // transaction.replace relies on this id, and the container must be
                                // added to sections before the commit.
                                layout.setId(id);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                // The tag is what filterSections reads to decide whether a section
                                // is shown.
                                layout.setTag(menuSection);

                                // add the layout to the sections
                                sections.addView(layout);

                                // let's see if we can do a menu time check
                                boolean isMenuAvailable = true;
                                // A menu with no times is always treated as available; otherwise
                                // the cart checks it against the order time.
                                if (menuSection.menuTimes != null && menuSection.menuTimes.size() > 0) {
                                    isMenuAvailable = mStoreIceViewModel.mStoreIceModel.CART.isMenuAvailableAtOrderTime(menuSection.menuTimes);
                                }

                                // fall back to the current time when no order time is set
                                DateTime orderDateTime = mStoreIceViewModel.mStoreIceModel.CART.orderDateTime;
                                // An unscheduled order falls back to the current trimmed time for
                                // picking the displayed time range.
                                if (orderDateTime == null) {
                                    orderDateTime = IceCalendarManager.getTrimmedInstance();
                                }

                                // add fragment
                                Bundle b = new Bundle();
                                b.putString("header", result.get(index).name);
                                b.putBoolean("enabled", isMenuAvailable);
                                // getMenuTime chooses the menu time matching the order time; when
                                // it returns null, the time range is null.
                                b.putString("timeRange", getMenuTimeRange(IceStoreCartManager.getMenuTime(menuSection.menuTimes, orderDateTime)));

                                // setup new section fragment
                                MenuSectionFragment section = new MenuSectionFragment();
                                section.setArguments(b);

                                // adapter for the children of this section
                                MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuSection.children);
                                section.setAdapter(menuAdapter);

                                // setup a new click listener
                                StoreMenuItemClickListener storeClickListener = new StoreMenuItemClickListener(StoreMenusFragment.this, result.get(index).name, menuSection.children, menuSection.storeId, menuSection.menuTimes, changeFragmentListener, isMenuAvailable, mStoreIceViewModel, null);
                                // Normal taps get a null deep link stack, and a section outside
                                // its hours passes enabled false to the listener.
                                section.setOnItemClickListener(storeClickListener);

                                // and finally replace fragment
                                transaction.replace(id, section);
                            }

                            // Applies all removals and replacements at once and synchronously, so
                            // filterSections below sees the sections in place.
                            transaction.commitNowAllowingStateLoss();
                        } else {
                            // A null or empty result, whether from a failed request or an empty
                            // reply, shows a generic error dialog instead of sections.
                            IceAlertDialog dialog = new IceAlertDialog(getActivity());
                            dialog.setTitle(IceDescriptions.get("global", "globalOperationError"));
                            dialog.setMessage(IceDescriptions.get("global", "globalOperationErrorMessage"));
                            dialog.setGrayButton(IceDescriptions.get("global", "okLabel"));
                            dialog.setGrayButtonClickListener(v -> {
                                dialog.dismiss();

                                // Dismissing leaves the screen; the back press is posted so it
                                // runs after the click handler finishes.
                                handler.post(() -> requireActivity().onBackPressed());
                            });
                            dialog.show();
                        }

                        //This method was called to filter the available menu sections (Used in Dining)
                        filterSections();

                        // Hidden after both the section list and the error dialog, but not after
                        // an early pass-through return.
                        progress.setVisibility(View.GONE);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mStoreIceViewModel.STORE_TYPE);
    }

    /**
     * Formats the chosen time as a localized "start - end" string, or returns null when no time
     * applies.
     */
    private String getMenuTimeRange(StoreMenuTime menuTime) {
        if (menuTime != null) {
            return IceCalendarManager.printTimeWithLocale(context, menuTime.startTime) + " - " + IceCalendarManager.printTimeWithLocale(context, menuTime.endTime);
        }
        return null;
    }

    @Override
    protected void setIceDescriptions() {

    }

    /**
     * Runs only when the global availability filter is on and the cart is a dining cart. It uses
     * the current time, not the cart's order time that decided enabled above.
     */
    private void filterSections() {
        if (GlobalSettings.getInstance().filterMenusByAvailability && mStoreIceViewModel.mStoreIceModel.CART.getType() == StoreType.DINING) {
            boolean validTimes;
            DateTime currentTime = IceCalendarManager.getTrimmedInstance();

            for (int i = 0; i < sections.getChildCount(); i++) {
                View child = sections.getChildAt(i);

                if (child.getTag() instanceof StoreMenu) {
                    StoreMenu storeMenu = (StoreMenu) child.getTag();
                    // A section stays visible only if checkMenuTimesValid accepts its times at the
                    // current moment; otherwise it is hidden but stays in the layout.
                    validTimes = mStoreIceViewModel.mStoreIceModel.CART.checkMenuTimesValid(currentTime, storeMenu.menuTimes);
                    if (validTimes) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                } else {
                    // Children without a StoreMenu tag are always shown.
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
