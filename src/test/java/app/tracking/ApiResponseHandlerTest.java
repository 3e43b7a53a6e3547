package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.androidnetworking.error.ANError;

import io.adjoe.sdk.AdjoeClientException;
import io.adjoe.sdk.SharedPreferencesProvider;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class ApiResponseHandlerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SharedPreferencesProvider.class, context.getPackageName() + ".adjoe.preferences");
        SharedPreferencesProvider.o(context);
    }

    private static ANError httpError(int code) {
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("error").build();
        return new ANError(response, "{}");
    }

    @Test
    public void notAcceptableMarksTheUserAsFraudAndBlocksLaterCalls() throws Exception {
        ContentValues ids = new ContentValues();
        ids.put("h", "sdk-hash");
        ids.put("c", "device-1");
        context.getContentResolver().insert(Uri.withAppendedPath(SharedPreferencesProvider.b.get(), "insert"), ids);
        AdjoeApiClient client = new AdjoeApiClient(context);
        ApiResponseHandler handler = new ApiResponseHandler(context);

        ApiException e = assertThrows(ApiException.class, () -> handler.onError(httpError(406)));

        assertEquals(406, e.statusCode);
        assertEquals("not available for this user", e.getMessage());
        AdjoeClientException blocked = assertThrows(AdjoeClientException.class, () -> client.checkPreconditions(context));
        assertEquals("not available for this user", blocked.getMessage());
    }

    @Test
    public void forbiddenThrowsWhileOtherErrorsPass() {
        ApiResponseHandler handler = new ApiResponseHandler(context);

        assertEquals(403, assertThrows(ApiException.class, () -> handler.onError(httpError(403))).statusCode);
        handler.onError(httpError(500));
    }
}
