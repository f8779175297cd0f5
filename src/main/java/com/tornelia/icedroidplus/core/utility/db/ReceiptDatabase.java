/*
 * Room database of requested info items, opened as receipts by DatabaseClient; DateConverter lets
 * their Date field be stored as milliseconds.
 */
package com.tornelia.icedroidplus.core.utility.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {RequestedInfoItem.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class ReceiptDatabase extends RoomDatabase {
    public abstract RequestedInfoItemDao requestedInfoItemDao();
}
