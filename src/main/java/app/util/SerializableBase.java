/*
 * An empty abstract base; extending it makes subclasses Serializable.
 */
package app.util;

import java.io.Serializable;

public abstract class SerializableBase implements Serializable {
}
