/*
 * Loads the user's requests on the IO dispatcher and publishes them as LoadedRequests, pairing a
 * list with a success flag. Global users read rows from the local database, after deleteStaleItems
 * is called with a cutoff of 24 hours ago, and get due date and time formatted in the calendar
 * manager's zone. Other users get their requests from a web service, posted by guest id. If that
 * post fails, the last published list is posted again with the flag false.
 */
package com.tornelia.icedroidplus.core.fragments

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tornelia.icedroidplus.core.domain.GuestUserInfo
import com.tornelia.icedroidplus.core.domain.RequestInfo
import com.tornelia.icedroidplus.core.enums.IceDateFormat
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder
import com.tornelia.icedroidplus.core.global.utility.Utility
import com.tornelia.icedroidplus.core.utility.db.DatabaseClient

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RequestFragmentViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Written only through postValue, because loadRequests runs off the main thread and LiveData's
     * setValue would throw there.
     */
    private val _requests = MutableLiveData<LoadedRequests>()

    val requests: LiveData<LoadedRequests>
        get() = _requests

    fun loadRequests() {
        viewModelScope.launch(Dispatchers.IO) {
            if (GlobalSettings.getInstance().isGlobalUser) {
                // global users read their requests from the local database
                val requestedInfoItemDao = DatabaseClient.getInstance(getApplication()).receiptDatabase.requestedInfoItemDao()
                // For example, a clock of 1,000,000,000 ms gives a cutoff of 913,600,000 ms. The
                // delete runs before queryAll, so the query sees the list after cleanup.
                val twentyFourHoursAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)

                requestedInfoItemDao.deleteStaleItems(Date(twentyFourHoursAgo))

                // Both formatters get the same zone, so the date and time shown for one entry
                // describe the same instant.
                val timeFormatter = IceCalendarManager.getDateTimeFormatICS(IceDateFormat.TIME_12_FORMAT.iceDateFormat).withZone(IceCalendarManager.getDateTimeZone())
                val displayDateFormatter = IceCalendarManager.getDateTimeFormatICS(IceDateFormat.REQUEST_DATE_DISPLAY.iceDateFormat).withZone(IceCalendarManager.getDateTimeZone())

                val list = requestedInfoItemDao.queryAll()
                _requests.postValue(LoadedRequests(list.map {
                    RequestInfo().apply {
                        description = it.description
                        type = it.type
                        dueDate = displayDateFormatter.print(it.dueDateTime.time)
                        dueTime = timeFormatter.print(it.dueDateTime.time)
                    }
                }, true))
            } else {
                val jsonBuilder = JSONBuilder()
                jsonBuilder.addField("guestId", GuestUserInfo.getInstance().guestUserId)
                val fetchRequestsRes = Utility.post("${GlobalSettings.getInstance().icsUrl}WSMyAccount.asmx/GetMyAccountOrderHistory", jsonBuilder.toString())

                if (fetchRequestsRes.success()) {
                    val fetchedRequests = RequestInfo.parseJson(fetchRequestsRes.mResponse)
                    _requests.postValue(LoadedRequests(fetchedRequests, true))
                } else {
                    // This is null before anything has been published, and orEmpty then yields an
                    // empty list.
                    val alreadyFetchedRequests = _requests.value?.requests.orEmpty()
                    _requests.postValue(LoadedRequests(alreadyFetchedRequests, false))
                }
            }
        }

    }
}
