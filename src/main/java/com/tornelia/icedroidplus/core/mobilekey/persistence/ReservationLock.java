package com.tornelia.icedroidplus.core.mobilekey.persistence;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The door lock that a reservation's key opens.
 */
@Entity(tableName = "reservation_lock")
public class ReservationLock {
    @PrimaryKey
    @NonNull
    public String lockId = "";
    public String label;
}
