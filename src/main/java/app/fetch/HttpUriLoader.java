/*
 * Accepts web Uris and turns each into a URL model for a wrapped loader, which builds the actual
 * load data.
 */
package app.fetch;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import load.Options;

import model.LoadData;
import model.ModelLoader;
import model.UrlModel;

public final class HttpUriLoader implements ModelLoader {
    public static final Set<String> ALLOWED_SCHEMES = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("http", "https")));

    public final ModelLoader delegate;

    public HttpUriLoader(ModelLoader concreteLoader) {
        this.delegate = concreteLoader;
    }

    /**
     * The match is case-sensitive, so a scheme such as "HTTP" is refused; a Uri without a scheme
     * gives null, which the set does not contain.
     */
    @Override
    public final boolean canHandle(Object model) {
        Uri uri = (Uri) model;
        return ALLOWED_SCHEMES.contains(uri.getScheme());
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        // Web Uris are passed on to the delegate as URL models.
        return delegate.buildLoadData(new UrlModel(uri.toString()), width, height, options);
    }

}
