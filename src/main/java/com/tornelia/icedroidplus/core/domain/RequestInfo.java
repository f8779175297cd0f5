package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.enums.IceDateFormat;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest's request, its due date and time printed in the hotel's zone.
 */
public class RequestInfo {
    public String description;
    public String type;
    public String dueDate;
    public String dueTime;

    /**
     * Parses the ICS order history, a JSON array whose dueDateTime values are "/Date(ms)/".
     */
    public static List<RequestInfo> parseJson(String json) {
        List<RequestInfo> requests = new ArrayList<>();
        DateTimeFormatter dateFormatter = IceCalendarManager.getDateTimeFormatICS(IceDateFormat.REQUEST_DATE_DISPLAY.getIceDateFormat());
        DateTimeFormatter timeFormatter = IceCalendarManager.getDateTimeFormatICS(IceDateFormat.TIME_12_FORMAT.getIceDateFormat());
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                DateTime due = IceCalendarManager.parseDateTime(item.optString("dueDateTime"));
                RequestInfo request = new RequestInfo();
                request.description = item.optString("description");
                request.type = item.optString("type");
                // A due date that can't be read is left unset rather than printed as now.
                if (due != null) {
                    request.dueDate = dateFormatter.print(due);
                    request.dueTime = timeFormatter.print(due);
                }
                requests.add(request);
            }
        } catch (JSONException e) {
            IceLogger.e("RequestInfo", "Invalid order history", e);
        }
        return requests;
    }
}
