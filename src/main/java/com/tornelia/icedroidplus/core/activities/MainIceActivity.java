/*
 * Hosts the welcome screen first and replaces it with the phone main menu when the welcome flow
 * continues, while a helper owns the mobile key button and receives this activity's lifecycle,
 * back and configuration events. A deep link is kept until the main menu reports that its data is
 * loaded, then handed over once. A change of the first locale tells language listeners and
 * refreshes the session.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.MainMenuFragment;
import com.tornelia.icedroidplus.core.fragments.MainPhoneMenuFragment;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyButtonHelper;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.DataLoadedListener;
import com.tornelia.icedroidplus.core.utility.listeners.PhoneFragmentStackListener;

import java.util.Locale;

/**
 * The app's start: the welcome screen, then the main menu, with the mobile key button over both.
 * A deep link's path holds the ids of the menus to open, one per level.
 */
public class MainIceActivity extends AppCompatActivity implements WelcomeOnboardLayoutFragment.WelcomeOnboardListerner,
        PhoneFragmentStackListener, DataLoadedListener {
    private final MobileKeyButtonHelper mobileKeyButtonHelper = new MobileKeyButtonHelper();
    /**
     * Null when no deep link is pending; onDataLoaded clears it before handing it on, so it is
     * delivered at most once.
     */
    private DeepLinkStack deepLinkStack;
    private Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ice_activity);
        // Kept only so that onConfigurationChanged can tell a real locale change from other
        // configuration changes.
        locale = getResources().getConfiguration().getLocales().get(0);

        Uri deepLink = getIntent().getData();
        // A link without path segments leaves deepLinkStack null, so the menu opens normally.
        if (deepLink != null && !deepLink.getPathSegments().isEmpty()) {
            deepLinkStack = new DeepLinkStack(deepLink.getPathSegments());
        }
        mobileKeyButtonHelper.create(this, false, findViewById(R.id.main_rfab_layout));

        // After recreation the fragment manager restores whatever was shown, so the welcome screen
        // is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, WelcomeOnboardLayoutFragment.Companion.buildFragmentForWelcomeOnboard(this), WelcomeOnboardLayoutFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onContinue() {
        MainPhoneMenuFragment fragment = new MainPhoneMenuFragment();
        // Registering the activity lets the menu call onDataLoaded, which is the only place the
        // pending deep link is delivered.
        fragment.setDataLoadedListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment, fragment.getIdentifierTag())
                .commit();
    }

    /**
     * Hands a pending deep link to the main menu once its menus are loaded.
     */
    @Override
    public void onDataLoaded() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The container may still hold the welcome fragment; the link is only handed to a
        // MainMenuFragment and otherwise stays pending for a later call.
        if (deepLinkStack != null && fragment instanceof MainMenuFragment) {
            // The field is cleared before the call, so a second onDataLoaded, even one reached
            // during openMenuFromDeepLink, finds nothing to deliver.
            DeepLinkStack stack = deepLinkStack;
            deepLinkStack = null;
            ((MainMenuFragment) fragment).openMenuFromDeepLink(stack);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mobileKeyButtonHelper.refreshReservations();
    }

    @Override
    public void onBackPressed() {
        // The helper handles back first; the normal back handling runs only when it returns false.
        if (!mobileKeyButtonHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mobileKeyButtonHelper.onConfigurationChanged();
        // Only a change of the first locale updates languages and the session; other changes just
        // reach the helper.
        if (!newConfig.getLocales().get(0).equals(locale)) {
            locale = newConfig.getLocales().get(0);
            Language.notifyLanguageChanged();
            Session.getInstance().update(this, true, "MainIceActivity");
        }
    }

    @Override
    protected void onDestroy() {
        mobileKeyButtonHelper.destroy();
        super.onDestroy();
    }
}
