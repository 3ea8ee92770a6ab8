package com.fenbevex.golibrary.helper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * One Volley request queue per screen: made on the screen's first request and stopped when the
 * screen is destroyed, so its dispatcher threads end with it. A request made after that goes to a
 * stopped queue and never runs.
 */
public final class ScreenQueue {
    private static final Map<LifecycleOwner, RequestQueue> QUEUES = new HashMap<>();

    private ScreenQueue() {
    }

    public static RequestQueue of(AppCompatActivity screen) {
        RequestQueue queue = QUEUES.get(screen);
        if (queue == null) {
            queue = Volley.newRequestQueue(screen);
            if (screen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                queue.stop();
                return queue;
            }
            QUEUES.put(screen, queue);
            screen.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        QUEUES.remove(owner).stop();
                    }
                }
            });
        }
        return queue;
    }
}
