// Stand-in for the room's BLE door lock, a device that can't be had here: a scan finds the lock
// and opens it after SCAN_MILLIS, then reports back on the main thread.
package com.tornelia.icedroidplus.core.mobilekey.doorlock

import android.os.Handler
import android.os.Looper

import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.persistence.ReservationLock

object DoorLock {
    const val SCAN_MILLIS = 1500L

    fun scan(lock: ReservationLock, onResult: (opened: Boolean) -> Unit) {
        IceLogger.d("DoorLock", "Scanning for lock ${lock.lockId}")
        Handler(Looper.getMainLooper()).postDelayed({ onResult(true) }, SCAN_MILLIS)
    }
}
