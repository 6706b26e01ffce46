/*
 * Converts one deferred resource into another, guided by the given load options.
 */
package app.codec;

import app.glide.runtime.DeferredAction;
import app.load.LoadOptions;

public interface ResourceTransformation {
   DeferredAction transform(DeferredAction resource, LoadOptions options);
}
