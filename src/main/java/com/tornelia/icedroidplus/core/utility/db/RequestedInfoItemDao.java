/*
 * Room queries on requested info items: delete those due before a cutoff, or list all by due time.
 */
package com.tornelia.icedroidplus.core.utility.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface RequestedInfoItemDao {
    /**
     * Strictly before the cutoff; a row with a null due time never matches, so it is kept.
     */
    @Query("DELETE FROM requested_info_item WHERE dueDateTime < :cutoff")
    void deleteStaleItems(Date cutoff);

    @Query("SELECT * FROM requested_info_item ORDER BY dueDateTime")
    List<RequestedInfoItem> queryAll();
}
