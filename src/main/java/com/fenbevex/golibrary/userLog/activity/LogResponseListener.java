/*
 * Handles the first page returned by fetchLogs: it parses each JSON element into a UserLogEntry,
 * appends it to the activity's list, and builds a new UserLogAdapter over that list. It remembers
 * the list it was created for and the user id. It hands itself to a LogLoadMoreListener, so later
 * pages for the same user go through LoadMoreTask and loadLogs.
 */
package com.fenbevex.golibrary.userLog.activity;

import android.view.View;

import com.android.volley.Response;

import com.fenbevex.golibrary.logs.list.UserLogAdapter;
import com.fenbevex.golibrary.logs.list.UserLogEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class LogResponseListener implements Response.Listener<JSONArray> {
    final ULogHistory host;
    final String userId;
    final List<UserLogEntry> entries;

    LogResponseListener(ULogHistory host, String userId) {
        this.host = host;
        this.userId = userId;
        this.entries = host.logEntries;
    }

    @Override
    public void onResponse(JSONArray response) {
        // A first page for a listing that another fetchLogs has since replaced is dropped.
        if (entries != host.logEntries) {
            return;
        }
        host.logList.setVisibility(View.VISIBLE);
        host.historyProgress.setVisibility(View.GONE);

        for (int i = 0; i < response.length(); i++) {
            UserLogEntry ob = new UserLogEntry();

            try {
                JSONObject jsonObject = response.getJSONObject(i);
                ob.setId(jsonObject.getString("id"));
                ob.setPageName(jsonObject.getString("page_name"));
                ob.setActionType(jsonObject.getString("action_type"));
                ob.setLogTime(jsonObject.getString("log_time"));
                ob.setDetails(jsonObject.getString("details"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An entry is appended even when a field is missing; fields read before the
            // JSONException stay set and the rest are not set.
            host.logEntries.add(ob);
        }


        host.logAdapter = new UserLogAdapter(host, host.logEntries, host.logList);
        host.logList.setAdapter(host.logAdapter);
        host.logAdapter.setOnLoadMoreListener(new LogLoadMoreListener(this));


    }
}
