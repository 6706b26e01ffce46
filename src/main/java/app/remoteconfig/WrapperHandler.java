/*
 * Instances act as many different callbacks, and kind picks which branch runs in the shared
 * methods accept, applyBoolean, applyInteger and onAdLoaded. Every method casts target to the type
 * its branch expects, so a handler built for one role throws ClassCastException if it is used in
 * another. The Bundle helpers form a chain: getLocalizedString reads through getStringParam and
 * getJsonArrayParam, and both fall back from "gcm.n." keys to "gcm.notification." keys.
 * correctErrors corrects a codeword in place over the GaloisField held in target.
 */
package app.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;

import app.adcache.AdCache;
import app.ads.AdLoadListener;
import app.ads.AdRequest;
import app.banner.BannerAd;
import app.common.GenericValue;
import app.components.Component;
import app.core.IntentCallable;
import app.core.NetworkResponse;
import app.delivery.DeliveryCallback;
import app.dispatch.IntentHandler;
import app.environment.Environment;
import app.fetch.FetchHandler;
import app.functions.Action;
import app.functions.Combiner;
import app.functions.Listener;
import app.functions.PairConsumer;
import app.interstitial.InterstitialAd;
import app.nativead.NativeAd;
import app.network.HandlerExecutor;
import app.network.NetworkError;
import app.network.NetworkRequest;
import app.options.ImageSizeOption;
import app.parsing.SettingsV3Parser;
import app.placeholder.Placeholder;
import app.reactive.Element;
import app.reactive.Notifications;
import app.reactive.Observer;
import app.reedsolomon.DecodingException;
import app.reedsolomon.GaloisField;
import app.responses.ResponseListener;
import app.responses.ResponsePayload;
import app.settings.Settings;
import app.state.BooleanState;
import app.tasks.DeferredTask;
import app.tasks.TaskRunnable;
import app.util.UrlBuilder;

import com.google.android.gms.internal.firebase_remote_config.zzaa;
import com.google.android.gms.internal.firebase_remote_config.zzac;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.InADGListener$ListenerCallback;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One class serving many callback roles; kind selects the behaviour and target holds its state.
public final class WrapperHandler implements Continuation, OnCompleteListener, IntentHandler, zzac, Listener, InADGListener$ListenerCallback, AdLoadListener, Action, Combiner, ResponseListener {

    /**
     * The constructors set these kinds: 5 copied Bundle, 15 application holder, 16 component, 17
     * shared preferences, 24 boolean state and 26 handler executor. The switches also read kinds 9
     * to 13, 18 and 19.
     */
    public final int kind;
    /**
     * Not final, and the int constructor leaves it null for kind 27.
     */
    public Object target;

    public WrapperHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public static boolean hasNotificationFlag(Bundle extras) {
        // Either key form counts. A missing key gives null, and "1".equals(null) is false.
        return "1".equals(extras.getString("gcm.n.e"))
                || "1".equals(extras.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    public static String stripGcmPrefix(String key) {
        // The 6 is the length of "gcm.n.", so "gcm.n.title" becomes "title"; other keys come back
        // unchanged.
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    @Override
    public final Object combine(Object firstValue, Object nextValue) {
        // Hands the accumulator and the element to the target PairConsumer and returns the
        // accumulator itself, so one container carries through successive combine calls.
        Element element = (Element) nextValue;
        ((PairConsumer) target).accept(firstValue, element);
        return firstValue;
    }

    @Override
    public final void accept(Object value) {
        // Kinds 9 and 11 take booleans and 10 and 12 take integers. Any kind other than 9 to 13
        // treats the value as a Throwable and forwards it to the target Listener wrapped by
        // Notifications.error.
        switch (kind) {
            case 9:
                applyBoolean((Boolean) value);
                break;
            case 10:
                applyInteger((Integer) value);
                break;
            case 11:
                applyBoolean((Boolean) value);
                break;
            case 12:
                applyInteger((Integer) value);
                break;
            case 13:
                final CharSequence text = (CharSequence) value;
                final TextSwitcher textSwitcher = (TextSwitcher) target;
                textSwitcher.setText(text);
                break;
            default:
                Throwable t = (Throwable) value;
                ((Listener) target).accept(Notifications.error(t));
        }
    }

    public final void applyBoolean(Boolean value) {
        // Kind 9 enables or disables a View; every other kind sets a CheckedTextView's checked
        // state. A null value fails on unboxing.
        switch (kind) {
            case 9:
                ((View) target).setEnabled(value);
                return;
            default:
                ((CheckedTextView) target).setChecked(value);
                return;
        }
    }

    @Override
    public final void onResponse(ResponsePayload payload) {
    }

    public final void applyInteger(Integer value) {
        // Kind 10 selects an AdapterView position. Other kinds check the RadioGroup id, and -1
        // clears the check instead, so 3 checks id 3.
        switch (kind) {
            case 10:
                ((AdapterView) target).setSelection(value);
                return;
            default:
                if (value.intValue() == -1) {
                    ((RadioGroup) target).clearCheck();
                } else {
                    ((RadioGroup) target).check(value);
                }
                return;
        }
    }

    @Override
    public final void onError(NetworkError error) {
    }

    /**
     * twoS is the number of check symbols, and received lists coefficients highest degree first.
     * Errors are fixed in place, a clean codeword is left untouched, and an uncorrectable one
     * throws DecodingException.
     */
    public final void correctErrors(int twoS, int[] received) throws DecodingException {
        int[] coefficients = received;
        GaloisField owner = (GaloisField) target;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        // Drop leading zero coefficients
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int remaining = length - firstNonZero;
                coefficients = new int[remaining];
                System.arraycopy(received, firstNonZero, coefficients, 0, remaining);
            }
        }
        // Syndromes
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        // Syndrome i evaluates the polynomial at expTable[generatorBase + i]. It is stored in
        // reverse, so the syndrome polynomial is also highest degree first.
        for (int i = 0; i < twoS; i++) {
            GaloisField field = (GaloisField) target;
            int position = field.generatorBase + i;
            int eval = field.expTable[position];
            int coefficient;
            // At 0 only the constant term (the last entry) survives. At 1 every power is 1 and
            // addition is XOR, so the sum is the XOR of all coefficients. Other points use
            // Horner's rule.
            if (eval == 0) {
                coefficient = coefficients[coefficients.length - 1 - 0];
            } else if (eval == 1) {
                coefficient = 0;
                for (int j = 0; j < coefficients.length; j++) {
                    int value = coefficients[j];
                    GaloisField defaultField = GaloisField.DEFAULT;
                    coefficient ^= value;
                }
            } else {
                coefficient = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    coefficient = owner.multiply(eval, coefficient) ^ coefficients[j];
                }
            }
            syndromeCoefficients[twoS - 1 - i] = coefficient;
            if (coefficient != 0) {
                noError = false;
            }
        }
        // All-zero syndromes mean the codeword is consistent, so nothing needs correcting.
        if (noError) {
            return;
        }
        GenericValue syndrome = new GenericValue((GaloisField) target, syndromeCoefficients);
        GaloisField monomialField = (GaloisField) target;
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // A 1 at index 0 followed by twoS zeros encodes x^twoS. The swap below makes rLast the
        // polynomial of higher degree before division starts.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        GenericValue r = new GenericValue(monomialField, monomialCoefficients);
        GenericValue rLast = syndrome;
        if (r.degree() >= rLast.degree()) {
            GenericValue swap = r;
            r = rLast;
            rLast = swap;
        }
        // Extended Euclidean algorithm
        GaloisField base = (GaloisField) target;
        GenericValue tLast = base.zero;
        GenericValue t = base.one;
        GenericValue next;
        // The extended Euclidean loop runs until the remainder's degree drops below twoS/2; with
        // twoS = 10 it stops at degree 4 or less. t accumulates the error locator.
        for (; r.degree() >= twoS / 2; r = next) {
            // A zero divisor cannot be divided by, so decoding fails.
            if (r.isZero()) {
                throw new DecodingException("r_{i-1} was zero");
            }
            GenericValue q = ((GaloisField) target).zero;
            int leading = r.coefficientAt(r.degree());
            int dltInverse = ((GaloisField) target).inverse(leading);
            GenericValue shifted;
            // Long division: each pass subtracts r times scale·x^degreeDiff, which cancels rLast's
            // leading term, and adds that monomial to the quotient q.
            for (; rLast.degree() >= r.degree() && !rLast.isZero(); rLast = rLast.addOrSubtract(shifted)) {
                int degreeDiff = rLast.degree() - r.degree();
                int scale = ((GaloisField) target).multiply(rLast.coefficientAt(rLast.degree()), dltInverse);
                GaloisField field = (GaloisField) target;
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                GenericValue monomial;
                if (scale == 0) {
                    monomial = field.zero;
                } else {
                    // Only index 0 is set in a highest-first array of length degreeDiff+1, which
                    // encodes scale·x^degreeDiff.
                    int[] monomialValues = new int[degreeDiff + 1];
                    monomialValues[0] = scale;
                    monomial = new GenericValue(field, monomialValues);
                }
                q = q.addOrSubtract(monomial);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    shifted = ((GaloisField) r.value).zero;
                } else {
                    int size = ((int[]) r.data).length;
                    // Leaving degreeDiff zeros at the low end multiplies the scaled r by
                    // x^degreeDiff.
                    int[] shiftedValues = new int[degreeDiff + size];
                    for (int k = 0; k < size; k++) {
                        shiftedValues[k] = ((GaloisField) r.value).multiply(((int[]) r.data)[k], scale);
                    }
                    shifted = new GenericValue((GaloisField) r.value, shiftedValues);
                }
            }
            if (!((GaloisField) q.value).equals((GaloisField) t.value)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            GenericValue product;
            // Multiplies q by t by convolution, where XOR acts as addition. Lengths 2 and 3 give a
            // product of length 4; a zero factor gives the field's zero.
            if (!q.isZero() && !t.isZero()) {
                int[] qCoefficients = (int[]) q.data;
                int qLength = qCoefficients.length;
                int[] tCoefficients = (int[]) t.data;
                int tLength = tCoefficients.length;
                int[] productCoefficients = new int[qLength + tLength - 1];
                for (int k = 0; k < qLength; k++) {
                    int qCoefficient = qCoefficients[k];
                    for (int m = 0; m < tLength; m++) {
                        productCoefficients[k + m] ^= ((GaloisField) q.value).multiply(qCoefficient, tCoefficients[m]);
                    }
                }
                product = new GenericValue((GaloisField) q.value, productCoefficients);
            } else {
                product = ((GaloisField) q.value).zero;
            }
            // Forms the next t as q·t combined with the previous t; subtraction and addition
            // coincide in this field.
            GenericValue newT = product.addOrSubtract(tLast);
            // Each remainder must end with a lower degree than the divisor, otherwise the loop
            // would not progress.
            if (rLast.degree() >= r.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            // Shifts both pairs forward: the new remainder becomes r for the next round and the
            // old r becomes rLast.
            tLast = t;
            t = newT;
            next = rLast;
            rLast = r;
        }
        int sigmaTildeAtZero = t.coefficientAt(0);
        // A zero constant term has no inverse, so the locator cannot be normalised.
        if (sigmaTildeAtZero == 0) {
            throw new DecodingException("sigmaTilde(0) was zero");
        }
        int inverse = ((GaloisField) target).inverse(sigmaTildeAtZero);
        // Scaling t and r by the same inverse gives sigma with constant term 1 and a matching
        // evaluator omega.
        GenericValue sigma = t.multiplyBy(inverse);
        GenericValue omega = r.multiplyBy(inverse);

        // Error locations: roots of sigma
        int numErrors = sigma.degree();
        int[] errorLocations;
        if (numErrors == 1) {
            // With sigma = 1 + X·x, the only root is X's inverse, so X, its degree-1 coefficient,
            // is the location directly.
            errorLocations = new int[]{sigma.coefficientAt(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Tries every nonzero field element as a root; each root's inverse is an error
            // location. The search stops early once numErrors roots are found.
            for (int k = 1; k < ((GaloisField) target).size && found < numErrors; k++) {
                if (sigma.evaluateAt(k) == 0) {
                    errorLocations[found] = ((GaloisField) target).inverse(k);
                    found++;
                }
            }
            // Fewer roots than the degree means the errors exceed what can be corrected.
            if (found != numErrors) {
                throw new DecodingException("Error locator degree does not match number of roots");
            }
        }

        // Error magnitudes (Forney algorithm)
        int count = errorLocations.length;
        int[] errorMagnitudes = new int[count];
        // Each magnitude is omega at Xk's inverse divided by the product over the other locations
        // of (1 + Xm·Xk⁻¹).
        for (int k = 0; k < count; k++) {
            int xiInverse = ((GaloisField) target).inverse(errorLocations[k]);
            int denominator = 1;
            for (int m = 0; m < count; m++) {
                if (k != m) {
                    int term = ((GaloisField) target).multiply(errorLocations[m], xiInverse);
                    // Adding 1 in this field flips the low bit, so term 6 becomes 7 and 7 becomes
                    // 6.
                    int termPlus1 = (term & 1) == 0 ? term | 1 : term & ~1;
                    denominator = ((GaloisField) target).multiply(denominator, termPlus1);
                }
            }
            int magnitude = errorMagnitudes[k] = ((GaloisField) target).multiply(omega.evaluateAt(xiInverse),
                    ((GaloisField) target).inverse(denominator));
            GaloisField field = (GaloisField) target;
            // A nonzero generator base needs one more factor of Xk's inverse.
            if (field.generatorBase != 0) {
                errorMagnitudes[k] = field.multiply(magnitude, xiInverse);
            }
        }

        for (int k = 0; k < errorLocations.length; k++) {
            // The log of a location counts positions from the end, so for length 10 a log of 3
            // gives index 6. A negative index means the location lies outside the codeword.
            int last = received.length - 1;
            GaloisField field = (GaloisField) target;
            int location = errorLocations[k];
            // Zero has no logarithm.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            int position = last - field.logTable[location];
            if (position < 0) {
                throw new DecodingException("Bad error location");
            }
            // XOR applies the magnitude, correcting that symbol in the caller's array.
            received[position] ^= errorMagnitudes[k];
        }
    }

    public final Settings parseSettings(JSONObject json) throws JSONException {
        // getInt throws JSONException when settings_version is missing. Version 3 uses
        // SettingsV3Parser and every other version uses ImageSizeOption.
        int settingsVersion = json.getInt("settings_version");
        if (settingsVersion == 3) {
            return new SettingsV3Parser(25).parse((Environment) target, json);
        }
        return new ImageSizeOption(25).parse((Environment) target, json);
    }

    public final void postError(NetworkRequest request, NetworkError error) {
        // Marks the request, then delivers through a DeferredTask on the target Executor, so
        // delivery runs on that executor rather than the caller's thread.
        request.addMarker("post-error");
        NetworkResponse response = new NetworkResponse(error);
        ((Executor) target).execute(new DeferredTask(this, request, response, null, 5));
    }

    public final void postResponse(NetworkRequest request, NetworkResponse response, DeliveryCallback callback) {
        // The request is flagged delivered before the task is queued, not after it runs.
        request.delivered = true;
        request.addMarker("post-response");
        ((Executor) target).execute(new DeferredTask(this, request, response, callback, 5));
    }

    @Override
    public final void invoke() {
        // Logs and then restarts the target ADG.
        LogUtils.i("Retrying on failed mediation.");
        ((ADG) target).start();
    }

    /**
     * Returns the literal value of key if it is set. Otherwise it resolves key+"_loc_key" as a
     * string resource in packageName and formats it with key+"_loc_args" if that parses. It
     * returns null when there is no locale key, no resource or too few arguments.
     */
    public final String getLocalizedString(String packageName, Resources resources, String key) {
        String localeKey;
        int resId;
        String defaultVal = getStringParam(key);
        if (!TextUtils.isEmpty(defaultVal)) {
            return defaultVal;
        }
        localeKey = getStringParam(key.concat("_loc_key"));
        if (TextUtils.isEmpty(localeKey)) {
            return null;
        }
        resId = resources.getIdentifier(localeKey, "string", packageName);
        // getIdentifier returns 0 when no such string resource exists, so the method logs and
        // gives up.
        if (resId == 0) {
            String strippedKey = stripGcmPrefix(key.concat("_loc_key"));
            int capacity = androidx.sqlite.db.a_2.g(strippedKey, 49) + key.length();
            Log.w(
                    "NotificationParams",
                    new StringBuilder(capacity).append(strippedKey).append(" resource not found: ").append(key)
                            .append(" Default value will be used.").toString());
            return null;
        }
        JSONArray array = getJsonArrayParam(key.concat("_loc_args"));
        String[] formatArgs;
        if (array == null) {
            formatArgs = null;
        } else {
            int count = array.length();
            // Each JSON element becomes a format argument through optString, in array order.
            formatArgs = new String[count];
            for (int i = 0; i < count; i++) {
                formatArgs[i] = array.optString(i);
            }
        }
        if (formatArgs == null) {
            // Without arguments the resource is read unformatted.
            localeKey = resources.getString(resId);
        } else {
            try {
                localeKey = resources.getString(resId, formatArgs);
            } catch (MissingFormatArgumentException e) {
                String strippedKey = stripGcmPrefix(key);
                String argsText = Arrays.toString(formatArgs);
                Log.w(
                        "NotificationParams",
                        androidx.sqlite.db.a_2.t(
                                androidx.sqlite.db.a_2.g(argsText, androidx.sqlite.db.a_2.g(strippedKey, 58)),
                                "Missing format argument for ",
                                strippedKey,
                                ": ",
                                argsText).append(" Default value will be used.").toString(),
                        e);
                localeKey = null;
            }
        }
        return localeKey;
    }

    public final String getStringParam(String key) {
        Bundle extras = (Bundle) target;
        // Falls back from "gcm.n.x" to "gcm.notification.x" only when the short key is absent and
        // the long one exists; otherwise the original key is read, which may return null.
        if (!extras.containsKey(key) && key.startsWith("gcm.n.")) {
            String altKey;
            if (!key.startsWith("gcm.n.")) {
                altKey = key;
            } else {
                altKey = key.replace("gcm.n.", "gcm.notification.");
            }
            if (((Bundle) target).containsKey(altKey)) {
                key = altKey;
            }
        }
        return extras.getString(key);
    }

    public final boolean getBooleanParam(String key) {
        String param = getStringParam(key);
        // Accepts "1" or "true" in any case; a missing value gives false.
        return "1".equals(param) || Boolean.parseBoolean(param);
    }

    public final Integer getIntegerParam(String key) {
        String intString = getStringParam(key);
        // A missing or empty value gives null, and so does an unparsable one such as "12a", which
        // is logged instead of thrown.
        if (TextUtils.isEmpty(intString)) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(intString));
        } catch (NumberFormatException e) {
            String strippedKey = stripGcmPrefix(key);
            UrlBuilder.warn(
                    androidx.sqlite.db.a_2.t(
                            androidx.sqlite.db.a_2.g(intString, androidx.sqlite.db.a_2.g(strippedKey, 38)),
                            "Couldn't parse value of ", strippedKey, "(", intString),
                    ") into an int",
                    "NotificationParams");
            return null;
        }
    }

    public final Bundle getFilteredBundle() {
        // Works on a copy, so target is unchanged. It keeps only "from" and keys starting with
        // "google.c.a.". Iterating target's keys while removing from the copy avoids modifying the
        // set being iterated.
        Bundle out = new Bundle((Bundle) target);
        for (String key : ((Bundle) target).keySet()) {
            if (!(key.startsWith("google.c.a.") || key.equals("from"))) {
                out.remove(key);
            }
        }
        return out;
    }

    @Override
    public final void onAdLoaded() {
        // Caches the loaded ad in the AdCache map under the request's zoneId, replacing any
        // earlier ad for that zone. Kind 18 stores a banner, 19 an interstitial and any other kind
        // a native ad.
        switch (kind) {
            case 18:
                TaskRunnable runnable = (TaskRunnable) target;
                ((Map) ((AdCache) runnable.extra).entries).put(((AdRequest) runnable.payload).zoneId, (BannerAd) runnable.target);
                break;
            case 19:
                TaskRunnable runnable2 = (TaskRunnable) target;
                ((Map) ((AdCache) runnable2.extra).entries).put(((AdRequest) runnable2.payload).zoneId, (InterstitialAd) runnable2.target);
                break;
            default:
                TaskRunnable runnable3 = (TaskRunnable) target;
                ((Map) ((AdCache) runnable3.extra).entries).put(((AdRequest) runnable3.payload).zoneId, (NativeAd) runnable3.target);
                break;
        }
    }

    @Override
    public final void onComplete(Task task) {
        ((ScheduledFuture) target).cancel(false);
    }

    public final JSONArray getJsonArrayParam(String key) {
        String arrayString = getStringParam(key);
        // A missing value gives null, and malformed JSON is logged and also gives null.
        if (TextUtils.isEmpty(arrayString)) {
            return null;
        }
        try {
            return new JSONArray(arrayString);
        } catch (JSONException e) {
            String strippedKey = stripGcmPrefix(key);
            UrlBuilder.warn(
                    androidx.sqlite.db.a_2.t(
                            androidx.sqlite.db.a_2.g(arrayString, androidx.sqlite.db.a_2.g(strippedKey, 50)),
                            "Malformed JSON for key ", strippedKey, ": ", arrayString),
                    ", falling back to default",
                    "NotificationParams");
            return null;
        }
    }

    @Override
    public final void run() {
        ((Observer) target).onComplete();
    }

    @Override
    public final Object then(Task task) {
        CountDownLatch latch = (CountDownLatch) target;
        Registry registry = Registries.DEFAULT;
        // Releases a waiter on the target latch once the task finishes, whatever its outcome; the
        // result is null.
        latch.countDown();
        return null;
    }

    @Override
    public final Task handle(Intent intent) {
        // Runs the intent work on the target executor and returns its Task.
        return Tasks.call((ExecutorService) target, new IntentCallable(intent, 3));
    }

    public WrapperHandler(Bundle bundle) {
        this.kind = 5;
        // Copying the bundle means later keys added to or removed from the caller's bundle don't
        // affect lookups.
        this.target = new Bundle(bundle);
    }

    @Override
    public final void zza(zzaa request) {
        FetchHandler handler = (FetchHandler) target;
        request.zzb(10000);
        request.zza(5000);
        // Holds the handler's lock while copying each custom header entry into the request, so
        // other code that locks the handler cannot change the map mid-copy.
        synchronized (handler) {
            for (Map.Entry entry : (Set<Map.Entry>) handler.customHeaders.entrySet()) {
                request.zzy().zzb((String) entry.getKey(), entry.getValue());
            }
        }
    }

    public WrapperHandler(Context context, String preferencesName) {
        this.kind = 17;
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        } else {
            // Mode 0 is Context.MODE_PRIVATE.
            this.target = context.getSharedPreferences(preferencesName, 0);
        }
    }

    public WrapperHandler(int kind) {
        this.kind = kind;
        // Kind 27 keeps target null; all other kinds get the shared Placeholder.
        if (kind != 27) {
            this.target = Placeholder.INSTANCE;
        }
    }

    public WrapperHandler(final Handler handler) {
        this.kind = 26;
        // Wraps the Handler as an executor, so posted work runs on that Handler's thread.
        this.target = new HandlerExecutor(handler);
    }

    public WrapperHandler(Boolean bool) {
        this.kind = 24;
        this.target = new BooleanState(bool.booleanValue());
    }

    public WrapperHandler(Context context) {
        this.kind = 15;
        // Keeps the application context rather than the passed one; the cast throws if that
        // context is not an Application.
        Application application = (Application) context.getApplicationContext();
        this.target = new ApplicationHolder(application);
    }

    public WrapperHandler(Component component) {
        this.kind = 16;
        this.target = component;
    }
}
