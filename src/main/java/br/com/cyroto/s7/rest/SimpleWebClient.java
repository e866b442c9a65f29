/*
 * Fetches a URL synchronously through Ion, either as a JsonObject or as a String, and retries when
 * the request fails. getJson and getString each try once through their Impl method. If that
 * attempt throws, they call the RetryCallback and pass control to the matching Retries method.
 * That method calls itself with a falling counter until a request succeeds or the counter runs
 * out, then throws RetriesExceeded. The JSON and String paths are parallel copies of the same
 * logic and share only RETRIES. Every call blocks its thread for the whole request, including all
 * retries.
 */
package br.com.cyroto.s7.rest;

import android.content.Context;
import android.util.Log;

import br.com.obvotia.flyingturtle.SmarterLog;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.util.concurrent.ExecutionException;

public class SimpleWebClient {
    /**
     * Starting retry count. With 3, a URL that keeps failing is requested four times: once in
     * getJson or getString and three times in the Retries recursion, with onPreRetry seeing 3, 2
     * and 1.
     */
    private static final int RETRIES = 3;
    
    /**
     * Thrown when the retry chain runs out; its cause is the cause of the last exception caught.
     */
    public static class RetriesExceeded extends Exception {
        public RetriesExceeded(String detailMessage) {
            super(detailMessage);
        }
        public RetriesExceeded(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * onPreRetry is package-private, so subclasses must be in this package; it runs before each
     * retry with the URL and the count about to be passed on.
     */
    public abstract static class RetryCallback {
        abstract void onPreRetry(String url, int retries);
    }

    /**
     * retryCallback is not checked for null; it is first used only after the first attempt fails.
     */
    public static JsonObject getJson(Context context, String url,
                                     RetryCallback retryCallback) throws RetriesExceeded {
        JsonObject toReturn = new JsonObject();

        try {
            toReturn = getJsonImpl(context, url);
        }
        catch (InterruptedException | ExecutionException exc) {
            SmarterLog.i("Download failed");
            SmarterLog.i("Trying again");
            retryCallback.onPreRetry(url, RETRIES);
            toReturn = getJsonRetries(context, url, RETRIES, retryCallback);
        }

        return toReturn;
    }

    /**
     * Decrements retries before trying, so the value passed in is the number of attempts this call
     * and its recursion may still make; 1 or less allows just one attempt. Each failure with
     * attempts left calls onPreRetry with the new count and recurses, so the recursion depth is
     * bounded by that count.
     */
    public static JsonObject getJsonRetries(Context context, String url,
                                            int retries, RetryCallback retryCallback) throws RetriesExceeded {
        JsonObject toReturn = new JsonObject();
        retries--;
        try {
            toReturn = getJsonImpl(context, url);
        }
        catch (InterruptedException | ExecutionException exc) {
            SmarterLog.i("Download failed");
            SmarterLog.i("Trying again, " + retries + " retries left");
            if (retries > 0) {
                retryCallback.onPreRetry(url, retries);
                toReturn = getJsonRetries(context, url, retries, retryCallback);
            }
            else {
                // For an ExecutionException built in getJsonImpl, getCause() unwraps it, so the
                // cause is the failure Ion reported.
                throw new RetriesExceeded("Could not retrieve after the accepted retries limit.", exc.getCause());
            }
        }

        return toReturn;
    }

    /**
     * Blocks the calling thread until the request completes. A missing body yields an empty
     * JsonObject, never null; a failed request or a body that is not JSON throws.
     */
    public static JsonObject getJsonImpl(Context context, String url) throws ExecutionException, InterruptedException {
        JsonObject toReturn = new JsonObject();
        SmarterLog.i(url);
        Response<JsonObject> response = Ion.with(context)
                .load(url)
                .setLogging("IonLogs", Log.DEBUG)
                .asJsonObject()
                .withResponse()
                .get();

        // A failed request or an unreadable body comes back inside the response, without headers
        // when no connection was made: it is thrown, so that the caller retries.
        if (response.getException() != null) {
            throw new ExecutionException(response.getException());
        }

        // Any other status code is only logged, and the parsed body is still returned.
        if (response.getHeaders().getResponseCode() != 200) {
            SmarterLog.i("Download(" + url + ") got response code: " + response.getHeaders().getResponseCode());
        }

        SmarterLog.i("Download(" + url + ") result: " + response.getResult());

        if (response.getResult() != null) {
            toReturn = response.getResult();
        }

        return toReturn;
    }
    
    /**
     * Same flow as getJson, but through getStringImpl and getStringRetries.
     */
    public static String getString(Context context, String url, RetryCallback retryCallback) throws RetriesExceeded {
        String toReturn = "";

        try {
            toReturn = getStringImpl(context, url);
        }
        catch (InterruptedException | ExecutionException exc) {
            SmarterLog.i("Download failed");
            SmarterLog.i("Trying again");
            retryCallback.onPreRetry(url, RETRIES);
            toReturn = getStringRetries(context, url, RETRIES, retryCallback);
        }

        return toReturn;
    }

    /**
     * Mirrors getJsonRetries: it decrements first, retries while the count stays positive, and
     * throws RetriesExceeded after the last failure.
     */
    public static String getStringRetries(Context context, String url, int retries,
                                          RetryCallback retryCallback) throws RetriesExceeded {
        String toReturn = "";
        retries--;
        try {
            toReturn = getStringImpl(context, url);
        }
        catch (InterruptedException | ExecutionException exc) {
            SmarterLog.i("Download failed");
            SmarterLog.i("Trying again, " + retries + " retries left");
            if (retries > 0) {
                retryCallback.onPreRetry(url, retries);
                toReturn = getStringRetries(context, url, retries, retryCallback);
            }
            else {
                throw new RetriesExceeded("Could not retrieve after the accepted retries limit.", exc.getCause());
            }
        }

        return toReturn;
    }

    /**
     * Blocks until done. Non-200 responses are logged but their body is still returned; a failed
     * request throws.
     */
    public static String getStringImpl(Context context, String url) throws ExecutionException, InterruptedException {
        String toReturn = "";
        SmarterLog.i(url);
        Response<String> response = Ion.with(context)
                .load(url)
                .setLogging("IonLogs", Log.DEBUG)
                .asString()
                .withResponse()
                .get();

        // A failure that Ion reports inside the response is rethrown, so the catch in getString
        // starts the retry chain.
        if (response.getException() != null) {
            throw new ExecutionException(response.getException());
        }

        if (response.getHeaders().getResponseCode() != 200) {
            SmarterLog.i("Download(" + url + ") got response code: " + response.getHeaders().getResponseCode());
        }

        SmarterLog.i("Download(" + url + ") result: " + response.getResult());

        // A null body becomes the empty string rather than null.
        if (response.getResult() != null) {
            toReturn = response.getResult();
        }

        return toReturn;
    }
}
