/*
 * Hosts many unrelated jobs in one class, chosen by the kind field and by which constructor built
 * the instance. Each constructor fills the untyped slots first, second and third with a fixed
 * layout for its kind, and each method casts those slots back to the types it expects, so a method
 * only works on an instance built with the matching layout. The jobs include event rows with
 * chunked payloads in SQLite, coalesced token requests, instance-id creation times, a template
 * cache, several value builders, cache file commits, bit-matrix extraction with expanded-field
 * decoding, image type sniffing and bitmap decoding, extractor selection and a per-package
 * user-agent string.
 */
package ad.template;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;
import com.google.android.exoplayer2.Format;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.internal.scribe.i_2;

import upstream.AssetSourceException;
import upstream.ContentSourceException;
import upstream.DataSource;
import upstream.DataSource$Factory;
import upstream.FileSourceException;
import upstream.HttpSourceException;
import upstream.HttpSourceFactory;
import upstream.RawSourceException;
import upstream.RoutingDataSource;
import upstream.TransferListener;

import mediautil.ParsableBytes;
import mediautil.Platform;
import mediautil.SampleClock;

import section.SectionReader;
import section.TrackIds;

import app.dispatch.ObjectHolder;
import dispatch.PendingRequests;
import dispatch.StoredToken;
import dispatch.TokenCallback;
import dispatch.TokenResult;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import app.glide.runtime.DeferredAction;
import app.glide.runtime.StateHolder;

import builder.EventBuilder;

import files.FileMover;

import eventstore.EventStore;
import eventstore.StoreConfig;
import eventstore.StoreFunction;
import eventstore.StoredEvent;

import crashreport.FrameList;
import crashreport.SignalInfo;
import crashreport.ThreadInfo;

import bitmap.BitmapWrapper;
import bitmap.BufferedImageStream;
import bitmap.LengthMismatchException;

import format.FormatBuilder;
import format.StreamParseException;

import extractor.ExtractorFactory;
import extractor.OutputSink;
import extractor.PositionedInput;
import extractor.StreamExtractor;
import extractor.StreamInput;
import extractor.TrackSink;

import app.codec.ResourceTransformation;
import app.codec.SlotHolder;

import load.HeaderParser;
import load.LoadOptions;

import pool.BitmapCache;
import pool.BitmapDecoder;

import gif.AnimatedDrawable;

import util.Preconditions;

import appcore.AppHandle;

import container.UnrecognizedFormatException;

import transport.EncodedBytes;
import transport.EventRecord;
import transport.TransportTarget;
import transport.TransportTargetValue;

import encoding.PayloadEncoding;

import priority.PriorityCodes;

import scheduling.EventScheduler;

import guard.GuardedWork;

import bits.BitGrid;
import bits.BitVector;

import symbol.SymbolVersion;

import decoding.DecodeFailure;
import decoding.DecodeFormatException;

import expanded.DecodedCharacter;
import expanded.DecodedDigits;
import expanded.DecodedSegment;
import expanded.EncodingMode;
import expanded.FieldFormatter;

import text.Strings;

import diskcache.CacheStore;

import logging.ErrorLogger;

import fileops.MissingParentException;
import fileops.RenameFailedException;

import streams.CountingStream;

import write.WriteRequest;

import image.ImageSource;

import installations.ResponseStatus;
import installations.TokenInfo;

import delay.DelayConfig;

import storage.StorageManager;

import template.TemplateDiff;

import crypto.TokenCipher;

import security.DefaultCiphers;

import pooling.KeyedEntry;

import queue.ElementStream;

import callbacks.TaskCallback;

public final class Dispatcher
        implements ResourceTransformation,
                   com.bytedance.sdk.component.a.d_2,
                   GuardedWork,
                   StoreFunction,
                   SectionReader,
                   DataSource$Factory,
                   TaskCallback,
                   Continuation,
                   i_2 {
    /**
     * Lazily built shared instance. Double-checked locking on the class plus volatile means a
     * second thread never sees a half-built object. It is built with kind 0, which takes the
     * default constructor branch: a lock object, a template cache and a synchronized id set.
     */
    public static volatile Dispatcher instance;

    /**
     * Picks the branch taken by the int constructors, apply, c, detectImageType and decodeBitmap,
     * so changing it after construction changes how the slots are read.
     */
    public int kind;
    /**
     * The three slots have no fixed type; their meaning depends on kind, and a wrong layout shows
     * up only as a ClassCastException at the first cast.
     */
    public Object first;
    public Object second;
    public Object third;

    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher(0);
                }
            }
        }
        return instance;
    }

    /**
     * Kind 6 leaves all three slots null, so they must be assigned before any method that casts
     * them, such as the builders.
     */
    public Dispatcher() {
        this(6);
    }

    /**
     * Note the argument order third, first, second. execute relies on it: new Dispatcher(store,
     * context, event, 11) puts the store in third, the context in first and the event in second,
     * which is what apply's default branch reads back.
     */
    public Dispatcher(Object third, Object first, Object second, int v1) {
        this.kind = v1;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Same as the four-argument form but with the order second, third, first; the last int only
     * tells the two signatures apart and is not read.
     */
    public Dispatcher(Object second, Object third, Object first, int v1, int unused) {
        this.kind = v1;
        this.second = second;
        this.third = third;
        this.first = first;
    }

    /**
     * Kinds 6, 9, 17, 18, 22 and 23 leave the slots null. Kind 7 needs only the SparseArray that
     * enqueueByKey indexes by key; first and second then act as head and tail of the recency list.
     * Every other value gets the template-cache layout used by saveTemplate and removeTemplates.
     */
    public Dispatcher(int v) {
        this.kind = v;
        switch (v) {
            case 6:
            case 9:
            case 17:
            case 18:
            case 22:
            case 23:
                return;
            case 7:
                this.third = new SparseArray<>();
                return;
            // first is the monitor guarding the cache in second, which saveTemplate and
            // removeTemplates cast to LruCache; third is a synchronized set of template ids.
            default:
                this.first = new Object();
                this.second = new TemplateCache();
                this.third = Collections.synchronizedSet(new HashSet<String>());
        }
    }

    /**
     * Kind 27 prepares buildUserAgent and kind 28 prepares a token store layout. Any other kind is
     * rewritten to 14 and builds the HTTP data-source layout with suffix as the user agent.
     */
    public Dispatcher(Context context, String suffix, int v1) {
        this.kind = v1;
        switch (v1) {
            case 27: {
                PackageInfo packageInfo;
                // When the package lookup fails, construction ends with a NullPointerException, so
                // no half-filled kind 27 instance exists.
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
                } catch (PackageManager.NameNotFoundException e) {
                    throw null;
                }
                this.third = packageInfo;
                this.first = suffix;
                break;
            }
            // Uses the application context, so the stored context does not keep an activity alive.
            case 28: {
                this.third = context.getApplicationContext();
                this.first = android.support.v4.media.b_2.a("com.linecorp.linesdk.accesstoken.", suffix);
                this.second = DefaultCiphers.shared;
                break;
            }
            default: {
                this.kind = 14;
                HttpSourceFactory config = new HttpSourceFactory();
                config.userAgent = suffix;
                this.third = context.getApplicationContext();
                this.first = null;
                this.second = config;
                break;
            }
        }
    }

    /**
     * Kind 28 with a caller-chosen cipher instead of the shared default; unlike the int variant it
     * keeps the context exactly as given.
     */
    public Dispatcher(Context context, String suffix, TokenCipher cipher) {
        this.kind = 28;
        this.third = context;
        this.first = android.support.v4.media.b_2.a("com.linecorp.linesdk.accesstoken.", suffix);
        this.second = cipher;
    }

    /**
     * Kind 14 layout: third is the application context, first is an optional transfer listener
     * (none here) and second is the upstream factory used by createDataSource.
     */
    public Dispatcher(Context context, String v1) {
        this.kind = 14;
        HttpSourceFactory config = new HttpSourceFactory();
        config.userAgent = v1;
        this.third = context.getApplicationContext();
        this.first = null;
        this.second = config;
    }

    /**
     * Kind 12 track output: third holds the current Format, starting with only the sample mime
     * type; onTrackOutput and onDataRead read and replace it.
     */
    public Dispatcher(String mimeType) {
        this.kind = 12;
        FormatBuilder builder = new FormatBuilder();
        builder.sampleMimeType = mimeType;
        this.third = new Format(builder);
    }

    /**
     * Kind 13 extractor holder: third is the factory, and sniffExtractor later fills first with
     * the chosen extractor and second with the current input.
     */
    public Dispatcher(ExtractorFactory factory) {
        this.kind = 13;
        this.third = factory;
    }

    /**
     * Kind 25 expanded-field decoder: first holds the read position (count) and the current
     * encoding mode (value), second is the reused text buffer and third is the bit source.
     */
    public Dispatcher(BitVector a) {
        this.kind = 25;
        this.first = new SlotHolder(6);
        this.second = new StringBuilder();
        this.third = a;
    }

    /**
     * Kind 2 reads from a file descriptor. third is the pool, first the header parsers, and second
     * a holder that hands back the descriptor rewound before each read.
     */
    public Dispatcher(ParcelFileDescriptor parcelFileDescriptor, List<HeaderParser> parsers, BitmapDecoder bitmapPool) {
        this.kind = 2;
        Checks.notNull(bitmapPool);
        this.third = bitmapPool;
        Checks.notNull(parsers);
        this.first = parsers;
        this.second = new ObjectHolder(parcelFileDescriptor);
    }

    /**
     * Kind 1 reads from a stream. first is the pool, second the parsers, and third a helper whose
     * payload is a resettable buffered stream.
     */
    public Dispatcher(BitmapDecoder bitmapPool, InputStream inputStream, List<HeaderParser> parsers) {
        this.kind = 1;
        Checks.notNull(bitmapPool);
        this.first = bitmapPool;
        Checks.notNull(parsers);
        this.second = parsers;
        this.third = new AdTemplateHelper(inputStream, bitmapPool);
    }

    /**
     * Kind 14 with a caller-built factory and no transfer listener.
     */
    public Dispatcher(Context context, HttpSourceFactory config) {
        this.kind = 14;
        this.third = context.getApplicationContext();
        this.first = null;
        this.second = config;
    }

    /**
     * Any kind but 20 becomes the kind 14 HTTP layout with no user agent. Kind 20 is the
     * instance-id store: first is the context, second an in-memory map of creation times, third
     * the shared preferences.
     */
    public Dispatcher(Context context, int v1) {
        this.kind = v1;
        if (v1 != 20) {
            this.kind = 14;
            HttpSourceFactory config = new HttpSourceFactory();
            config.userAgent = null;
            this.third = context.getApplicationContext();
            this.first = null;
            this.second = config;
            return;
        }
        // Creation times cached here are filled by recordCreationTime and emptied by clearAll.
        Map<String, Long> map = new ArrayMap<>();
        this.second = map;
        this.first = context;
        this.third = context.getSharedPreferences("com.google.android.gms.appid", 0);
        // Files in the no-backup directory are not restored from a backup. If the marker is
        // missing while preferences hold data, the preferences came back from a restore and their
        // state belongs to another install.
        File noBackup = ContextCompat.getNoBackupFilesDir((Context) this.first);
        File markerFile = new File(noBackup, "com.google.android.gms.appid-no-backup");
        if (markerFile.exists()) {
            return;
        }
        try {
            // createNewFile returns true only when this call made the marker. The clearing then
            // happens once, and only when restored data is present; on a fresh install the store
            // is empty and nothing is cleared.
            if (markerFile.createNewFile() && !isStoreEmpty()) {
                Log.i("FirebaseInstanceId", "App restored, clearing state");
                clearAll();
                Dispatcher store = FirebaseInstanceId.j;
                FirebaseInstanceId.getInstance(AppHandle.getDefault()).j();
            }
        } catch (IOException e) {
            // Level 3 is Log.DEBUG, so the failure to create the marker is logged only when debug
            // output is enabled, and construction goes on either way.
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                String msg = String.valueOf(e.getMessage());
                Log.d(
                        "FirebaseInstanceId",
                        msg.length() != 0
                                ? "Error creating file in no backup dir: ".concat(msg)
                                : new String("Error creating file in no backup dir: "));
            }
        }
    }

    // Builds the preference key under which a creation time is stored.
    public static String buildPrefKey(String key) {
        int length = androidx.sqlite.db.a_2.g(key, 3);
        return com.ironsource.adapters.ironsource.a_2.i("cre".length() + length, key, "|S|cre");
    }

    public static String buildCompoundKey(String prefix, String middle, String suffix) {
        return androidx.sqlite.db.a_2.t(androidx.sqlite.db.a_2.g(suffix,
                androidx.sqlite.db.a_2.g(middle, androidx.sqlite.db.a_2.g(prefix, 4))), prefix, "|T|", middle, "|")
                .append(suffix).toString();
    }

    // Reads bitsCount bits starting at start as a big-endian number.
    public static int readBits(int start, int bitsCount, BitVector bits) {
        int value = 0;
        // Bits fill from the most significant end. With start 4, count 3 and bits 4..6 set, clear,
        // set, the loop ORs in 1<<2 and 1<<0, giving 5.
        for (int i = 0; i < bitsCount; i++) {
            if (bits.get(i + start)) {
                value |= 1 << (bitsCount - i - 1);
            }
        }
        return value;
    }

    /**
     * Throws the given Throwable unchanged through a generic cast erased at runtime, so a checked
     * exception can leave a method that does not declare it, as the BitGrid constructor does.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Must run before onDataRead. It stores the clock in first and the opened track sink in
     * second, then sends the initial format so the sink knows the sample type before any data.
     */
    @Override
    public void onTrackOutput(SampleClock source, OutputSink parent, TrackIds trackIds) {
        this.first = source;
        trackIds.generateNewId();
        trackIds.checkInitialized();
        TrackSink track = parent.track(trackIds.trackId, 5);
        this.second = track;
        track.format((Format) this.third);
    }

    /**
     * Writes each fragment as one whole sample stamped with a time from the clock in first. The
     * time is lastSampleUs plus offsetUs once a sample has been seen, or the first-sample time
     * otherwise.
     */
    @Override
    public void onDataRead(ParsableBytes fragment) {
        long ptsUs;
        Preconditions.checkNotNull((SampleClock) this.first);
        int sdkInt = Platform.sdkInt;
        SampleClock clock = (SampleClock) this.first;
        // Locks the clock so lastSampleUs and offsetUs are read as a pair while another thread may
        // update them.
        synchronized (clock) {
            long lastSampleUs = clock.lastSampleUs;
            if (lastSampleUs != -9223372036854775807L) {
                ptsUs = lastSampleUs + clock.offsetUs;
            } else {
                ptsUs = clock.getFirstSampleUs();
            }
        }
        SampleClock clockRef = (SampleClock) this.first;
        long offsetUs = clockRef.getOffsetUs();
        // -9223372036854775807L is the value the code treats as unset. When the time or the offset
        // is unknown, the fragment is dropped without being written.
        if (ptsUs == -9223372036854775807L || offsetUs == -9223372036854775807L) {
            return;
        }
        Format format = (Format) this.third;
        // A changed offset builds a new Format and sends it before the data, so the sink applies
        // the new subsample offset to this sample and later ones.
        if (offsetUs != format.p) {
            FormatBuilder builder = new FormatBuilder(format);
            builder.subsampleOffsetUs = offsetUs;
            Format newFormat = new Format(builder);
            this.third = newFormat;
            TrackSink target = (TrackSink) this.second;
            target.format(newFormat);
        }
        // The sample size is the unread part of the fragment; position 10 and limit 42 give a
        // 32-byte sample whose metadata carries the same size.
        int bufferLimit = fragment.limit - fragment.position;
        TrackSink target2 = (TrackSink) this.second;
        target2.sampleData(bufferLimit, fragment);
        TrackSink target3 = (TrackSink) this.second;
        target3.sampleMetadata(ptsUs, 1, bufferLimit, 0, null);
    }

    /**
     * Kind 14 only. Each call wraps a fresh source from the factory in second inside a routing
     * source built with the stored context, and attaches the listener from first when one was set.
     */
    @Override
    public DataSource createDataSource() {
        Context context = (Context) this.third;
        DataSource innerSource = ((DataSource$Factory) this.second).createDataSource();
        RoutingDataSource source = new RoutingDataSource(context, innerSource);
        TransferListener listener = (TransferListener) this.first;
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    /**
     * Routes by drawable type. A plain bitmap is wrapped with the pool in third and given to the
     * transformation in first; an animated drawable goes whole to the one in second; any other
     * drawable gives null.
     */
    @Override
    public DeferredAction transform(DeferredAction action, LoadOptions options) {
        Drawable drawable = (Drawable) action.get();
        if (drawable instanceof BitmapDrawable) {
            return ((ResourceTransformation) this.first).transform(
                    BitmapWrapper.wrap(((BitmapDrawable) drawable).getBitmap(), (BitmapCache) this.third), options);
        }
        if (drawable instanceof AnimatedDrawable) {
            return ((ResourceTransformation) this.second).transform(action, options);
        }
        return null;
    }

    /**
     * Kind 10 loads cursor rows into a list of stored events. Every other kind, including the kind
     * 11 instances built by execute, inserts one event and returns its row id, or -1 when storage
     * is full.
     */
    @Override
    public Object apply(Object object) {
        switch (this.kind) {
            case 10: {
                EventStore store = (EventStore) this.third;
                List<StoredEvent> outList = (List<StoredEvent>) this.first;
                TransportTarget context = (TransportTarget) this.second;
                Cursor cursor = (Cursor) object;
                PayloadEncoding defaultEncoding = EventStore.DEFAULT_ENCODING;
                // Columns are read by position: 0 id, 1 transport name, 2 event time, 3 uptime, 4
                // encoding name, 5 inline payload, 6 optional code, 7 inline flag.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    // A nonzero flag means the payload sits in the row. Zero means it was split
                    // into event_payloads rows and must be joined again below.
                    boolean hasBlob = cursor.getInt(7) != 0;
                    EventBuilder builder = new EventBuilder(2);
                    builder.metadata = new HashMap<>();
                    String transport = cursor.getString(1);
                    if (transport == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.transportName = transport;
                    builder.eventMillis = cursor.getLong(2);
                    builder.uptimeMillis = cursor.getLong(3);
                    if (hasBlob) {
                        String enc = cursor.getString(4);
                        // A null encoding column falls back to the store default rather than
                        // failing.
                        PayloadEncoding encoding = enc == null ? defaultEncoding : new PayloadEncoding(enc);
                        byte[] blob = cursor.getBlob(5);
                        builder.setPayload(new EncodedBytes(encoding, blob));
                    } else {
                        String enc = cursor.getString(4);
                        PayloadEncoding encoding = enc == null ? defaultEncoding : new PayloadEncoding(enc);
                        // Ordering by sequence_num joins the chunks in the order the insert path
                        // numbered them (1, 2, 3...).
                        Cursor pcursor = store.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        byte[] payload;
                        try {
                            ArrayList<byte[]> chunkList = new ArrayList<>();
                            int totalLen = 0;
                            while (pcursor.moveToNext()) {
                                byte[] chunk = pcursor.getBlob(0);
                                chunkList.add(chunk);
                                totalLen += chunk.length;
                            }
                            // Lengths were summed first so one array can be sized exactly. Chunks
                            // of 3, 3 and 1 bytes give 7 bytes copied at offsets 0, 3 and 6. The
                            // finally block closes the chunk cursor even if a read throws.
                            byte[] assembled = new byte[totalLen];
                            int offset = 0;
                            for (int k = 0; k < chunkList.size(); k++) {
                                byte[] chunk = chunkList.get(k);
                                System.arraycopy(chunk, 0, assembled, offset, chunk.length);
                                offset += chunk.length;
                            }
                            payload = assembled;
                        } finally {
                            pcursor.close();
                        }
                        builder.setPayload(new EncodedBytes(encoding, payload));
                    }
                    // The code column may be SQL NULL, and then the builder's code stays unset
                    // instead of becoming 0.
                    if (!cursor.isNull(6)) {
                        builder.code = cursor.getInt(6);
                    }
                    EventRecord event = builder.build();
                    outList.add(new StoredEvent(eventId, context, event));
                }
                // Results are returned only through the list in first; the null return value has
                // no meaning.
                return null;
            }
            // Insert path: third is the store, first the transport target, second the event, and
            // the argument is the open database inside the caller's transaction.
            default: {
                EventStore store = (EventStore) this.third;
                TransportTarget context = (TransportTarget) this.first;
                EventRecord event = (EventRecord) this.second;
                SQLiteDatabase db = (SQLiteDatabase) object;
                PayloadEncoding defaultEncoding = EventStore.DEFAULT_ENCODING;
                // Database size is page_count times page_size; 1000 pages of 4096 bytes is
                // 4,096,000 bytes. At or above the configured limit the event is refused with -1
                // and nothing is written.
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long dbSize = pageSize * pageCount;
                StoreConfig limits = store.config;
                if (dbSize >= limits.maxStorageBytes) {
                    return -1L;
                }
                // Reuses the existing transport_contexts row for this target or inserts one, so
                // each target has a single context id. Extras are stored as Base64 text with
                // default flags.
                Long contextIdBoxed = EventStore.findContextId(db, context);
                long contextId;
                if (contextIdBoxed == null) {
                    ContentValues values = new ContentValues();
                    TransportTargetValue ctx = (TransportTargetValue) context;
                    values.put("backend_name", ctx.backendName);
                    values.put("priority", Integer.valueOf(PriorityCodes.toValue(ctx.priority)));
                    values.put("next_request_ms", 0);
                    byte[] extras = ctx.extras;
                    if (extras != null) {
                        values.put("extras", Base64.encodeToString(extras, 0));
                    }
                    contextId = db.insert("transport_contexts", null, values);
                } else {
                    contextId = contextIdBoxed;
                }
                byte[] payload = event.payload.bytes;
                // Payloads up to maxBlobBytes stay in the events row. Larger ones leave an empty
                // array there and are split into event_payloads rows, which the read path
                // recognises from the inline flag.
                boolean inline = payload.length <= limits.maxBlobBytes;
                ContentValues row = new ContentValues();
                row.put("context_id", contextId);
                row.put("transport_name", event.transportName);
                long tsMs = event.eventMillis;
                row.put("timestamp_ms", tsMs);
                long uptimeMs = event.uptimeMillis;
                row.put("uptime_ms", uptimeMs);
                EncodedBytes enc = event.payload;
                String encCode = enc.encoding.name;
                row.put("payload_encoding", encCode);
                Integer code = event.code;
                row.put("code", code);
                row.put("num_attempts", 0);
                row.put("inline", inline);
                row.put("payload", inline ? payload : new byte[0]);
                long eventId = db.insert("events", null, row);
                if (!inline) {
                    int offset = limits.maxBlobBytes;
                    double len = payload.length;
                    double chunkSize = offset;
                    Double.isNaN(len);
                    Double.isNaN(chunkSize);
                    Double.isNaN(len);
                    Double.isNaN(chunkSize);
                    Double.isNaN(len);
                    Double.isNaN(chunkSize);
                    Double.isNaN(len);
                    Double.isNaN(chunkSize);
                    // The chunk count rounds up. A 2500-byte payload with a 1000-byte limit gives
                    // 3 chunks covering [0,1000), [1000,2000) and [2000,2500), stored with
                    // sequence numbers 1 to 3.
                    int numChunks = (int) Math.ceil(len / chunkSize);
                    for (int i = 1; i <= numChunks; i++) {
                        int chunkStart = (i - 1) * offset;
                        int chunkEnd = Math.min(i * offset, payload.length);
                        byte[] slice = Arrays.copyOfRange(payload, chunkStart, chunkEnd);
                        ContentValues payRow = new ContentValues();
                        payRow.put("event_id", eventId);
                        payRow.put("sequence_num", Integer.valueOf(i));
                        payRow.put("bytes", slice);
                        db.insert("event_payloads", null, payRow);
                    }
                }
                // Each metadata entry becomes its own row keyed by the new event id; an empty map
                // adds no rows.
                Map<String, String> metadata = Collections.unmodifiableMap(event.metadata);
                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                    ContentValues metaRow = new ContentValues();
                    metaRow.put("event_id", eventId);
                    metaRow.put("name", entry.getKey());
                    metaRow.put("value", entry.getValue());
                    db.insert("event_metadata", null, metaRow);
                }
                // The new row id, boxed as Long, is what execute compares against 1.
                return eventId;
            }
        }
    }

    /**
     * Kind 16 copies count bytes into the array in third at the offset held in first[0] and
     * advances that offset, closing the reader even if the read fails. Other kinds append the
     * bytes to the output stream in first.
     */
    @Override
    public void c(ElementStream reader, int count) throws IOException {
        switch (this.kind) {
            case 16: {
                try {
                    reader.read((byte[]) this.third, ((int[]) this.first)[0], count);
                    int[] counter = (int[]) this.first;
                    counter[0] += count;
                } finally {
                    reader.close();
                }
                break;
            }
            default: {
                // A new buffer per call; the reader is not closed on this path.
                byte[] buffer = new byte[count];
                reader.read(buffer);
                boolean[] isFirst = (boolean[]) this.third;
                // The flag in third is false only before the first chunk. The value m_2.k is
                // written before every later chunk, so it appears only between chunks, never
                // before the first.
                if (isFirst[0]) {
                    ((ByteArrayOutputStream) this.first).write(com.twitter.sdk.android.core.internal.scribe.m_2.k);
                } else {
                    isFirst[0] = true;
                }
                ((ByteArrayOutputStream) this.first).write(buffer);
                break;
            }
        }
    }

    /**
     * Continuation for a token request. third is the instance, first the authorized entity and
     * second the scope. The stored token is returned at once unless instance.f flags it, and then
     * a network request is made or joined.
     */
    @Override
    public Object then(Task input) {
        FirebaseInstanceId instance = (FirebaseInstanceId) this.third;
        String authorizedEntity = (String) this.first;
        String scope = (String) this.second;
        String iid = instance.l();
        StoredToken tokenInfo = instance.g(authorizedEntity, scope);
        Task result;
        // An already-completed task lets callers chain on the result the same way they would on a
        // network task.
        if (!instance.f(tokenInfo)) {
            result = Tasks.forResult(new TokenResult(iid, tokenInfo.token));
        } else {
            // The lock on the pending store makes the check and the put happen as one step, so
            // concurrent callers for the same entity and scope share one task instead of each
            // starting a request.
            PendingRequests pendingStore = instance.e;
            synchronized (pendingStore) {
                // Requests are keyed by the (entity, scope) pair, so a different scope for the
                // same entity starts its own request.
                Pair key = new Pair<>(authorizedEntity, scope);
                result = (Task) ((Map) pendingStore.requests).get(key);
                if (result != null) {
                    if (Log.isLoggable("FirebaseInstanceId", 3)) {
                        String keyStr = String.valueOf(key);
                        StringBuilder sb = new StringBuilder(keyStr.length() + 29);
                        sb.append("Joining ongoing request for: ");
                        sb.append(keyStr);
                        Log.d("FirebaseInstanceId", sb.toString());
                    }
                } else {
                    if (Log.isLoggable("FirebaseInstanceId", 3)) {
                        String keyStr = String.valueOf(key);
                        StringBuilder sb = new StringBuilder(keyStr.length() + 24);
                        sb.append("Making new request for: ");
                        sb.append(keyStr);
                        Log.d("FirebaseInstanceId", sb.toString());
                    }
                    com.bytedance.sdk.component.a.n_2 registrar = instance.d;
                    registrar.getClass();
                    // The registration task's success is passed through a TokenCallback on the
                    // instance's executor. The result is then continued on the pending store's
                    // executor with a PendingRequests holding the same key.
                    Task reg = registrar.e(registrar.d(iid, authorizedEntity, new Bundle(), scope));
                    TokenCallback successCb = new TokenCallback(instance, authorizedEntity, scope, iid, 11);
                    result = reg.onSuccessTask(instance.a, successCb).continueWithTask(
                            (Executor) pendingStore.executor, new PendingRequests(pendingStore, key, 2));
                    ((Map) pendingStore.requests).put(key, result);
                }
            }
        }
        // Either a completed task holding the stored token, a task already in flight, or the newly
        // stored one.
        return result;
    }

    /**
     * Stores one event in a transaction and then asks the scheduler to run work for its target.
     * The inner Dispatcher is a kind 11 instance whose apply default branch does the insert and
     * returns the row id.
     */
    @Override
    public Object execute() {
        EventScheduler wrapper = (EventScheduler) this.third;
        TransportTarget context = (TransportTarget) this.first;
        EventRecord event = (EventRecord) this.second;
        EventStore store = (EventStore) wrapper.eventStore;
        store.getClass();
        // The debug line names the priority, transport and backend before the write, so a refused
        // write (-1) still leaves a trace of the attempt.
        String msg = String.format("Storing event with priority=%s, name=%s for destination %s", ((TransportTargetValue) context).priority, event.transportName, ((TransportTargetValue) context).backendName);
        Log.d(com.facebook.imagepipeline.nativecode.b_2.p("SQLiteEventStore"), msg);
        // A row id of 1 or more counts as stored; -1 from the size check skips the null check.
        if ((Long) store.runInTransaction(new Dispatcher(store, context, event, 11)) >= 1L && context == null) {
            throw new NullPointerException("Null transportContext");
        }
        // Scheduling happens after a refused write as well, with 1 as the attempt value.
        wrapper.workScheduler.schedule(context, 1);
        return null;
    }

    /**
     * Kind 20. commit writes synchronously, so the preferences are empty before the restore
     * handling in the constructor goes on to reset the instance id.
     */
    public synchronized void clearAll() {
        ((Map) this.second).clear();
        ((SharedPreferences) this.third).edit().clear().commit();
    }

    /**
     * Keeps the first time seen for a key. A new key stores the current time; an existing key
     * loads its stored value, and a missing or unparseable value ("abc") becomes 0. The result
     * goes into the in-memory map either way.
     */
    public synchronized void recordCreationTime(String key) {
        long currentTimeMillis = System.currentTimeMillis();
        String prefKey = buildPrefKey(key);
        // The preference key comes from buildPrefKey, so the same key string is looked up and
        // written under the same derived name.
        if (!((SharedPreferences) this.third).contains(prefKey)) {
            SharedPreferences.Editor editor = ((SharedPreferences) this.third).edit();
            editor.putString(buildPrefKey(key), String.valueOf(currentTimeMillis));
            editor.commit();
        } else {
            String stored = ((SharedPreferences) this.third).getString(buildPrefKey(key), null);
            if (stored != null) {
                try {
                    currentTimeMillis = Long.parseLong(stored);
                } catch (NumberFormatException e) {
                    currentTimeMillis = 0L;
                }
            } else {
                currentTimeMillis = 0L;
            }
        }
        ((Map) this.second).put(key, currentTimeMillis);
    }

    /**
     * Used by the constructor to tell a real restore (data present) from a fresh install.
     */
    public synchronized boolean isStoreEmpty() {
        return ((SharedPreferences) this.third).getAll().isEmpty();
    }

    /**
     * Upserts a template row and mirrors it in memory. A null diff, a missing database or an empty
     * id changes nothing. Otherwise the row is updated or inserted by id, the LRU cache is updated
     * under the first lock, and the id is added to the set.
     */
    public void saveTemplate(TemplateDiff diff) {
        if (diff != null && StorageManager.get().database != null) {
            if (TextUtils.isEmpty(diff.id)) {
                return;
            }
            Cursor cursor = StorageManager.get().database.query("template_diff_new", null, "id=?", new String[]{diff.id}, null, null, null);
            // Existence is decided by a query before the write. A null cursor counts as not found,
            // which leads to an insert.
            boolean exists = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
            ContentValues values = new ContentValues();
            values.put("rit", diff.rit);
            values.put("id", diff.id);
            values.put("md5", diff.md5);
            values.put("url", diff.url);
            values.put("data", diff.data);
            values.put("version", diff.version);
            values.put("update_time", diff.updateTime);
            // Every listed column is rewritten on update, so a null field in the diff overwrites
            // the stored value.
            if (exists) {
                StorageManager.get().database.update("template_diff_new", values, "id=?", new String[]{diff.id});
            } else {
                StorageManager.get().database.insert("template_diff_new", values);
            }
            // The monitor in first guards the cache against concurrent removeTemplates calls.
            synchronized (this.first) {
                ((LruCache) this.second).put(diff.id, diff);
            }
            ((Set) this.third).add(diff.id);
        }
    }

    /**
     * The argument must be a HashSet or the cast throws. An empty set or a missing database does
     * nothing. Each id is dropped from the LRU cache when the cache holds entries, and its row is
     * deleted.
     */
    public void removeTemplates(Set set) {
        HashSet ids = (HashSet) set;
        if (!ids.isEmpty() && StorageManager.get().database != null) {
            // Copying to an array first means deletions do not iterate over the caller's set while
            // the cache is changed.
            String[] idArray = (String[]) set.toArray(new String[ids.size()]);
            if (idArray.length > 0) {
                for (int i = 0; i < idArray.length; i++) {
                    String id = idArray[i];
                    if (!TextUtils.isEmpty(id)) {
                        LruCache cache = (LruCache) this.second;
                        // The lock is taken only when the cache has entries, so an empty cache
                        // costs no synchronization.
                        if (cache != null && cache.size() > 0) {
                            synchronized (this.first) {
                                ((LruCache) this.second).remove(id);
                            }
                        }
                    }
                    // The delete runs for every element, including empty ids that skipped the
                    // cache step.
                    StorageManager.get().database.delete("template_diff_new", "id=?", new String[]{idArray[i]});
                }
            }
        }
    }

    /**
     * Only the expiration time in first is required; a null token (third) or status (second) still
     * builds. With first null it throws "Missing required properties: tokenExpirationTimestamp".
     */
    public TokenInfo buildTokenResult() {
        String missing;
        if ((Long) this.first == null) {
            missing = " tokenExpirationTimestamp";
        } else {
            missing = "";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new TokenInfo((String) this.third, (Long) this.first, (ResponseStatus) this.second);
    }

    /**
     * Gathers every missing field before throwing, so one failure names all of delta,
     * maxAllowedDelay and flags that are null instead of stopping at the first.
     */
    public DelayConfig buildDelayConfig() {
        String missing;
        if ((Long) this.first == null) {
            missing = " delta";
        } else {
            missing = "";
        }
        if ((Long) this.second == null) {
            missing = missing.concat(" maxAllowedDelay");
        }
        if ((Set) this.third == null) {
            missing = Strings.concat(missing, " flags");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new DelayConfig((Long) this.first, (Long) this.second, (Set) this.third);
    }

    /**
     * Name, code and address are all required. With only the name in third null, the message is
     * "Missing required properties: name".
     */
    public SignalInfo buildSignal() {
        String missing;
        if ((String) this.third == null) {
            missing = " name";
        } else {
            missing = "";
        }
        if ((String) this.first == null) {
            missing = missing.concat(" code");
        }
        if ((Long) this.second == null) {
            missing = Strings.concat(missing, " address");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new SignalInfo((String) this.third, (String) this.first, (Long) this.second);
    }

    /**
     * Same pattern for thread data. With only importance in first null, the message is "Missing
     * required properties: importance".
     */
    public ThreadInfo buildThread() {
        String missing;
        if ((String) this.third == null) {
            missing = " name";
        } else {
            missing = "";
        }
        if ((Integer) this.first == null) {
            missing = missing.concat(" importance");
        }
        if ((FrameList) this.second == null) {
            missing = Strings.concat(missing, " frames");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new ThreadInfo((String) this.third, (Integer) this.first, (FrameList) this.second);
    }

    /**
     * Moves the finished temp file in first to its final path for the resource id in third, using
     * the store in second. The modification time is stamped with the time taken before the rename,
     * and a wrapper around the final file is returned.
     */
    public com.facebook.binaryresource.a_2 commitCacheFile() throws RenameFailedException {
        ((CacheStore) this.second).clock.getClass();
        long now = System.currentTimeMillis();
        File contentFile = ((CacheStore) this.second).getContentFile((String) this.third);
        try {
            // A failed rename is rethrown unchanged after the store's logger is reached, so the
            // caller still sees the original cause.
            FileMover.rename((File) this.first, contentFile);
        } catch (RenameFailedException error) {
            Throwable cause = error.getCause();
            if (cause != null && !(cause instanceof MissingParentException)) {
                boolean notFound = cause instanceof FileNotFoundException;
            }
            ErrorLogger logger = ((CacheStore) this.second).errorLogger;
            int version = CacheStore.formatVersion;
            logger.getClass();
            throw error;
        }
        // The time is set only if the file exists after the rename.
        if (contentFile.exists()) {
            contentFile.setLastModified(now);
        }
        return new com.facebook.binaryresource.a_2(contentFile);
    }

    /**
     * Copies the source's stream into the file in first and checks the byte count. Failure to open
     * the file is rethrown as is; the file is always closed.
     */
    public void writeStreamToFile(WriteRequest source) throws IOException {
        long bytesWritten;
        FileOutputStream out;
        try {
            out = new FileOutputStream((File) this.first);
        } catch (FileNotFoundException e) {
            ErrorLogger logger = ((CacheStore) this.second).errorLogger;
            int version = CacheStore.formatVersion;
            logger.getClass();
            throw e;
        }
        try {
            // The counting wrapper records how many bytes the writer passed through, which is the
            // figure checked against the file below.
            CountingStream counting = new CountingStream(out);
            InputStream raw = ((ImageSource) source.source).openStream();
            raw.getClass();
            ((encode.ImageWriter) source.writer).copier.copy(raw, counting);
            counting.flush();
            bytesWritten = counting.count;
        } finally {
            out.close();
        }
        // If the file length differs from the bytes counted, say 2048 counted but 1024 on disk, a
        // LengthMismatchException carrying both numbers is thrown.
        if (((File) this.first).length() != bytesWritten) {
            throw new LengthMismatchException(bytesWritten, ((File) this.first).length());
        }
    }

    // Wraps coordinates that fall off the symbol edge, marks the module as read and returns its value.
    public boolean isBitSet(int row, int col, int numRows, int numCols) {
        int r = row;
        int c = col;
        // A negative row wraps to the bottom and shifts the column. With numRows 10, row -1
        // becomes 9 and the column changes by 4 - (14 & 7) = -2.
        if (r < 0) {
            int rowMod = numRows + 4;
            r += numRows;
            c += 4 - (rowMod & 7);
        }
        // A negative column wraps to the right edge the same way. With numCols 12, column -1
        // becomes 11 and the row changes by 4 - (16 & 7) = 4.
        if (c < 0) {
            int colMod = numCols + 4;
            c += numCols;
            r += 4 - (colMod & 7);
        }
        ((BitGrid) this.first).set(c, r);
        // first records which modules were read and third holds the data grid built by the BitGrid
        // constructor, both indexed as column, row.
        return ((BitGrid) this.third).get(c, r);
    }

    /**
     * Reads eight modules around the corner, shifting left before each new bit, so the first one
     * read ends up as the top bit: (row-2,col-2), (row-2,col-1), (row-1,col-2), (row-1,col-1),
     * (row-1,col), (row,col-2), (row,col-1), (row,col).
     */
    public int computeCornerBits(int row, int col, int numRows, int numCols) {
        int r = row - 2;
        int c = col - 2;
        // If all eight modules are set the result is 255; if only the last one, (row, col), is set
        // it is 1.
        int bits = (isBitSet(r, c, numRows, numCols) ? 1 : 0) << 1;
        c = col - 1;
        bits = (isBitSet(r, c, numRows, numCols) ? bits | 1 : bits) << 1;
        r = row - 1;
        c = col - 2;
        bits = (isBitSet(r, c, numRows, numCols) ? bits | 1 : bits) << 1;
        c = col - 1;
        bits = (isBitSet(r, c, numRows, numCols) ? bits | 1 : bits) << 1;
        bits = (isBitSet(r, col, numRows, numCols) ? bits | 1 : bits) << 1;
        bits = (isBitSet(row, col - 2, numRows, numCols) ? bits | 1 : bits) << 1;
        bits = (isBitSet(row, col - 1, numRows, numCols) ? bits | 1 : bits) << 1;
        return isBitSet(row, col, numRows, numCols) ? bits | 1 : bits;
    }

    /**
     * Kind 7. Finds or makes the entry for the key, appends the element to its queue, and moves
     * the entry to the head of the list, so first always holds the most recently used key.
     */
    public synchronized void enqueueByKey(int key, Object element) {
        SparseArray<KeyedEntry> registry = (SparseArray<KeyedEntry>) this.third;
        KeyedEntry entry = registry.get(key);
        if (entry == null) {
            entry = new KeyedEntry(key, new LinkedList<Object>());
            ((SparseArray<KeyedEntry>) this.third).put(key, entry);
        }
        // Elements of one key keep their order because each is added at the tail of that key's
        // queue.
        entry.values.addLast(element);
        insertNode(entry);
    }

    /**
     * Moves a node to the front. It does nothing when the node is already head; otherwise it
     * unlinks the node and links it before the old head. An empty list makes the node both head
     * (first) and tail (second).
     */
    public void insertNode(KeyedEntry node) {
        if ((KeyedEntry) this.first == node) {
            return;
        }
        // Unlinking first clears stale prev and next links, so a node that was already in the list
        // is not linked twice.
        unlinkNode(node);
        KeyedEntry oldHead = (KeyedEntry) this.first;
        if (oldHead == null) {
            this.first = node;
            this.second = node;
        } else {
            // The new head's prev stays null because unlinkNode cleared it.
            node.next = oldHead;
            oldHead.prev = node;
            this.first = node;
        }
    }

    /**
     * Joins the node's neighbours and clears its links. It also works on a node that was never
     * linked, whose links are both null and which is neither head nor tail.
     */
    public synchronized void unlinkNode(KeyedEntry node) {
        KeyedEntry prev = node.prev;
        KeyedEntry next = node.next;
        if (prev != null) {
            prev.next = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        node.prev = null;
        node.next = null;
        // Moving the head or tail pointers keeps first and second valid when the end node is
        // removed; removing the only node leaves both null.
        if (node == (KeyedEntry) this.first) {
            this.first = next;
        }
        if (node == (KeyedEntry) this.second) {
            this.second = prev;
        }
    }

    /**
     * Kind 24. The grid must have an even height from 8 to 144 and an even width that match a
     * known version; anything else throws DecodeFormatException. On a match, second holds the
     * version, third the data grid and first an empty grid of the same size for recording reads.
     */
    public Dispatcher(BitGrid matrix) {
        try {
            kind = 24;
            int rows = matrix.height;
            if (rows >= 8 && rows <= 144 && (rows & 1) == 0) {
                int columns = matrix.width;
                if ((columns & 1) == 0) {
                    for (SymbolVersion version : SymbolVersion.ALL) {
                        if (version.rows == rows && version.columns == columns) {
                            second = version;
                            if (rows != version.rows) {
                                throw new IllegalArgumentException("Dimension of bitMarix must match the version size");
                            }
                            // Copies the data regions into one grid, leaving out the pattern rows and columns around each region.
                            int regionRows = version.regionRows;
                            // The symbol splits into blockRows by blockCols regions, each
                            // regionRows by regionColumns data modules.
                            int blockRows = version.rows / regionRows;
                            int regionColumns = version.regionColumns;
                            int blockCols = version.columns / regionColumns;
                            BitGrid demodulated = new BitGrid(blockCols * regionColumns, blockRows * regionRows);
                            for (int r = 0; r < blockRows; r++) {
                                int yoff = r * regionRows;
                                for (int c = 0; c < blockCols; c++) {
                                    int xoff = c * regionColumns;
                                    for (int dy = 0; dy < regionRows; dy++) {
                                        // Each region in the source is framed by one pattern
                                        // module on every side, so the stride is regionRows+2 and
                                        // the data starts one module in. With regionRows 8, block
                                        // 1 and dy 0, source row 11 maps to destination row 8.
                                        int ysrc = ((regionRows + 2) * r) + 1 + dy;
                                        int ydst = yoff + dy;
                                        for (int dx = 0; dx < regionColumns; dx++) {
                                            // Only set modules are copied, because the new grid
                                            // starts with every module clear.
                                            if (matrix.get(((regionColumns + 2) * c) + 1 + dx, ysrc)) {
                                                demodulated.set(xoff + dx, ydst);
                                            }
                                        }
                                    }
                                }
                            }
                            third = demodulated;
                            first = new BitGrid(demodulated.width, demodulated.height);
                            return;
                        }
                    }
                }
            }
            // Reached when the size checks fail or no version has these exact dimensions.
            throw DecodeFormatException.getInstance();
        } catch (Throwable undeclared) {
            // Any exception, DecodeFormatException included, leaves the constructor unchanged
            // through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads from the bit source in third, so it serves only the kind 25 layout.
     */
    public int readBitsAt(int offset, int count) {
        return readBits(offset, count, (BitVector) this.third);
    }

    /**
     * Gives -1 until sniffExtractor has created an input.
     */
    public long getStreamPosition() {
        PositionedInput inputPos = (PositionedInput) this.second;
        return inputPos != null ? inputPos.getPosition() : -1L;
    }

    /**
     * Kind 1 resets the buffered stream and lets the shared helper ask the parsers. Other kinds
     * give each parser its own stream over the descriptor, and the first answer that is not
     * UNKNOWN wins.
     */
    public ImageHeaderParser$ImageType detectImageType() throws IOException {
        switch (this.kind) {
            case 1: {
                List<HeaderParser> parsers2 = (List<HeaderParser>) this.second;
                AdTemplateHelper helper = (AdTemplateHelper) this.third;
                ((BufferedImageStream) helper.payload).reset();
                BufferedImageStream stream = (BufferedImageStream) helper.payload;
                return Preconditions.readImageType((BitmapDecoder) this.first, stream, parsers2);
            }
            default: {
                List<HeaderParser> parsers = (List<HeaderParser>) this.first;
                ObjectHolder fdHolder = (ObjectHolder) this.second;
                BitmapDecoder pool = (BitmapDecoder) this.third;
                // With no parsers the loop is skipped and UNKNOWN is returned.
                int n = parsers.size();
                for (int i = 0; i < n; i++) {
                    HeaderParser parser = parsers.get(i);
                    BufferedImageStream stream = null;
                    ImageHeaderParser$ImageType result;
                    try {
                        // A new stream per parser over a rewound descriptor means each parser
                        // reads from byte 0, whatever the previous parser used up.
                        stream = new BufferedImageStream(new FileInputStream(fdHolder.rewind().getFileDescriptor()), pool);
                        result = parser.getType(stream);
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Rewinding again after each attempt leaves the descriptor at the start
                        // for the next parser or for decodeBitmap.
                        fdHolder.rewind();
                    }
                    if (result != ImageHeaderParser$ImageType.UNKNOWN) {
                        return result;
                    }
                }
                return ImageHeaderParser$ImageType.UNKNOWN;
            }
        }
    }

    /**
     * Both paths go back to the start of the data before decoding, so bytes read during type
     * detection do not shift where the decoder begins.
     */
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        switch (this.kind) {
            case 1: {
                AdTemplateHelper helper = (AdTemplateHelper) this.third;
                ((BufferedImageStream) helper.payload).reset();
                return BitmapFactory.decodeStream((BufferedImageStream) helper.payload, null, options);
            }
            default: {
                ObjectHolder holder = (ObjectHolder) this.second;
                ParcelFileDescriptor pfd = holder.rewind();
                FileDescriptor fd = pfd.getFileDescriptor();
                return BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
        }
    }

    /**
     * Records a fresh input for every call, but picks and initializes an extractor only on the
     * first; later calls just switch the input under the extractor already chosen.
     */
    public void sniffExtractor(DataSource dataSource, Uri uri, Map<String, List<String>> requestHeaders, long position, long length, OutputSink output)
            throws AssetSourceException, ContentSourceException, FileSourceException, HttpSourceException,
            RawSourceException, InterruptedIOException, StreamParseException {
        StreamInput input = new StreamInput(dataSource, position, length);
        this.second = input;
        if ((StreamExtractor) this.first != null) {
            return;
        }
        ExtractorFactory sniffer = (ExtractorFactory) this.third;
        StreamExtractor[] extractors = sniffer.createExtractors(uri, requestHeaders);
        // A single candidate is taken without sniffing.
        if (extractors.length == 1) {
            this.first = extractors[0];
        } else {
            for (StreamExtractor extractor : extractors) {
                try {
                    // The first extractor that sniffs successfully wins. An EOFException counts as
                    // a rejection, and the next candidate is tried.
                    if (extractor.sniff(input)) {
                        this.first = extractor;
                        break;
                    }
                } catch (EOFException ignored) {
                    // the input ended before this extractor could decide; try the next one
                } finally {
                    // A rejected sniff must leave the read position where it started, since the
                    // next candidate sniffs the same bytes. Resetting the peek position undoes
                    // lookahead from the attempt.
                    Preconditions.checkState((StreamExtractor) this.first != null || input.position == position);
                    input.peekPosition = 0;
                }
            }
            // When every candidate refuses, the message lists their simple class names joined by
            // ", "; candidates A and B give "None of the available extractors (A, B) could read
            // the stream."
            if ((StreamExtractor) this.first == null) {
                int sdkInt = Platform.sdkInt;
                StringBuilder nameBuilder = new StringBuilder();
                for (int i = 0; i < extractors.length; i++) {
                    String simpleName = extractors[i].getClass().getSimpleName();
                    nameBuilder.append(simpleName);
                    if (i < extractors.length - 1) {
                        nameBuilder.append(", ");
                    }
                }
                String names = nameBuilder.toString();
                StringBuilder msgBuilder = new StringBuilder(androidx.sqlite.db.a_2.g(names, 58));
                msgBuilder.append("None of the available extractors (");
                msgBuilder.append(names);
                msgBuilder.append(") could read the stream.");
                String message = msgBuilder.toString();
                uri.getClass();
                throw new UnrecognizedFormatException(message);
            }
        }
        ((StreamExtractor) this.first).init(output);
    }

    /**
     * Kind 27. The result is cached in second, so the string is built once per instance; a value
     * placed in second beforehand is returned as is.
     */
    public String buildUserAgent() {
        if ((String) this.second != null) {
            return (String) this.second;
        }
        PackageInfo pi = (PackageInfo) this.third;
        // A null package info gives "UNK" for both the package name and the version.
        String packageName = pi == null ? "UNK" : pi.packageName;
        String version = pi != null ? pi.versionName : "UNK";
        Locale locale = Locale.getDefault();
        String userAgent = android.support.v4.media.b_2.b(new StringBuilder().append(packageName).append("/")
                .append(version).append(" ChannelSDK/").append((String) this.first)
                .append(" (Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ")
                .append(locale.getLanguage()).append("-").append(locale.getCountry()).append("; ")
                .append(Build.MODEL).append(" Build/"), Build.ID, ")");
        this.second = userAgent;
        return userAgent;
    }

    /**
     * Decodes segment after segment from initialIndex, appending each formatted result to context.
     * A digit left over by one segment is fed into the next, and the loop stops once a segment
     * ends where it began.
     */
    public String decodeSegments(StringBuilder context, int initialIndex) throws DecodeFormatException, DecodeFailure {
        int currentIndex = initialIndex;
        String remaining = null;
        while (true) {
            DecodedSegment segment = decodeSegment(currentIndex, remaining);
            // The formatter may give null, and then nothing is appended for that segment.
            String segmentText = FieldFormatter.format(segment.text);
            if (segmentText != null) {
                context.append(segmentText);
            }
            // The leftover digit becomes a one-character string that seeds the next segment's
            // text.
            remaining = segment.hasRemaining ? String.valueOf(segment.remaining) : null;
            // A segment that ends at its own start made no progress, so stopping here prevents an
            // endless loop.
            if (currentIndex == segment.position) {
                break;
            }
            currentIndex = segment.position;
        }
        return context.toString();
    }

    /**
     * Decodes from startOffset in whatever mode the state holds, switching modes through latch
     * patterns, until a mode finishes the segment or no bits are used. The result carries the end
     * position, the text and any leftover digit.
     */
    public DecodedSegment decodeSegment(int startOffset, String initialContent) throws DecodeFormatException {
        ((StringBuilder) this.second).setLength(0);
        if (initialContent != null) {
            ((StringBuilder) this.second).append(initialContent);
        }
        ((SlotHolder) this.first).count = startOffset;
        StateHolder outcome;
        boolean finished;
        boolean moved;
        int endPosition;
        // Each pass runs one mode until it either finishes the segment or stops to latch. startPos
        // lets the loop tell whether the pass used any bits.
        do {
            SlotHolder state = (SlotHolder) this.first;
            BitVector bits = (BitVector) this.third;
            StringBuilder text = (StringBuilder) this.second;
            int startPos = state.count;
            EncodingMode mode = (EncodingMode) state.value;
            moved = true;
            // Alphanumeric: a 5-bit value of 5 to 15 or a 6-bit value of 16 to 62 is treated as
            // data.
            if (mode == EncodingMode.ALPHA) {
                while (true) {
                    int pos = state.count;
                    boolean continuing;
                    // With fewer than 5 bits left the mode cannot go on, and control moves to the
                    // latch checks.
                    if (pos + 5 <= bits.size) {
                        int fiveBits = readBitsAt(pos, 5);
                        if (fiveBits >= 5 && fiveBits < 16) {
                            continuing = true;
                        } else if (pos + 6 > bits.size) {
                            continuing = false;
                        } else {
                            int sixBits = readBitsAt(pos, 6);
                            continuing = sixBits >= 16 && sixBits < 63;
                        }
                    } else {
                        continuing = false;
                    }
                    if (!continuing) {
                        // Three clear bits latch to numeric, and 00100 latches to ISO. With
                        // neither pattern the mode stays and the pass ends without moving, which
                        // stops the outer loop.
                        if (isThreeZeros(state.count)) {
                            state.count += 3;
                            state.value = EncodingMode.NUMERIC;
                        } else if (isFiveZeros(state.count)) {
                            if (state.count + 5 < bits.size) {
                                state.count += 5;
                            } else {
                                state.count = bits.size;
                            }
                            state.value = EncodingMode.ISO_IEC_646;
                        }
                        outcome = new StateHolder(null, false);
                        break;
                    }
                    int charPos = state.count;
                    int lookahead = readBitsAt(charPos, 5);
                    DecodedCharacter decoded;
                    // Value 15 is the terminator; it ends the segment as finished without adding
                    // text.
                    if (lookahead == 15) {
                        decoded = new DecodedCharacter('$', charPos + 5);
                    } else if (lookahead >= 5 && lookahead < 15) {
                        // Values 5 to 14 give digits: 7 + 48 - 5 = 50, which is '2'.
                        decoded = new DecodedCharacter((char) (lookahead + 48 - 5), charPos + 5);
                    } else {
                        int sixBits = readBitsAt(charPos, 6);
                        // Values 32 to 57 give letters by adding 33, so 32 becomes 'A' and 57
                        // becomes 'Z'.
                        if (sixBits >= 32 && sixBits < 58) {
                            decoded = new DecodedCharacter((char) (sixBits + 33), charPos + 6);
                        } else {
                            int code;
                            // The last five 6-bit values map to fixed character codes; any other
                            // value throws with the value in the message.
                            switch (sixBits) {
                                case 58:
                                    code = 42;
                                    break;
                                case 59:
                                    code = 44;
                                    break;
                                case 60:
                                    code = 45;
                                    break;
                                case 61:
                                    code = 46;
                                    break;
                                case 62:
                                    code = 47;
                                    break;
                                default:
                                    throw new IllegalStateException(
                                            Strings.concatInt("Decoding invalid alphanumeric value: ", sixBits));
                            }
                            decoded = new DecodedCharacter((char) code, charPos + 6);
                        }
                    }
                    // The position moves past the 5 or 6 bits the character used before the
                    // terminator check.
                    state.count = decoded.position;
                    if (decoded.value != '$') {
                        text.append(decoded.value);
                        continue;
                    }
                    outcome = new StateHolder(new DecodedSegment(state.count, text.toString()), true);
                    break;
                }
            } else if (mode == EncodingMode.ISO_IEC_646) {
                while (true) {
                    int pos = state.count;
                    boolean continuing2;
                    if (pos + 5 <= bits.size) {
                        int fiveBits = readBitsAt(pos, 5);
                        if (fiveBits >= 5 && fiveBits < 16) {
                            continuing2 = true;
                        } else if (pos + 7 > bits.size) {
                            continuing2 = false;
                        } else {
                            int sevenBits = readBitsAt(pos, 7);
                            // 7-bit values 64 to 115 are treated as data, and so are 8-bit values
                            // 232 to 252 when a 7-bit value misses that range.
                            if (sevenBits >= 64 && sevenBits < 116) {
                                continuing2 = true;
                            } else if (pos + 8 > bits.size) {
                                continuing2 = false;
                            } else {
                                int eightBits = readBitsAt(pos, 8);
                                continuing2 = eightBits >= 232 && eightBits < 253;
                            }
                        }
                    } else {
                        continuing2 = false;
                    }
                    if (!continuing2) {
                        if (isThreeZeros(state.count)) {
                            state.count += 3;
                            state.value = EncodingMode.NUMERIC;
                        } else if (isFiveZeros(state.count)) {
                            if (state.count + 5 < bits.size) {
                                state.count += 5;
                            } else {
                                state.count = bits.size;
                            }
                            state.value = EncodingMode.ALPHA;
                        }
                        outcome = new StateHolder(null, false);
                        break;
                    }
                    int charPos = state.count;
                    int lookahead2 = readBitsAt(charPos, 5);
                    DecodedCharacter decoded;
                    if (lookahead2 == 15) {
                        decoded = new DecodedCharacter('$', charPos + 5);
                    } else if (lookahead2 >= 5 && lookahead2 < 15) {
                        decoded = new DecodedCharacter((char) (lookahead2 + 48 - 5), charPos + 5);
                    } else {
                        int sevenBits = readBitsAt(charPos, 7);
                        // 64 to 89 plus 1 gives 65 to 90, 'A' to 'Z'; 90 to 115 plus 7 gives 97 to
                        // 122, 'a' to 'z'.
                        if (sevenBits >= 64 && sevenBits < 90) {
                            decoded = new DecodedCharacter((char) (sevenBits + 1), charPos + 7);
                        } else if (sevenBits >= 90 && sevenBits < 116) {
                            decoded = new DecodedCharacter((char) (sevenBits + 7), charPos + 7);
                        } else {
                            int code;
                            // The 8-bit values 232 to 252 each map to one fixed character code;
                            // any other value throws DecodeFormatException.
                            switch (readBitsAt(charPos, 8)) {
                                case 232:
                                    code = 33;
                                    break;
                                case 233:
                                    code = 34;
                                    break;
                                case 234:
                                    code = 37;
                                    break;
                                case 235:
                                    code = 38;
                                    break;
                                case 236:
                                    code = 39;
                                    break;
                                case 237:
                                    code = 40;
                                    break;
                                case 238:
                                    code = 41;
                                    break;
                                case 239:
                                    code = 42;
                                    break;
                                case 240:
                                    code = 43;
                                    break;
                                case 241:
                                    code = 44;
                                    break;
                                case 242:
                                    code = 45;
                                    break;
                                case 243:
                                    code = 46;
                                    break;
                                case 244:
                                    code = 47;
                                    break;
                                case 245:
                                    code = 58;
                                    break;
                                case 246:
                                    code = 59;
                                    break;
                                case 247:
                                    code = 60;
                                    break;
                                case 248:
                                    code = 61;
                                    break;
                                case 249:
                                    code = 62;
                                    break;
                                case 250:
                                    code = 63;
                                    break;
                                case 251:
                                    code = 95;
                                    break;
                                case 252:
                                    code = 32;
                                    break;
                                default:
                                    throw DecodeFormatException.getInstance();
                            }
                            decoded = new DecodedCharacter((char) code, charPos + 8);
                        }
                    }
                    state.count = decoded.position;
                    if (decoded.value == '$') {
                        outcome = new StateHolder(new DecodedSegment(state.count, text.toString()), true);
                        break;
                    }
                    text.append(decoded.value);
                }
            } else {
                // Numeric mode: each 7-bit group packs two digits. It stays in the mode while any
                // of the next four bits is set; near the end, four remaining bits are enough.
                while (true) {
                    int pos = state.count;
                    int size = bits.size;
                    boolean continuing3;
                    if (pos + 7 <= size) {
                        boolean anySet = false;
                        for (int i = pos; i < pos + 3; i++) {
                            if (bits.get(i)) {
                                anySet = true;
                                break;
                            }
                        }
                        continuing3 = anySet || bits.get(pos + 3);
                    } else {
                        // With fewer than 7 bits left, at least 4 must remain to read the short
                        // final group.
                        continuing3 = pos + 4 <= size;
                    }
                    if (continuing3) {
                        int digitsPos = state.count;
                        int end = digitsPos + 7;
                        DecodedDigits digits;
                        // A short final group of 4 bits holds one digit plus one: 0101 (5) gives
                        // digit 4 and then 10, which ends the segment. A group of 0 gives 10 and
                        // 10.
                        if (end > bits.size) {
                            int fourBits = readBitsAt(digitsPos, 4);
                            if (fourBits == 0) {
                                digits = new DecodedDigits(bits.size, 10, 10);
                            } else {
                                digits = new DecodedDigits(bits.size, fourBits - 1, 10);
                            }
                        } else {
                            // A full group minus 8 is split by 11. Raw 100 gives 92, which is
                            // digits 8 and 4; raw 118 gives 110, which is 10 and 0.
                            int value = readBitsAt(digitsPos, 7) - 8;
                            digits = new DecodedDigits(end, value / 11, value % 11);
                        }
                        state.count = digits.position;
                        int firstDigit = digits.first;
                        int secondDigit = digits.second;
                        // A first digit of 10 finishes the segment. If the second digit is not 10
                        // as well, it is carried out as the leftover digit (118 carries 0).
                        if (firstDigit == 10) {
                            DecodedSegment segment = secondDigit == 10
                                    ? new DecodedSegment(state.count, text.toString())
                                    : new DecodedSegment(state.count, text.toString(), secondDigit);
                            outcome = new StateHolder(segment, true);
                        } else {
                            text.append(firstDigit);
                            // A real first digit followed by 10 appends the digit and finishes;
                            // two real digits append both and read on.
                            if (digits.second != 10) {
                                text.append(secondDigit);
                                continue;
                            }
                            outcome = new StateHolder(new DecodedSegment(state.count, text.toString()), true);
                        }
                    } else {
                        // Without numeric data, up to four clear bits latch to alphanumeric and
                        // skip 4 positions; otherwise the pass ends without moving.
                        int latchPos = state.count;
                        boolean toAlpha;
                        if (latchPos + 1 <= bits.size) {
                            toAlpha = true;
                            // Only bits inside the data are checked, so one or two clear bits at
                            // the very end still count as the latch.
                            for (int i = 0; i < 4 && latchPos + i < bits.size; i++) {
                                if (bits.get(latchPos + i)) {
                                    toAlpha = false;
                                    break;
                                }
                            }
                        } else {
                            toAlpha = false;
                        }
                        if (toAlpha) {
                            state.value = EncodingMode.ALPHA;
                            state.count += 4;
                        }
                        outcome = new StateHolder(null, false);
                    }
                    break;
                }
            }
            finished = outcome.complete;
            endPosition = state.count;
            // The outer loop repeats while the segment is unfinished and the last pass used bits.
            // A finished segment or a pass that used none ends it.
            if (startPos == endPosition) {
                moved = false;
            }
        } while ((moved || finished) && !finished);
        // Only a finishing numeric group leaves a digit over; it rides along in the result so
        // decodeSegments can carry it forward.
        DecodedSegment last = (DecodedSegment) outcome.value;
        if (last != null && last.hasRemaining) {
            return new DecodedSegment(endPosition, ((StringBuilder) this.second).toString(), last.remaining);
        }
        return new DecodedSegment(endPosition, ((StringBuilder) this.second).toString());
    }

    /**
     * Returns false when fewer than three bits remain, so a short tail never latches to numeric.
     */
    public boolean isThreeZeros(int offset) {
        int end = offset + 3;
        if (end > ((BitVector) this.third).size) {
            return false;
        }
        for (int i = offset; i < end; i++) {
            if (((BitVector) this.third).get(i)) {
                return false;
            }
        }
        return true;
    }

    // Checks whether the next bits read 00100 (bit two set, the others clear), as far as the data reaches.
    public boolean isFiveZeros(int offset) {
        // At least one bit must remain, or the check fails.
        if (offset + 1 > ((BitVector) this.third).size) {
            return false;
        }
        // Positions past the end are not checked, so a tail of two clear bits passes even though
        // its third bit, which must be set, is missing.
        for (int i = 0; i < 5 && i + offset < ((BitVector) this.third).size; i++) {
            if (i == 2) {
                if (!((BitVector) this.third).get(offset + 2)) {
                    return false;
                }
            } else if (((BitVector) this.third).get(offset + i)) {
                return false;
            }
        }
        return true;
    }
}
