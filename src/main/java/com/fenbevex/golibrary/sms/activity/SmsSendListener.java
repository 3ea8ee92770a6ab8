/*
 * Handles the server reply to one SMS request from SendBulkMessage.sendSms. A success reply either
 * schedules the next send 150 ms later through ResendTask or, when sentCount equals the recipient
 * count, finishes the run; a failure reply ends the run with an out-of-messages notice.
 */
package com.fenbevex.golibrary.sms.activity;

import android.os.Handler;
import android.view.View;

import com.android.volley.Response;

import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.member.activity.AddMember;

import org.json.JSONException;
import org.json.JSONObject;

class SmsSendListener implements Response.Listener<String> {

    final SendBulkMessage activity;
    final String message, count, word;

    SmsSendListener(SendBulkMessage activity, String message, String count, String word) {
        this.activity = activity;
        this.message = message;
        this.count = count;
        this.word = word;
    }

    @Override
    public void onResponse(String response) {
        JsonResponseParser parser = new JsonResponseParser(response);
        JSONObject responseObject = parser.parse();
        try {
            if (responseObject.getString("error").equals("false")) {

                // sendSms has already raised sentCount for this request, so with two recipients
                // the run finishes on the reply that sees sentCount 2.
                if (activity.sentCount != (activity.selectedRecipients.size() - 1)) {
                    // The no-argument Handler binds to the looper of the thread delivering this
                    // reply, so sendSms runs there again after the delay.
                    new Handler().postDelayed(new ResendTask(this), 150);
                } else {
                    activity.progressDialog.dismiss();
                    activity.sentCount = 0;
                    // reloadDashboard also clears selectedIds and reloads the member list, so the
                    // finished selection is dropped.
                    activity.reloadDashboard();
                    activity.sendMessageText.setText("");
                    activity.sendMessageText.setVisibility(View.GONE);
                    AddMember.showMessage(activity, "Message Sent successfully", "s");
                }

            } else {
                activity.progressDialog.dismiss();
                activity.sentCount = 0;
                AddMember.showMessage(activity, "Sorry, You are out of Message", "e");
            }

        } catch (JSONException e) {
            // A reply that cannot be parsed ends the run and resets sentCount.
            activity.progressDialog.dismiss();
            activity.sentCount = 0;
            e.printStackTrace();
        }
    }
}
