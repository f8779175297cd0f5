/*
 * Keeps the application context and creates the key flow persister and the Room database lazily,
 * on first request. After that, the same instance of each is returned for the life of this object.
 */
package com.tornelia.icedroidplus.core.application;

import android.content.Context;

import androidx.room.Room;

import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.persistence.ReservationLockDatabase;

/**
 * The app's single glue to the digital-key SDK: the persisted key flow state and the stored
 * reservation locks.
 */
public class IceAllatroGlue {
    private final Context context;
    private MobileKeyFlowStatePersister mobileKeyStatePersister;
    private ReservationLockDatabase reservationLockDatabase;

    public IceAllatroGlue(Context context) {
        // Only the application context is kept, so a short-lived context that is passed in is not
        // held.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized MobileKeyFlowStatePersister getMobileKeyStatePersister() {
        if (mobileKeyStatePersister == null) {
            mobileKeyStatePersister = new MobileKeyFlowStatePersister(context);
        }
        return mobileKeyStatePersister;
    }

    public synchronized ReservationLockDatabase getReservationLockDatabase() {
        if (reservationLockDatabase == null) {
            // The database file is named reservation_locks.
            reservationLockDatabase = Room.databaseBuilder(context, ReservationLockDatabase.class, "reservation_locks").build();
        }
        return reservationLockDatabase;
    }
}
