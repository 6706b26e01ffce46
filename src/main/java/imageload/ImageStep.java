/*
 * One stage of an image request: a name label plus the work done on the request.
 */
package imageload;

import core.ImageRequest;

public interface ImageStep {
    String getName();

    void process(ImageRequest imageRequest);
}
