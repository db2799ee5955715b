package com.adlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A first-in first-out queue of events kept as a JSON array in the app's shared preferences, so
 * it outlives the process. Each call reads and writes the stored array; no copy is held in memory.
 */
public class EventStore {

    private static final String KEY = "events";

    private SharedPreferences prefs;

    private EventStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static EventStore getInstance(String name, Context context) {
        return new EventStore(context.getSharedPreferences("EventStore_" + name, Context.MODE_PRIVATE));
    }

    /**
     * Read, append and write under this instance's lock, so concurrent adds through it don't lose
     * an event.
     */
    public synchronized void add(JSONObject event) {
        JSONArray events = load();
        events.put(event);
        save(events);
    }

    public synchronized int size() {
        return load().length();
    }

    /**
     * The oldest event, left in the queue; null when the queue is empty.
     */
    public synchronized JSONObject peek() {
        // Also null when the first entry is not a JSON object.
        return load().optJSONObject(0);
    }

    /**
     * Removes the first stored event equal to the given one (same JSON text).
     */
    public synchronized void remove(JSONObject event) {
        JSONArray events = load();
        JSONArray rest = new JSONArray();
        String text = event.toString();
        boolean removed = false;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            // Only the first match goes; duplicates stay for later removes.
            if (!removed && text.equals(e.toString()))
                removed = true;
            else
                rest.put(e);
        }
        save(rest);
    }

    private JSONArray load() {
        try {
            // Missing or unreadable text reads as empty; the next save replaces it.
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray events) {
        // commit writes before returning, so the change is stored while the lock is still held.
        prefs.edit().putString(KEY, events.toString()).commit();
    }
}
