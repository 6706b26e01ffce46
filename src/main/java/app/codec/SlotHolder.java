/*
 * Packs many small helpers into one mutable object whose meaning depends on type, which a
 * constructor fixes along with data and extra. Depending on type, the object serves as a growable
 * long list, a size-bounded insertion-ordered key cache, a reference counter that runs a Runnable,
 * a bitmap compressor, a pooled-buffer stream copier, a modification-count guard, a list cursor, a
 * bit-masked int slot table, or a variable-length integer reader. Each method casts data to the
 * kind it expects, so calling a method that does not match the constructor used fails with
 * ClassCastException.
 */
package app.codec;

import android.graphics.Bitmap;
import android.view.View;

import app.cache.CacheKey;
import app.callback.Listener;
import app.collect.ModCountedCollection;
import app.extractor.PeekableInput;
import app.filter.Filter;
import app.format.ContentMode;
import app.glide.runtime.DeferredAction;
import app.load.LoadOptions;
import app.media.ParsableBuffer;
import app.pool.BytePool;
import app.resource.ByteResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Small holder whose {@code data} and {@code extra} fields mean different things depending on {@code type}.
 */
public class SlotHolder implements ResourceTransformation, Listener {
   public int type;
   public Object data;
   public int extra;

   /**
    * For type 4, extra is the number of longs appended. For any other type, it counts the set bits
    * of extra, so a mask of 0b1011 gives 3.
    */
   public final int count() {
      switch(this.type) {
      case 4:
         return this.extra;
      default:
         return Integer.bitCount(this.extra);
      }
   }

   /**
    * The set's iteration order is insertion order, so the first element is the oldest. At
    * capacity, the oldest key is evicted even when the incoming key is already present. Removing
    * and re-adding then moves the key to the newest position. With capacity 2 holding {A, B},
    * adding A leaves {B, A}, and adding C after that leaves {A, C}.
    */
   public final synchronized void addToCache(CacheKey key) {
      if (((LinkedHashSet)this.data).size() == this.extra) {
         LinkedHashSet cache = (LinkedHashSet)this.data;
         cache.remove(cache.iterator().next());
      }

      ((LinkedHashSet)this.data).remove(key);
      ((LinkedHashSet)this.data).add(key);
   }

   /**
    * The bound is extra, the logical size, rather than the backing array length. Slots past extra
    * may exist in the array but are rejected.
    */
   public final long getLong(int index) {
      if (index >= 0 && index < this.extra) {
         return ((long[])this.data)[index];
      } else {
         throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + this.extra);
      }
   }

   /**
    * Snapshots the collection's current count so that a later checkModCount can detect changes
    * made after this point.
    */
   public final void resetModCount() {
      this.extra = ((ModCountedCollection)this.data).getModCount();
   }

   /**
    * Pairs with release. Each call adds one holder.
    */
   public final synchronized void acquire() {
      ++this.extra;
   }

   /**
    * Bit 7 of the mask is set once setBit stores slot 7. Until then, the method returns 65535.
    */
   public final int getExtra() {
      return (this.extra & 128) != 0 ? ((int[])this.data)[7] : '\uffff';
   }

   // Stores the value and marks its slot in the bit mask.
   public final void setBit(int index, int value) {
      // Negative or too-large indexes are silently ignored and leave both the array and the mask
      // unchanged.
      if (index >= 0) {
         int[] values = (int[])this.data;
         if (index < values.length) {
            this.extra |= 1 << index;
            values[index] = value;
         }
      }

   }

   /**
    * A first byte of zero returns Long.MIN_VALUE and leaves extra unchanged. Otherwise, the count
    * of leading zero bits in the first byte is how many further bytes follow. That marker bit is
    * cleared, and the following bytes are appended big-endian. For example, 0x41 then 0x02 gives
    * length 1 and value (1 << 8) | 2 = 258, and extra grows by 2.
    */
   public final long readVarInt(PeekableInput input) throws IOException {
      input.peekFully(((ParsableBuffer)this.data).data, 0, 1, false);
      int value = ((ParsableBuffer)this.data).data[0] & 255;
      if (value == 0) {
         return -9223372036854775808L;
      } else {
         int mask = 128;

         int length;
         for(length = 0; (value & mask) == 0; ++length) {
            mask >>= 1;
         }

         value &= ~mask;
         input.peekFully(((ParsableBuffer)this.data).data, 1, length, false);

         for(int i = 0; i < length; ++i) {
            value <<= 8;
            value |= ((ParsableBuffer)this.data).data[i + 1] & 255;
         }

         this.extra = this.extra + length + 1;
         return (long)value;
      }
   }

   /**
    * When the array is full, its capacity doubles before the value is stored at index extra, which
    * then advances.
    */
   public final void append(long value) {
      if (this.extra == ((long[])this.data).length) {
         this.data = Arrays.copyOf((long[])this.data,this.extra * 2);
      }

      ((long[])this.data)[this.extra++] = value;
   }

   /**
    * Here extra is the cursor position within the list.
    */
   public boolean hasNext() {
      return this.extra < ((List)this.data).size();
   }

   @Override
   public final DeferredAction transform(DeferredAction resource, LoadOptions options) {
      Bitmap bitmap = (Bitmap)resource.get();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress((Bitmap.CompressFormat)this.data, this.extra, stream);
      resource.recycle();
      return new ByteResource(stream.toByteArray());
   }

   /**
    * The callback runs whenever the count drops to zero or below. Releases past zero therefore run
    * it again. A null Runnable is skipped.
    */
   public final synchronized void release() {
      --this.extra;
      if (this.extra <= 0) {
         Runnable onReleased =  (Runnable)this.data;
         if (onReleased != null) {
            onReleased.run();
         }
      }

   }

   @Override
   public final void accept(Object value) {
      ((View)this.data).setVisibility(((Boolean)value).booleanValue() ? View.VISIBLE : this.extra);
   }

   /**
    * Throws if the collection changed since the last snapshot taken by resetModCount or the
    * constructor.
    */
   public final void checkModCount() {
      if (this.extra != ((ModCountedCollection)this.data).getModCount()) {
         throw new ConcurrentModificationException();
      }
   }

   /**
    * extra is used both as the pooled chunk size and as the maximum read per call, 16384 by
    * default. The finally block returns the chunk to the pool even when a read or write throws.
    * The return value is the total number of bytes copied.
    */
   public final long copyStream(InputStream from, OutputStream to) throws IOException {
      byte[] chunk = (byte[])((BytePool)this.data).get(this.extra);

      long total;
      try {
         total = 0L;

         while(true) {
            int read = from.read(chunk, 0, this.extra);
            if (read == -1) {
               break;
            }

            to.write(chunk, 0, read);
            total += (long)read;
         }
      } finally {
         ((BytePool)this.data).release(chunk);
      }

      return total;
   }

   /**
    * For type 4, extra starts at 0 as the list size. Any other type builds a key cache whose
    * capacity is stored in extra.
    */
   public SlotHolder(int capacity, int type) {
      this.type = type;
      switch(this.type) {
      case 4:
         this.data = new long[capacity];
         break;
      default:
         this.data = new LinkedHashSet(capacity);
         this.extra = capacity;
      }
   }

   public SlotHolder(int extra, int type, Object data) {
      this.type = type;
      this.data = data;
      this.extra = extra;
   }

   public SlotHolder(int extra, Filter filter) {
      this.type = 5;
      this.extra = extra;
      this.data = new Filter[]{filter};
   }

   public SlotHolder(int extra, Filter filter, int flags) {
      this.type = 5;
      this.extra = extra;
      this.data = new Filter[]{filter};
   }

   public SlotHolder(int extra, Serializable data, int type) {
      this.type = type;
      this.extra = extra;
      this.data = data;
   }

   public SlotHolder(BytePool pool) {
      this(pool, 0);
   }

   public SlotHolder(BytePool pool, int flags) {
      this.type = 1;
      com.facebook.imagepipeline.nativecode.c_2.e(true);
      this.extra = 16384;
      this.data = pool;
   }

   public SlotHolder(Filter first, Filter second) {
      this.type = 5;
      this.extra = 62;
      this.data = new Filter[]{first, second};
   }

   public SlotHolder(Filter first, Filter second, int flags) {
      this.type = 5;
      this.extra = 62;
      this.data = new Filter[]{first, second};
   }

   public SlotHolder(ArrayList items) {
      this.type = 11;
      this.extra = 0;
      this.data = items;
   }

   /**
    * extra is set at once to the collection's current count, so checkModCount passes until the
    * collection changes.
    */
   public SlotHolder(ModCountedCollection collection) {
      this.type = 13;
      this.extra = -1;
      this.data = collection;
      this.resetModCount();
   }

   /**
    * Type 3 reads varints through an 8-byte buffer. Type 12 holds 10 int slots with a bit mask.
    * Any unlisted type becomes a JPEG compressor at quality 100.
    */
   public SlotHolder(int type) {
      switch(type) {
      case 3:
         this.type = 3;
         this.data = new ParsableBuffer(8);
         return;
      case 4:
         this.type = 4;
         this.data = new long[32];
         return;
      case 9:
         this.type = 9;
         this.extra = 0;
         return;
      case 6:
         this.type = 6;
         this.extra = 0;
         this.data = ContentMode.NUMERIC;
         return;
      case 12:
         this.type = 12;
         this.data = new int[10];
         return;
      default:
         this.type = 0;
         this.extra = 100;
         this.data = Bitmap.CompressFormat.JPEG;
      }
   }
}
