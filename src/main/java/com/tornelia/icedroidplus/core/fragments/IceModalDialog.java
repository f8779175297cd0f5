/*
 * Shows a frameless, dimmed modal with an optional title, message and up to three buttons (gray,
 * red, action), plus a mobile key floating button whose visibility depends on connectivity and a
 * persisted flow state. Callers hand in texts and listeners through the setters, which only store
 * them; onCreateView reads them once when it builds the view. Offline, the view also subscribes to
 * the mobile key state stream and keeps that subscription in a CompositeDisposable.
 * createMaterialTapTargetPrompt builds a tutorial prompt aimed at the same button, so it depends
 * on onCreateView having set mRfabLayout. Cancel events go to the fragment first and then to an
 * optional caller listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyButtonHelper;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class IceModalDialog extends AppCompatDialogFragment {

    public static final String TAG = "IceModalDialog";
    /**
     * Theme helper used for the button background selectors. The mTheme parameter of
     * createMaterialTapTargetPrompt shadows this field inside that method.
     */
    private IceThemeUtils mTheme = new IceThemeUtils();
    private View.OnClickListener hiddenSettingsClick;
    private View.OnClickListener grayClick;
    private View.OnClickListener redClick;
    public static final String EXTRA_LOGIN = "login";
    private View.OnClickListener actionClick;
    private String titleValue;
    private String messageValue;
    private String grayLabel;
    private RapidFloatingActionLayout mRfabLayout;
    private String redLabel;
    private String actionLabel;
    private MobileKeyButtonHelper mMobileKeyButtonHelper;
    private DialogInterface.OnCancelListener onCancelListener;
    /**
     * Holds the offline mobile key state subscription made in onCreateView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate so the frameless style and the theme from
        // IceThemeUtils.propertyTheme are in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, IceThemeUtils.propertyTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes on the layout root are not
        // applied.
        View vg = inflater.inflate(R.layout.ice_modal_dialog_layout, null);
        FragmentActivity activity = getActivity();

        // Dim the content behind the dialog
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.dimAmount = .5f;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false); // To prevent closing the dialog if clicked outside of bounds
        vg.setLayoutParams(params);
        // A transparent window background means only the inflated layout draws; the window adds no
        // background of its own.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set click and text items as necessary
        vg.findViewById(R.id.icemodaldialog_hiddensettings).setOnClickListener(hiddenSettingsClick);

        // A null or empty title or message leaves that view at the visibility the layout gives it.
        if (!Utility.isStringNullOrEmpty(titleValue)) {
            TextView titleTV = vg.findViewById(R.id.icemodaldialog_title);
            titleTV.setText(titleValue);
            titleTV.setVisibility(View.VISIBLE);
        }
        if (!Utility.isStringNullOrEmpty(messageValue)) {
            TextView messageTV = vg.findViewById(R.id.icemodaldialog_message);
            messageTV.setText(messageValue);
            messageTV.setVisibility(View.VISIBLE);
        }

        // Show only the buttons that were set with text
        if (!Utility.isStringNullOrEmpty(grayLabel)) {
            Button grayBtn = vg.findViewById(R.id.icemodaldialog_gray);
            // Gray and action buttons share the same pressed selector with black text, while the
            // red button uses the red selector with white text.
            grayBtn.setBackground(mTheme.buttonBgPressedSelector(activity));
            grayBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            grayBtn.setText(grayLabel);
            grayBtn.setOnClickListener(grayClick);
            grayBtn.setVisibility(View.VISIBLE);
        }

        if (!Utility.isStringNullOrEmpty(redLabel)) {
            Button redBtn = vg.findViewById(R.id.icemodaldialog_red);
            redBtn.setBackground(mTheme.buttonRedBgPressedSelector(activity));
            redBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            redBtn.setText(redLabel);
            redBtn.setOnClickListener(redClick);
            redBtn.setVisibility(View.VISIBLE);
        }

        if (!Utility.isStringNullOrEmpty(actionLabel)) {
            Button actionBtn = vg.findViewById(R.id.icemodaldialog_action);
            actionBtn.setBackground(mTheme.buttonBgPressedSelector(activity));
            actionBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            actionBtn.setText(actionLabel);
            actionBtn.setOnClickListener(actionClick);
            actionBtn.setVisibility(View.VISIBLE);
        }

        // The floating action layout that holds the mobile key button; it is kept in a field for
        // createMaterialTapTargetPrompt.
        mRfabLayout = vg.findViewById(R.id.offline_mode_layoutt);
        // A new helper is created each time the view is built.
        mMobileKeyButtonHelper = new MobileKeyButtonHelper();
        // The mobile key button is hidden while the network is available;
        // offline it is shown only in the reservation select state.
        if(isNetworkConnected()){
            mRfabLayout.findViewById(R.id.mobileKeyButton).setVisibility(View.GONE);
        }else{
            // Offline, the helper sets up the button on mRfabLayout with this fragment and the
            // activity, then refreshes reservations before the state is read.
            mMobileKeyButtonHelper.createOffline(this, getActivity(), true, mRfabLayout);
            mMobileKeyButtonHelper.refreshReservations();
            IceAllatroGlue iceAllatroGlue = IceApp.get(getContext()).getIceAllatroGlue();
            // The state is read on the io scheduler and delivered on the main thread, so the
            // callback can touch views; onTerminateDetach drops references to upstream and
            // downstream once the stream ends.
            disposables.add(iceAllatroGlue.getMobileKeyStatePersister()
                    .getState()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onTerminateDetach()
                    .onErrorResumeNext(throwable -> {
                                // A failure is logged instead of being passed to subscribe, and the
                                // button keeps its visibility.
                                IceLogger.e(TAG, "Unexpected failure", throwable);
                                return Observable.empty();
                            }
                    )
                    .subscribe(state -> {
                        // Any state other than RESERVATION_SELECT sets the button to INVISIBLE,
                        // which keeps its space, unlike the GONE used when online.
                        if (state == MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT) {
                            mRfabLayout
                                    .findViewById(R.id.mobileKeyButton)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            mRfabLayout
                                    .findViewById(R.id.mobileKeyButton)
                                    .setVisibility(View.INVISIBLE);
                        }
                    }));
        }

        return vg;
    }

    /**
     * Returns the built prompt without showing it. The target is looked up from mRfabLayout's root
     * view, so onCreateView must have run. The prompt is clipped to mRfabLayout, and colours come
     * from the passed theme, not the field.
     */
    public MaterialTapTargetPrompt createMaterialTapTargetPrompt(String mainText, String subText, IceThemeUtils mTheme, Function0<Unit> actionToRun ){
        return new MaterialTapTargetPrompt.Builder(getDialog())
                .setTarget(mRfabLayout.getRootView().findViewById(R.id.mobileKeyButton))
                .setPrimaryText(mainText)
                .setSecondaryText(subText)
                .setBackgroundColour(mTheme.getMobileKeyTutorialBgColor())
                .setTextGravity(Gravity.END)
                .setPrimaryTextSize(R.dimen.text_xxlarge)
                .setPrimaryTextColour(mTheme.getActiveBgFontColor())
                .setSecondaryTextSize(R.dimen.text_small)
                .setSecondaryTextColour(mTheme.getActiveBgFontColor())
                .setTextSeparation(R.dimen.mobile_key_onboarding_primary_secondary_text_gap)
                .setFocalPadding(R.dimen.mobile_key_button_onboarding_focal_padding)
                .setTextPadding(R.dimen.mobile_key_button_onboarding_text_padding)
                .setClipToView(mRfabLayout)
                .setPromptStateChangeListener(
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                // actionToRun runs only when the prompt is pressed, on the focal
                                // area or beside it; every other state change is ignored.
                                if(state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED){
                                    actionToRun.invoke();
                                }

                            }
                        }
                ).create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // super runs first, so the DialogFragment handles the cancel before the caller's listener
        // sees it.
        super.onCancel(dialog);
        // The listener is optional; with none set, only the default handling runs.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    /**
     * Stored only; it is attached when the view is created, and a null value is passed to
     * setOnClickListener as is.
     */
    public void setOnHiddenSettingsClickListener(View.OnClickListener onClickListener) {
        hiddenSettingsClick = onClickListener;
    }

    /**
     * These setters only store values, so they take effect only if called before onCreateView
     * reads them.
     */
    public void setTitle(String title) {
        titleValue = title;
    }

    public void setMessage(String message) {
        messageValue = message;
    }

    /**
     * A null or empty label keeps the gray button hidden even if a listener was set; the red and
     * action buttons follow the same rule.
     */
    public void setGrayButton(String gray) {
        grayLabel = gray;
    }

    public void setGrayButtonClickListener(View.OnClickListener onClickListener) {
        grayClick = onClickListener;
    }

    public void setRedButton(String red) {
        redLabel = red;
    }

    public void setRedButtonClickListener(View.OnClickListener onClickListener) {
        redClick = onClickListener;
    }

    public void setActionButton(String action) {
        actionLabel = action;
    }

    public void setActionListener(View.OnClickListener onClickListener) {
        actionClick = onClickListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Returns false when there is no active network. getActivity() is dereferenced, so the
     * fragment must be attached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

}
