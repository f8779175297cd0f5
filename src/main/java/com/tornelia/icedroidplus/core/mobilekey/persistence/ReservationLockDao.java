/*
 * Room access to the stored reservation locks, all read at once in label order.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReservationLockDao {
    @Query("SELECT * FROM reservation_lock ORDER BY label")
    List<ReservationLock> getAll();
}
