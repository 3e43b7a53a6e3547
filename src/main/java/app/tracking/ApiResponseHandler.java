/*
 * Handles responses from the Android networking library for JSON object and JSON array requests,
 * and only errors have an effect. The object and array callbacks just build a string from the
 * response, and the string and byte overloads are empty. onError throws ApiException for HTTP 403
 * at once, and for HTTP 406 only after writing a value under key "m" through the content resolver.
 * The context given to the constructor is used only on that 406 path.
 */
package app.tracking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import io.adjoe.sdk.SharedPreferencesProvider;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponseHandler implements JSONObjectRequestListener, JSONArrayRequestListener {

    public Context context;

    public ApiResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject response) {
        String err1 = "JSONObject " + response;
    }

    public void onResponse(String response) {

    }

    public void onResponse(byte[] response) {

    }

    @Override
    public void onResponse(JSONArray response) {
        String err2 = "JSONArray " + response;
    }

    // 403 and 406 are rethrown as ApiException; 406 also stores the fraud status
    public void onError(ANError e) {
        new StringBuilder("Received error: ")
                .append(
                        e.getErrorCode())
                        .append("  ")
                        .append(e.getErrorBody())
                        .append(" :: ")
                        .append(e.getErrorDetail())
                        .append(" --- ")
                        .append(e.getResponse())
                        .toString();

        // There is no default case, so any code other than 403 and 406 falls through and onError
        // returns normally without throwing.
        switch (e.getErrorCode()) {
            case HttpURLConnection.HTTP_FORBIDDEN: {
                throw new ApiException(403, "Invalid api key");
            }
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE: {
                ContentValues values = new ContentValues();
                values.put("m", io.adjoe.sdk.d1.FRAUD.a());
                System.nanoTime();
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    // When the shared URI reference is still empty, SharedPreferencesProvider.o is
                    // called before get() is read again; the insert then targets that URI with an
                    // extra "insert" path segment.
                    AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
                    if (providerUri.get() == null) {
                        SharedPreferencesProvider.o(context);
                    }
                    contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), values);
                } catch (Exception e1) {
                    SharedPreferencesProvider.m(context, "Editor#apply", e1);
                }
                System.nanoTime();
                throw new ApiException(
                        HttpURLConnection.HTTP_NOT_ACCEPTABLE,
                        "not available for this user"
                );
            }
        }
    }
}
