/*
 * Buffers characters from a Reader into a circular array while recording the line and column of
 * each character, so a tokenizer can read ahead, back up, and recover the text and end position of
 * the current token. readChar marks a token start and readNext extends it. When the buffer runs
 * dry, fillBuff wraps, grows, or bounds the refill window so that the characters from tokenBegin
 * onward are never overwritten. backup rewinds bufpos and counts the replayed characters in inBuf,
 * so replaying does not recount lines. getImage and getSuffix read the token text back across the
 * wrap point.
 */
package app.parse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public final class SimpleCharStream {
   public int mode;
   /**
    * Index of the most recently returned character. It wraps to 0 at bufsize and starts at -1.
    */
   public int bufpos;
   /**
    * Start of the current token. -1 means no token is in progress, which lets fillBuff reuse the
    * whole buffer.
    */
   public int tokenBegin;
   /**
    * Number of characters stepped back by backup that readNext must replay before reading new
    * input.
    */
   public int inBuf;
   /**
    * Upper limit of the current refill window. It is either bufsize or tokenBegin when refilling
    * wraps behind the token.
    */
   public int available;
   /**
    * One past the last character read from the Reader into the buffer.
    */
   public int maxNextCharInd;
   public int line;
   public int column;
   public int bufsize;
   public final int tabSize;
   public final Reader reader;
   public char[] buffer;
   /**
    * Per-slot column of the character at the same buffer index. It is written by updateLineColumn.
    */
   public int[] bufcolumn;
   public int[] bufline;
   /**
    * Together with prevCharIsCR, defers the line increment to the next character, so a line break
    * counts when the following character arrives.
    */
   public boolean prevCharIsLF;
   public boolean prevCharIsCR;

   public SimpleCharStream(StringReader reader, int mode) {
      this.mode = mode;
      // Both modes start from the same initial state.
      if (mode != 1) {
         this.bufpos = -1;
         this.prevCharIsCR = false;
         this.prevCharIsLF = false;
         this.maxNextCharInd = 0;
         this.inBuf = 0;
         this.tabSize = 8;
         this.reader = reader;
         this.line = 1;
         this.column = 0;
         this.bufsize = 4096;
         this.available = 4096;
         this.buffer = new char[4096];
         this.bufline = new int[4096];
         this.bufcolumn = new int[4096];
      } else {
         this.bufpos = -1;
         this.prevCharIsCR = false;
         this.prevCharIsLF = false;
         this.maxNextCharInd = 0;
         this.inBuf = 0;
         this.tabSize = 8;
         this.reader = reader;
         this.line = 1;
         this.column = 0;
         this.bufsize = 4096;
         this.available = 4096;
         this.buffer = new char[4096];
         this.bufline = new int[4096];
         this.bufcolumn = new int[4096];
      }
   }

   /**
    * Any mode other than 1 becomes 0.
    */
   public SimpleCharStream(StringReader reader, int mode, int flags) {
      this(reader, mode != 1 ? 0 : 1);
   }

   /**
    * Returns the column recorded when the current character was first read, so replayed characters
    * keep their original position.
    */
   public final int getEndColumn() {
      switch (this.mode) {
         case 0:
            return this.bufcolumn[this.bufpos];
         default:
            return this.bufcolumn[this.bufpos];
      }
   }

   public final int getEndLine() {
      switch (this.mode) {
         case 0:
            return this.bufline[this.bufpos];
         default:
            return this.bufline[this.bufpos];
      }
   }

   /**
    * Replayed characters come straight from the buffer without touching line counts, because their
    * positions were stored on the first read. New characters trigger a refill when bufpos reaches
    * maxNextCharInd, and their positions are recorded afterwards.
    */
   public final char readNext() throws IOException {
      char c;
      switch (this.mode) {
         case 0:
            if (this.inBuf > 0) {
               --this.inBuf;
               if (++this.bufpos == this.bufsize) {
                  this.bufpos = 0;
               }

               c = this.buffer[this.bufpos];
            } else {
               if (++this.bufpos >= this.maxNextCharInd) {
                  this.fillBuff();
               }

               c = this.buffer[this.bufpos];
               this.updateLineColumn(c);
            }

            return c;
         default:
            if (this.inBuf > 0) {
               --this.inBuf;
               if (++this.bufpos == this.bufsize) {
                  this.bufpos = 0;
               }

               c = this.buffer[this.bufpos];
            } else {
               if (++this.bufpos >= this.maxNextCharInd) {
                  this.fillBuff();
               }

               c = this.buffer[this.bufpos];
               this.updateLineColumn(c);
            }

            return c;
      }
   }

   public final String getImage() {
      switch (this.mode) {
         case 0:
            // When bufpos has wrapped behind tokenBegin, the text is the tail from tokenBegin to
            // the end plus the head up to bufpos. With bufsize 4096, tokenBegin 4094 and bufpos 1,
            // that is 2 + 2 = 4 characters.
            return this.bufpos >= this.tokenBegin ? new String(this.buffer, this.tokenBegin, this.bufpos - this.tokenBegin + 1) : new String(this.buffer, this.tokenBegin, this.bufsize - this.tokenBegin).concat(new String(this.buffer, 0, this.bufpos + 1));
         default:
            return this.bufpos >= this.tokenBegin ? new String(this.buffer, this.tokenBegin, this.bufpos - this.tokenBegin + 1) : new String(this.buffer, this.tokenBegin, this.bufsize - this.tokenBegin).concat(new String(this.buffer, 0, this.bufpos + 1));
      }
   }

   /**
    * A negative bufpos wraps by adding bufsize, so backing up 3 from bufpos 1 lands on 4094 in a
    * 4096 buffer.
    */
   public final void backup(int amount) {
      switch (this.mode) {
         case 0:
            this.inBuf += amount;
            this.bufpos -= amount;
            if (this.bufpos < 0) {
               this.bufpos += this.bufsize;
            }

            return;
         default:
            this.inBuf += amount;
            this.bufpos -= amount;
            if (this.bufpos < 0) {
               this.bufpos += this.bufsize;
            }

            return;
      }
   }

   /**
    * Grows every array by 2048 and moves the token to index 0. With wrapAround, the tail from
    * tokenBegin and the head before bufpos are joined. With bufsize 4096, tokenBegin 4000 and
    * bufpos 50, the new bufpos and maxNextCharInd are 96 + 50 = 146. Any failure is rethrown as an
    * Error carrying only the message.
    */
   public final void expandBuff(boolean wrapAround) {
      char[] newBuffer = new char[this.bufsize + 2048];
      int[] newBufline = new int[this.bufsize + 2048];
      int[] newBufcolumn = new int[this.bufsize + 2048];

      try {
         if (wrapAround) {
            System.arraycopy(this.buffer, this.tokenBegin, newBuffer, 0, this.bufsize - this.tokenBegin);
            System.arraycopy(this.buffer, 0, newBuffer, this.bufsize - this.tokenBegin, this.bufpos);
            this.buffer = newBuffer;
            System.arraycopy(this.bufline, this.tokenBegin, newBufline, 0, this.bufsize - this.tokenBegin);
            System.arraycopy(this.bufline, 0, newBufline, this.bufsize - this.tokenBegin, this.bufpos);
            this.bufline = newBufline;
            System.arraycopy(this.bufcolumn, this.tokenBegin, newBufcolumn, 0, this.bufsize - this.tokenBegin);
            System.arraycopy(this.bufcolumn, 0, newBufcolumn, this.bufsize - this.tokenBegin, this.bufpos);
            this.bufcolumn = newBufcolumn;
            this.maxNextCharInd = this.bufpos = this.bufsize - this.tokenBegin + this.bufpos;
         } else {
            System.arraycopy(this.buffer, this.tokenBegin, newBuffer, 0, this.bufsize - this.tokenBegin);
            this.buffer = newBuffer;
            System.arraycopy(this.bufline, this.tokenBegin, newBufline, 0, this.bufsize - this.tokenBegin);
            this.bufline = newBufline;
            System.arraycopy(this.bufcolumn, this.tokenBegin, newBufcolumn, 0, this.bufsize - this.tokenBegin);
            this.bufcolumn = newBufcolumn;
            // Without wrapping, the token moves to the start, so every position shifts down by
            // tokenBegin.
            this.maxNextCharInd = this.bufpos -= this.tokenBegin;
         }
      } catch (Throwable t) {
         throw new Error(t.getMessage());
      }

      // The refill window becomes the whole enlarged buffer.
      this.available = this.bufsize += 2048;
      this.tokenBegin = 0;
   }

   /**
    * Returns the last length characters ending at bufpos, stitching across the wrap point when
    * needed.
    */
   public final char[] getSuffix(int length) {
      switch (this.mode) {
         case 0: {
            char[] suffix = new char[length];
            if (this.bufpos + 1 >= length) {
               System.arraycopy(this.buffer, this.bufpos - length + 1, suffix, 0, length);
            } else {
               // With bufpos 2 and length 5, headLength is 2, so buffer[4094..4095] comes first
               // and buffer[0..2] follows.
               int headLength = length - this.bufpos - 1;
               System.arraycopy(this.buffer, this.bufsize - headLength, suffix, 0, headLength);
               System.arraycopy(this.buffer, 0, suffix, length - this.bufpos - 1, this.bufpos + 1);
            }

            return suffix;
         }
         default: {
            char[] suffix = new char[length];
            if (this.bufpos + 1 >= length) {
               System.arraycopy(this.buffer, this.bufpos - length + 1, suffix, 0, length);
            } else {
               int headLength = length - this.bufpos - 1;
               System.arraycopy(this.buffer, this.bufsize - headLength, suffix, 0, headLength);
               System.arraycopy(this.buffer, 0, suffix, length - this.bufpos - 1, this.bufpos + 1);
            }

            return suffix;
         }
      }
   }

   public final void updateLineColumn(char c) {
      switch (this.mode) {
         case 0:
            // The column advances first. A pending line feed, or a carriage return followed by
            // anything except a line feed, then resets to column 1 on the next line. A carriage
            // return followed by a line feed defers to the line feed, so the pair counts as one
            // break.
            ++this.column;
            if (this.prevCharIsLF) {
               this.prevCharIsLF = false;
               this.column = 1;
               ++this.line;
            } else if (this.prevCharIsCR) {
               this.prevCharIsCR = false;
               if (c == '\n') {
                  this.prevCharIsLF = true;
               } else {
                  this.column = 1;
                  ++this.line;
               }
            }

            switch (c) {
               case '\t':
                  --this.column;
                  // Moves to the next multiple of tabSize. From column 0, a tab ends at column 8.
                  // From column 3, ++ gives 4, -- gives 3, and 3 + (8 - 3) gives 8.
                  this.column += this.tabSize - this.column % this.tabSize;
                  break;
               case '\n':
                  this.prevCharIsLF = true;
                  break;
               case '\r':
                  this.prevCharIsCR = true;
                  break;
               default:
                  break;
            }
            break;
         default:
            ++this.column;
            if (this.prevCharIsLF) {
               this.prevCharIsLF = false;
               this.column = 1;
               ++this.line;
            } else if (this.prevCharIsCR) {
               this.prevCharIsCR = false;
               if (c == '\n') {
                  this.prevCharIsLF = true;
               } else {
                  this.column = 1;
                  ++this.line;
               }
            }

            switch (c) {
               case '\t':
                  --this.column;
                  this.column += this.tabSize - this.column % this.tabSize;
                  break;
               case '\n':
                  this.prevCharIsLF = true;
                  break;
               case '\r':
                  this.prevCharIsCR = true;
                  break;
               default:
                  break;
            }
            break;
      }

      // Stored under bufpos so that end-position getters and replays after backup read back the
      // same values.
      this.bufline[this.bufpos] = this.line;
      this.bufcolumn[this.bufpos] = this.column;
   }

   public final void fillBuff() throws IOException {
      Reader in = this.reader;
      switch (this.mode) {
         case 0:
            // Refill decisions apply only once the current window is full. At the physical end,
            // the buffer wraps to 0 when the token starts past 2048 or no token is active, and
            // grows otherwise. Before the end, the window extends to bufsize when the token lies
            // behind it. A gap of less than 2048 up to the token grows with wrapping. Otherwise,
            // the window stops at tokenBegin.
            if (this.maxNextCharInd == this.available) {
               if (this.available == this.bufsize) {
                  if (this.tokenBegin > 2048) {
                     this.maxNextCharInd = 0;
                     this.bufpos = 0;
                     this.available = this.tokenBegin;
                  } else if (this.tokenBegin < 0) {
                     this.maxNextCharInd = 0;
                     this.bufpos = 0;
                  } else {
                     this.expandBuff(false);
                  }
               } else if (this.available > this.tokenBegin) {
                  this.available = this.bufsize;
               } else if (this.tokenBegin - this.available < 2048) {
                  this.expandBuff(true);
               } else {
                  this.available = this.tokenBegin;
               }
            }
            break;
         default:
            if (this.maxNextCharInd == this.available) {
               if (this.available == this.bufsize) {
                  if (this.tokenBegin > 2048) {
                     this.maxNextCharInd = 0;
                     this.bufpos = 0;
                     this.available = this.tokenBegin;
                  } else if (this.tokenBegin < 0) {
                     this.maxNextCharInd = 0;
                     this.bufpos = 0;
                  } else {
                     this.expandBuff(false);
                  }
               } else if (this.available > this.tokenBegin) {
                  this.available = this.bufsize;
               } else if (this.tokenBegin - this.available < 2048) {
                  this.expandBuff(true);
               } else {
                  this.available = this.tokenBegin;
               }
            }
            break;
      }

      try {
         // Reads only into the free window, so characters from tokenBegin onward survive.
         int read = in.read(this.buffer, this.maxNextCharInd, this.available - this.maxNextCharInd);
         // At end of input, the reader is closed and the end is reported as an IOException.
         if (read == -1) {
            in.close();
            throw new IOException();
         }

         this.maxNextCharInd += read;
      } catch (IOException e) {
         // Undoes the advance made in readNext. backup(0) only rewraps a bufpos that went
         // negative. If no token was active, the token start is pinned at the current position
         // before the exception propagates.
         --this.bufpos;
         this.backup(0);
         if (this.tokenBegin == -1) {
            this.tokenBegin = this.bufpos;
         }

         throw e;
      }
   }

   public final char readChar() throws IOException {
      char c;
      switch (this.mode) {
         case 0:
            // Clearing tokenBegin before reading lets fillBuff recycle the whole buffer. The new
            // character's position then becomes the token start.
            this.tokenBegin = -1;
            c = this.readNext();
            this.tokenBegin = this.bufpos;
            return c;
         default:
            this.tokenBegin = -1;
            c = this.readNext();
            this.tokenBegin = this.bufpos;
            return c;
      }
   }
}
