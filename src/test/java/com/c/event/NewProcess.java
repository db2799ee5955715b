package com.c.event;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.Field;

/**
 * EventSender is a singleton that outlives a test: this drops its thread, its queued work and its
 * store, as a new process would start, then initialises it for the test's app.
 */
public class NewProcess {

    public static void start(Context context) throws Exception {
        // The old thread ends with its queued work, and the answers of requests still in flight
        // find no thread to run on
        Handler handler = (Handler) field("handler", false, null);
        // Null when no earlier test has initialised the sender.
        if (handler != null)
            handler.getLooper().quit();
        field("handler", true, null);
        field("eventStore", true, null);
        field("currentEvent", true, null);
        field("requestInFlight", true, false);
        // Runs after the fields are cleared, so initialisation meets a fresh process's state.
        EventSender.initWithMethod(context, "GET");
        EventSender.reset();
    }

    /**
     * Reads a field of EventSender's instance; with set true, writes value first and returns it as
     * read back.
     */
    static Object field(String name, boolean set, Object value) throws Exception {
        Field f = EventSender.class.getDeclaredField(name);
        f.setAccessible(true);
        if (set)
            f.set(EventSender.getInstance(), value);
        return f.get(EventSender.getInstance());
    }
}
