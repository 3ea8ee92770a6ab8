/*
 * Receives Firebase Cloud Messaging callbacks and turns them into either a local notification or a
 * server update. When a message arrives, it reloads the saved user id from the "appSession"
 * preferences. If the message carries a notification payload, it posts that payload on the "GOLIB"
 * channel, with a tap that opens MainActivity. When the token is refreshed, it posts the user id
 * and the new token to the update endpoint through a Volley queue that later requests reuse.
 */
package com.fenbevex.golibrary.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Created lazily on the first send and kept static, so every instance of the service in the
     * process shares one queue.
     */
    private static RequestQueue requestQueue;
    /**
     * Overwritten from preferences at the start of each callback; holds "" when no uid has been
     * saved.
     */
    String userId;
    private void createNotificationChannel()
    {
        // Notification channels exist only from Android 8.0; older versions ignore the builder's
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("GOLIB", "Go Notification", importance);
            notificationChannel.setDescription("Notify Me");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists adds no duplicate, so repeating this on
            // every message leaves one GOLIB channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
//show_notification
        if (remoteMessage.getNotification() == null) {
            // Data-only messages have no notification payload and are dropped here without being
            // shown.
            return;
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // With both flags, an existing MainActivity at the top of the task is reused instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Android 12 and later require a mutability flag on PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);


        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later the channel must exist before notify is called, or the
        // notification is not shown.
        createNotificationChannel();


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"GOLIB");
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(remoteMessage.getNotification().getTitle());
        builder.setSound(sound);
        builder.setContentText(remoteMessage.getNotification().getBody());
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.logo));
        builder.setWhen(System.currentTimeMillis());
        // Priority takes effect only before Android 8.0; from then on the channel's
        // IMPORTANCE_DEFAULT decides.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);

        // Because the id is fixed at 1, each new message replaces the one already shown rather
        // than adding another entry.
        manager.notify(1, builder.build());

    }
    private void sendUpdateRequest(String id, String mac_id, String version, String fkey)
    {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap();
                params.put("id", id);
                params.put("mac_id", "");
                params.put("version", "");
                // fkey carries the refreshed registration token passed in from onNewToken.
                params.put("fkey", fkey);
                return params;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50000 ms, that is 50 s, before timing out.
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing the error makes Volley give up after the first failure, so the
                // request is never retried.
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sp.getString("uid","");

        showNotification(remoteMessage);

    }

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sp.getString("uid","");

        // If no uid is saved, the token is still sent, with an empty id.
        sendUpdateRequest(userId,"","",s);

    }
}
