/*
 * Opens the receipts Room database once per process and hands the same instance to every caller.
 * getInstance is synchronized, and the builder gets the application context, so the first caller's
 * activity is not kept.
 */
package com.tornelia.icedroidplus.core.utility.db;

import android.content.Context;

import androidx.room.Room;

public class DatabaseClient {
    private static DatabaseClient mInstance;
    private final ReceiptDatabase receiptDatabase;

    private DatabaseClient(Context context) {
        receiptDatabase = Room.databaseBuilder(context.getApplicationContext(), ReceiptDatabase.class, "receipts").build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public ReceiptDatabase getReceiptDatabase() {
        return receiptDatabase;
    }
}
