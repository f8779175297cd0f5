/*
 * Base class for the app's fragments. onAttach keeps the context, its resources and any listener
 * the host activity implements. onViewCreated calls loadFragment and then setIceDescriptions.
 * safeRunOnUiThread lets background work reach the UI only while the fragment is attached.
 * Subclasses inflate through the three-argument onCreateView, which keeps the view in a field.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.utility.listeners.ChangeFragmentListener;
import com.tornelia.icedroidplus.core.utility.listeners.DataLoadedListener;
import com.tornelia.icedroidplus.core.utility.listeners.PhoneFragmentStackListener;

public abstract class BaseIceFragment extends Fragment {
    protected Context context;
    protected Resources resources;
    protected View view;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the owner through setDataLoadedListener, unlike the other two listeners, which come
     * from the host.
     */
    protected DataLoadedListener dataLoadedListener;
    protected PhoneFragmentStackListener phoneFragmentStackListener;
    protected ChangeFragmentListener changeFragmentListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        resources = context.getResources();
        // A host that does not implement a listener leaves that field null, so subclasses must
        // check before calling it.
        if (context instanceof PhoneFragmentStackListener) {
            phoneFragmentStackListener = (PhoneFragmentStackListener) context;
        }
        if (context instanceof ChangeFragmentListener) {
            changeFragmentListener = (ChangeFragmentListener) context;
        }
    }

    /**
     * Not an override: subclasses call it from their own onCreateView to inflate without attaching
     * to the container and to store the view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        view = inflater.inflate(layoutId, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadFragment runs before setIceDescriptions.
        loadFragment();
        setIceDescriptions();
    }

    public void setDataLoadedListener(DataLoadedListener dataLoadedListener) {
        this.dataLoadedListener = dataLoadedListener;
    }

    /**
     * Runs on the UI thread, and only while the fragment is attached.
     */
    protected void safeRunOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        // A detached fragment has no activity, and the work is dropped.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Checked again when the work runs, because the fragment may be detached between
                // posting and running.
                if (isAdded()) {
                    runnable.run();
                }
            });
        }
    }

    public String getIdentifierTag() {
        // The simple class name, which MainIceActivity uses as the fragment tag.
        return getClass().getSimpleName();
    }

    public abstract void loadFragment();

    protected abstract void setIceDescriptions();
}
