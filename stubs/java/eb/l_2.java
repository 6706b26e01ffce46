// Stand-in for the Treasure Data SDK client, renamed class eb.l_2 (TreasureData): h is the shared client, i() gives
// it, h(db) sets the default database, e() turns on the unique-id column, b(table, record) buffers an event and
// j() "uploads" the buffer. There is no Treasure Data server: an upload writes the events to the SDK logger
// (bc.e_2.a) and empties the buffer; nothing leaves the process.
package eb;

import android.content.Context;

import bc.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

public class l_2 {
    public static volatile l_2 h;

    private final String apiKey;
    private final String uniqueId = UUID.randomUUID().toString();
    private final List<String> buffer = new ArrayList<>();
    private String defaultDatabase;
    private boolean appendUniqueId;

    public l_2(Context context) {
        this.apiKey = d_2.o;
    }

    public static l_2 i() {
        if (h == null) {
            throw new IllegalStateException("TreasureData client is not initialized");
        }
        return h;
    }

    public synchronized void h(String database) {
        defaultDatabase = database;
    }

    public synchronized void e() {
        appendUniqueId = true;
    }

    public synchronized void b(String table, Map<String, Object> record) {
        Map<String, Object> event = new HashMap<>(record);
        if (appendUniqueId) {
            event.put("td_uuid", uniqueId);
        }
        buffer.add(defaultDatabase + "." + table + " " + event);
    }

    public synchronized void j() {
        if (apiKey == null) {
            e_2.a.log(Level.WARNING, "no API key; " + buffer.size() + " events dropped");
        } else {
            for (String event : buffer) {
                e_2.a.log(Level.FINER, "upload " + event);
            }
        }
        buffer.clear();
    }
}
