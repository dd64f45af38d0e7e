/*
 * Reads every stored ping record and posts the whole list to a fixed reports endpoint through
 * Retrofit. The database is cleared from the asynchronous callback rather than right after
 * sending. Both a missing database and an empty table end the run before any network call is made.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.PingDetailsDAO;
import com.obrazo.sdk.networking.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPingDetailsReportWorker extends BaseMetricsWorker {

    public static final String TAG = "SendPingDetailsReportWorker";
    public PingDetailsDAO pingDetailsDAO;

    @Override
    public void sendPingDetailsReport(Context context) {
        // The database can be unavailable. The run then just ends and is tried again on a later
        // invocation.
        if (DatabaseClient.getDatabase() == null) return;
        try {
            pingDetailsDAO = DatabaseClient.getDatabase().pingDetailsDAO();
            // The list is captured once and used by the callbacks, so their size check refers to
            // the rows that were sent.
            List pingDetails = pingDetailsDAO.getAll();

            if (pingDetails.isEmpty()) return;

            Call call = ApiClient.getApiService().reportPingDetails(
                    "https://results.speedtest.net/reports",
                    pingDetails
            );

            // Stored rows are cleared after a successful send, or after a failed one once more than 10 have piled up.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // For example, a failed response with 5 stored rows keeps them for the next
                    // run, while one with 11 rows clears the table.
                    if (!response.isSuccessful() && pingDetails.size() <= 10) return;
                    pingDetailsDAO.deleteAll();
                }

                @Override
                public void onFailure(Call call, Throwable e) {
                    if (pingDetails.size() <= 10) return;
                    pingDetailsDAO.deleteAll();
                }
            });
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }
}
