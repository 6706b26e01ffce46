/*
 * Keeps an ordered list of registry entries and answers lookups by scanning it in insertion order,
 * so the first matching entry wins. Lookups are synchronized on the registry. Transcoding between
 * types where the target is already a supertype of the source short-circuits to an identity
 * transcoder before any entry is consulted.
 */
package app.codec;

import app.load.DataEncoder;
import app.registry.EncoderEntry;
import app.text.TextEntry;
import app.transcode.IdentityTranscoder;

import java.util.ArrayList;
import java.util.Iterator;

public final class TranscoderRegistry {
   public final ArrayList entries;

   /**
    * Matches the first entry whose data class is the requested type or one of its supertypes.
    * Returns null when no entry matches.
    */
   public final synchronized DataEncoder findEncoder(Class type) {
      int size = this.entries.size();

      for(int i = 0; i < size; ++i) {
         EncoderEntry entry = (EncoderEntry)this.entries.get(i);
         if (entry.dataClass.isAssignableFrom(type)) {
            return entry.encoder;
         }
      }

      return null;
   }

   /**
    * An entry matches when its source class accepts from and its target class can be used as to.
    * When nothing matches, the method throws rather than returning null.
    */
   public final synchronized ResourceTransformation getTranscoder(Class from, Class to) {
      if (to.isAssignableFrom(from)) {
         return IdentityTranscoder.INSTANCE;
      } else {
         Iterator iterator = this.entries.iterator();

         TranscoderEntry entry;
         do {
            do {
               if (!iterator.hasNext()) {
                  throw new IllegalArgumentException("No transcoder registered to transcode from " + from + " to " + to);
               }

               entry = (TranscoderEntry)iterator.next();
            } while(!entry.fromClass.isAssignableFrom(from));
         } while(!to.isAssignableFrom(entry.toClass));

         return entry.transcoder;
      }
   }

   /**
    * The list receives one copy of to for each matching entry, so several matches produce repeats.
    * It is empty when nothing matches.
    */
   public final synchronized ArrayList getTranscodeClasses(Class from, Class to) {
      ArrayList classes = new ArrayList();
      if (to.isAssignableFrom(from)) {
         classes.add(to);
         return classes;
      } else {
         Iterator iterator = this.entries.iterator();

         while(iterator.hasNext()) {
            TranscoderEntry entry = (TranscoderEntry)iterator.next();
            if (entry.fromClass.isAssignableFrom(from) && to.isAssignableFrom(entry.toClass)) {
               classes.add(to);
            }
         }

         return classes;
      }
   }

   /**
    * Each name is wrapped in its own entry and appended in argument order.
    */
   public final void addEntries(String... names) {
      for(String name : names) {
         TextEntry entry = new TextEntry(name);
         this.entries.add(entry);
      }
   }

   public TranscoderRegistry(int type) {
      this.entries = new ArrayList<>();
   }
}
