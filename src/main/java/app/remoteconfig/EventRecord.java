/*
 * Holds one event's name, value and timestamp, and writes them to a ProtoWriter as field 1 name,
 * field 2 value and field 3 timestamp.
 */
package app.remoteconfig;

import java.io.IOException;

import app.encoding.EncodedValue;
import app.encoding.EncodedValues;
import app.encoding.ProtoWriter;

public final class EventRecord implements Encodable {
    public final String value;
    public final String name;
    public final long timestampMicros;

    /**
     * The constructor takes the value before the name, which is the reverse of the field numbers
     * used in encode.
     */
    public EventRecord(String str, String str2, long j) {
        this.value = str;
        this.name = str2;
        this.timestampMicros = j;
    }

    @Override
    public final void encode(ProtoWriter writer) throws IOException {
        EncodedValue defaults = EncodedValues.DEFAULT;
        writer.writeValue(1, EncodedValue.of(this.name));
        writer.writeValue(2, EncodedValue.of(this.value));
        writer.writeLong(3, this.timestampMicros);
    }
}
