/*
 * Base class for the fetch, decode, success and failure steps; it adds nothing to ImageStep.
 */
package imageload;

public abstract class ImageFetchStep implements ImageStep {

}
