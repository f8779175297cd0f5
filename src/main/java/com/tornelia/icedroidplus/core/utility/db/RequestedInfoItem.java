/*
 * One stored requested info row; Room assigns id on insert when it is 0, and dueDateTime is kept
 * through DateConverter.
 */
package com.tornelia.icedroidplus.core.utility.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "requested_info_item")
public class RequestedInfoItem {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String description;
    public String type;
    public Date dueDateTime;
}
