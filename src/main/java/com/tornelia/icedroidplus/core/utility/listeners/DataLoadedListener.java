/*
 * Callback with no arguments that signals some data has finished loading.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

public interface DataLoadedListener {
    void onDataLoaded();
}
