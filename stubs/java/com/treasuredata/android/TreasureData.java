// Stand-in for the Treasure Data SDK client (com.treasuredata.android.TreasureData): sharedInstance is the shared
// client, sharedInstance() gives it, setDefaultDatabase(db) sets the default database, enableAutoAppendUniqId() turns
// on the unique-id column, addEvent(table, record) buffers an event and uploadEvents() "uploads" the buffer. There is
// no Treasure Data server: an upload writes the events to the SDK logger (KeenLogging.LOGGER) and empties the buffer;
// nothing leaves the process.
package com.treasuredata.android;

import android.content.Context;

import io.keen.client.java.KeenLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

public class TreasureData {
    public static volatile TreasureData sharedInstance;

    private final String apiKey;
    private final String uniqueId = UUID.randomUUID().toString();
    private final List<String> buffer = new ArrayList<>();
    private String defaultDatabase;
    private boolean appendUniqueId;

    public TreasureData(Context context) {
        this.apiKey = TDClient.defaultApiKey;
    }

    public static TreasureData sharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("TreasureData client is not initialized");
        }
        return sharedInstance;
    }

    public synchronized void setDefaultDatabase(String database) {
        defaultDatabase = database;
    }

    public synchronized void enableAutoAppendUniqId() {
        appendUniqueId = true;
    }

    public synchronized void addEvent(String table, Map<String, Object> record) {
        Map<String, Object> event = new HashMap<>(record);
        if (appendUniqueId) {
            event.put("td_uuid", uniqueId);
        }
        buffer.add(defaultDatabase + "." + table + " " + event);
    }

    public synchronized void uploadEvents() {
        if (apiKey == null) {
            KeenLogging.LOGGER.log(Level.WARNING, "no API key; " + buffer.size() + " events dropped");
        } else {
            for (String event : buffer) {
                KeenLogging.LOGGER.log(Level.FINER, "upload " + event);
            }
        }
        buffer.clear();
    }
}
