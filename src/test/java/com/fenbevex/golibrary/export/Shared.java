package com.fenbevex.golibrary.export;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Test help for the report exports: the share intent a screen starts for its PDF. */
public final class Shared {
    private Shared() {
    }

    /**
     * FileProvider keeps its roots per authority in a static cache; each Robolectric test has its own
     * external-files folder, so the cache is cleared before a test shares a file.
     */
    public static void freshFileProvider() {
        try {
            Field f = FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Like MemberWorld.await, but moves the clock on by a frame each round (layout-driven callbacks). */
    public static void awaitFrames(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the screen");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the next activity the screen starts (the PDF is written on a worker thread). */
    public static Intent nextStarted(Activity screen) {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            started.set(shadowOf(screen).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }
}
