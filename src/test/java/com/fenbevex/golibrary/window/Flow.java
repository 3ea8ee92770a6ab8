package com.fenbevex.golibrary.window;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.fenbevex.golibrary.member.MemberWorld;

import backend.BackendServer;

/** Test support for the start path: the backend stand-in, an owner with a library, waiting for replies. */
public final class Flow {
    private Flow() {
    }

    /** Runs the main looper (Volley delivers there) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        MemberWorld.await(condition);
    }

    /** Lets delayed posts on the main looper run. */
    public static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static JSONObject post(String endpoint, String... keyValues) {
        BackendServer.ensureStarted();
        try {
            return new JSONObject(BackendServer.call(endpoint, keyValues));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an owner account (e-mail/password) and returns the reply. */
    public static JSONObject owner(String email, String password) {
        return post("register", "name", "Owner", "phone_no", String.valueOf(9000000000L + System.nanoTime() % 999999999L),
                "email", email, "password", password, "source", "Direct");
    }
}
