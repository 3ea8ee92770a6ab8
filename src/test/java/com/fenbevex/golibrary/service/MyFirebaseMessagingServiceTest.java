/*
 * Checks the push service in two parts. A new token passed to onNewToken must end up stored for
 * the signed-in staff user. A received message must be posted as one notification with its title,
 * body and the "GOLIB" channel. The backend has no call that returns the token, so storedToken
 * reads it from backend.Store by reflection. The test polls with await because the upload finishes
 * after onNewToken returns.
 */
package com.fenbevex.golibrary.service;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.fenbevex.golibrary.member.MemberWorld;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;

/** G4: a new push token is stored for the signed-in user (update_api.php); a push message is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** The backend stand-in keeps no reader of the token, so the test looks into its store. */
    static String storedToken(String userId) throws Exception {
        // Loads backend.Store by name and calls its non-public static t("users") to get the users
        // table.
        Class<?> store = Class.forName("backend.Store");
        Method t = store.getDeclaredMethod("t", String.class);
        t.setAccessible(true);
        Object users = t.invoke(null, "users");
        // The table's own declared get(String) returns the user's field map. The method is made
        // accessible before invoking, since it may not be public.
        Method get = users.getClass().getDeclaredMethod("get", String.class);
        get.setAccessible(true);
        Map<?, ?> user = (Map<?, ?>) get.invoke(users, userId);
        // Returns null when no user has this id; reflection failures are thrown to the caller.
        return user == null ? null : (String) user.get("fkey");
    }

    @Test
    public void uploadsTheTokenAndShowsTheMessage() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Push Hall");
        w.staffSession("paid");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The token text includes the user's muid, so the stored value also shows which user it
        // was saved for.
        service.onNewToken("token-" + w.muid);
        // Checked exceptions cannot leave the lambda, so reflection errors are turned into an
        // AssertionError that fails the wait.
        await(() -> {
            try {
                return ("token-" + w.muid).equals(storedToken(w.muid));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The title and body are set with "gcm.n." keys, from which RemoteMessage builds the
        // notification part that getNotification returns.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Library closed");
        data.putString("gcm.n.body", "The library stays closed tomorrow.");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for the single message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Library closed", shadowOf(shown).getContentTitle().toString());
        assertEquals("The library stays closed tomorrow.", shadowOf(shown).getContentText().toString());
        assertEquals("GOLIB", shown.getChannelId());
    }
}
