/*
 * Room database with one table of ReservationLock rows, reached through reservationLockDao.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {ReservationLock.class}, version = 1, exportSchema = false)
public abstract class ReservationLockDatabase extends RoomDatabase {
    public abstract ReservationLockDao reservationLockDao();
}
