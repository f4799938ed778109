/*
 * Static holders shared by the service and the UI: a tracker, a listener list, a rebuild slot and
 * a main-looper handler. changed() posts one main-thread task that runs the listeners.
 */
package com.elvavex.aodled.service;

import android.os.Handler;
import android.os.Looper;

import com.elvavex.aodled.notify.PendingTracker;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Process-wide shared state for the service and the UI; screens subscribe here to repaint on changes. */
public final class AppState {

    /** The pending notifications. */
    public static final PendingTracker tracker = new PendingTracker();

    /**
     * The list has no locking of its own.
     */
    public static final ArrayList<Function0<Unit>> listeners = new ArrayList<>();

    /** The service's (re)binder. */
    public static Function0<Unit> rebuild;

    public static final Handler main = new Handler(Looper.getMainLooper());

    /** Signals a state change; every listener runs on the main thread. */
    public static void changed() {
        main.post(() -> {
            // Iterating a copy lets a listener add or remove listeners mid-run without a
            // ConcurrentModificationException.
            for (Function0<Unit> l : new ArrayList<>(listeners)) l.invoke();
        });
    }

}
