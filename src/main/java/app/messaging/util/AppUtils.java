/*
 * Collects static helpers that do not call one another: JSON event building, Firebase
 * library-version components, view translate animations, Kotlin class and Result helpers, hash-map
 * sizing and modulo arithmetic, runtime permission checks, MD5 hex digests, auction loss
 * reporting, compact count formatting and string storage in the "withdraw_status" preferences
 * file. Two methods work as a pair on a ZIP file channel. findEocdRecord locates the
 * end-of-central-directory record and returns the comment length, and readEocdField can take that
 * length as its offset to read a field from the same record.
 */
package app.messaging.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import app.animation.AnimationCallback;
import app.animation.AnimationForwarder;
import androidx.core.content.ContextCompat;
import app.mitavio.OmEvent;
import app.mediation.bid.AuctionNotifier;
import app.mediation.bid.AuctionResult;
import app.push.toast.ToastStyle;
import app.text.StringUtil;

import com.google.firebase.components.Component;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.model.BaseInstance;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Result;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.ui.Animates$Interpolator;
import org.melrador.downloader.ui.Animates$RepeatMode;
import org.melrador.downloader.ui.Animates$ValueType;

public class AppUtils {
    public static AtomicReference<ToastStyle> sharedState;

    /**
     * Never returns: every call throws UnsupportedOperationException, so the Void return type is
     * only nominal.
     */
    public static final Void unsupportedLocalProperty() {
        throw new UnsupportedOperationException("Not supported for local property reference.");
    }

    /**
     * Builds {"event":event,"tid":"app"} and nests a "data" object only when the map yields at
     * least one entry; e.g. event "open" with a null or empty map gives
     * {"event":"open","tid":"app"}. org.json throws JSONException for values it rejects, such as
     * NaN or infinite doubles.
     */
    public static JSONObject buildEventJson(String event, Map<String, Object> data) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("event", event);
        jsonObj.put("tid", "app");
        if (data != null && data.isEmpty() == false) {
            JSONObject dataJson = new JSONObject();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                dataJson.put(entry.getKey(), entry.getValue());
            }
            // org.json's put with a null value removes the key instead of storing it, so a map
            // whose values are all null leaves dataJson empty and "data" is then left out.
            if (dataJson.length() > 0) {
                jsonObj.put("data", dataJson);
            }
        }
        return jsonObj;
    }

    public static Component<?> createStringComponent(String str, String str2) {
        // Delegates to Firebase's LibraryVersionComponent, which publishes a name and version pair
        // as a component.
        return LibraryVersionComponent.create(str, str2);
    }

    public static void startTranslateAnimation(View view, Animates$Interpolator interpolator, Animates$RepeatMode repeatMode, int repeatCount, float fromXValue, float fromYValue, float toXValue, float toYValue, long duration, long delay, AnimationCallback callback) {
        int valueType = Animates$ValueType.ABSOLUTE.value;
        // The same value type from Animates$ValueType.ABSOLUTE is passed for all four coordinates,
        // so the from and to values for X and Y are all read the same way.
        TranslateAnimation translateAnimation = new TranslateAnimation(valueType, fromXValue, valueType, toXValue, valueType, fromYValue, valueType, toYValue);
        // Maps the interpolator's position in its enum to the Android interpolator
        BaseInterpolator animationInterpolator;
        switch (interpolator.ordinal()) {
            case 0:
                animationInterpolator = new LinearInterpolator();
                break;
            case 1:
                animationInterpolator = new OvershootInterpolator();
                break;
            case 2:
                animationInterpolator = new AccelerateInterpolator();
                break;
            case 3:
                animationInterpolator = new DecelerateInterpolator();
                break;
            case 4:
                animationInterpolator = new AccelerateDecelerateInterpolator();
                break;
            case 5:
                animationInterpolator = new AnticipateInterpolator();
                break;
            case 6:
                animationInterpolator = new AnticipateOvershootInterpolator();
                break;
            case 7:
                animationInterpolator = new BounceInterpolator();
                break;
            case 8:
                // With 0.5 cycles the sine curve covers half a period, so the view reaches the
                // target at mid-animation and is back at its start by the end.
                animationInterpolator = new CycleInterpolator(0.5f);
                break;
            default:
                // Any ordinal above 8 passes null to setInterpolator.
                animationInterpolator = null;
                break;
        }
        translateAnimation.setInterpolator(animationInterpolator);
        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setRepeatMode(repeatMode.value);
        // repeatCount counts runs after the first, so 0 plays the animation once.
        translateAnimation.setRepeatCount(repeatCount);
        // With no callback no listener is attached and the animation runs unobserved.
        if (callback != null) {
            translateAnimation.setAnimationListener(new AnimationForwarder(callback, view));
        }
        view.startAnimation(translateAnimation);
    }

    public static Component<?> createContextComponent(String str, LibraryVersionComponent.VersionExtractor<Context> dependency) {
        return LibraryVersionComponent.fromContext(str, dependency);
    }

    public static boolean isOmReady() {
        ConcurrentLinkedQueue<OmEvent> i = OmManager.initCallbacks;
        return OmManager.getInstance().isInitialized();
    }

    /**
     * Maps a primitive class to its wrapper, e.g. int.class to Integer.class. Any other class
     * comes back unchanged. The reference must be a ClassBasedDeclarationContainer, or the cast throws
     * ClassCastException.
     */
    public static final <T> Class<T> toJavaObjectType(KClass<T> $this$javaObjectType) {
        Intrinsics.checkNotNullParameter($this$javaObjectType, "$this$javaObjectType");
        Class<T> cls = (Class<T>) ((ClassBasedDeclarationContainer) $this$javaObjectType).getJClass();
        if (!cls.isPrimitive()) {
            return cls;
        }
        // The nine cases cover every name Class.getName returns for a primitive, including "void",
        // so the default branch is never taken here.
        switch (cls.getName()) {
            case "double":
                cls = (Class<T>) Double.class;
                break;
            case "int":
                cls = (Class<T>) Integer.class;
                break;
            case "byte":
                cls = (Class<T>) Byte.class;
                break;
            case "char":
                cls = (Class<T>) Character.class;
                break;
            case "long":
                cls = (Class<T>) Long.class;
                break;
            case "void":
                cls = (Class<T>) Void.class;
                break;
            case "boolean":
                cls = (Class<T>) Boolean.class;
                break;
            case "float":
                cls = (Class<T>) Float.class;
                break;
            case "short":
                cls = (Class<T>) Short.class;
                break;
            default:
                break;
        }
        return cls;
    }

    /**
     * Leaves room for expectedSize entries under a 0.75 load factor: 12 gives (int)(16 + 1) = 17,
     * sizes 0 to 2 give size + 1, sizes from 2^30 up give Integer.MAX_VALUE, and a negative size
     * is returned unchanged.
     */
    public static final int computeInitialCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                return expectedSize + 1;
            }
            if (expectedSize < 1073741824) {
                return (int) ((((float) expectedSize) / 0.75f) + 1.0f);
            }
            return Integer.MAX_VALUE;
        }
        return expectedSize;
    }

    /**
     * Shifts a negative remainder up by the divisor, so with a positive divisor the result lies in
     * [0, divisor): floorMod(-7, 3) gives -1 + 3 = 2. A zero divisor throws ArithmeticException
     * from %.
     */
    public static final int floorMod(int dividend, int divisor) {
        int r = dividend % divisor;
        return r < 0 ? r + divisor : r;
    }

    public static List<String> getDeniedPermissions(Context context, String[] permissionArr) {
        List<String> deniedPermissionList = new ArrayList<String>();
        for (int i = 0; i < permissionArr.length; i++) {
            // 0 is PackageManager.PERMISSION_GRANTED, so any other result counts as not granted;
            // denied names keep their input order and duplicates in the array stay duplicated.
            if (ContextCompat.checkSelfPermission(context, permissionArr[i]) != 0) {
                deniedPermissionList.add(permissionArr[i]);
            }
        }
        return deniedPermissionList;
    }

    public static void requireTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Scans backward one byte per step from the last place a 22-byte EOCD record could start, and
     * returns the ZIP comment length rather than the record's position; the record therefore
     * starts at fileSize - 22 - result.
     */
    public static long findEocdRecord(FileChannel fileChannel)
            throws IOException {
        long fileSize = fileChannel.size();
        System.out.println("var1:" + fileSize);
        if (fileSize < 22L) {
            throw new IOException("APK too small for ZIP End of Central Directory (EOCD) record");
        }

        long maxOffset = fileSize - 22L;
        // The comment length field is 16 bits, so at most 65535 bytes can follow the record; a
        // smaller file caps the search at its own size.
        long maxCommentLength = Math.min(maxOffset, 65535L);
        System.out.println("var5:" + maxOffset);

        int commentLength = 0;
        while (true) {
            if (commentLength > maxCommentLength) {
                throw new IOException("ZIP End of Central Directory (EOCD) record not found");
            }
            // commentLength is the number of bytes between the candidate record's end and the end
            // of the file; e.g. a 1000-byte file first tries position 978 with length 0.
            long position = maxOffset - commentLength;
            System.out.println("var8:" + position);
            ByteBuffer buffer = ByteBuffer.allocate(4);
            fileChannel.position(position);
            fileChannel.read(buffer);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            System.out.println(StringUtil.newBuilder("var10:").append(buffer.getInt(0)).toString());
            // EOCD record signature
            if (buffer.getInt(0) == 101010256) {
                ByteBuffer lengthBuffer = ByteBuffer.allocate(2);
                fileChannel.position(position + 20L);
                fileChannel.read(lengthBuffer);
                lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int storedLength = lengthBuffer.getShort(0) & 0xFFFF;
                // The signature bytes can also occur inside a comment, so a match counts only when
                // the 16-bit length field 20 bytes into the record equals the distance to the end
                // of file; the mask turns a stored -1 into 65535.
                if (storedLength == commentLength) {
                    return storedLength;
                }
            }
            commentLength++;
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits; if MD5 is unavailable the exception is swallowed and an empty string is returned.
     */
    public static String md5Hex(String password) {
        byte[] decrptResult = password.getBytes();
        String md5Result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(decrptResult);
            byte[] md5Digest = digest.digest();
            int i;
            StringBuilder stringBuilder = new StringBuilder(md5Digest.length * 2);
            for (i = 0; i < md5Digest.length; ++i) {
                // Integer.toHexString drops leading zeros, so a byte below 16 gets a "0" first:
                // 0x0A becomes "0a", not "a".
                if (((md5Digest[i] & 255) < 16)) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(md5Digest[i] & 255));
            }
            md5Result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5Result;
    }

    public static void reportAuctionLoss(BaseInstance instance,
                                         AuctionResult auctionResult, int bidNumber) {
        String url = auctionResult.lossUrl;
        // A null or empty lossUrl sends the loss through reportLoss; otherwise only the URL is
        // reported.
        if (TextUtils.isEmpty(url)) {
            AuctionNotifier.ReporterHolder.reporter.reportLoss(instance,
                    bidNumber);
        } else {
            if (url.contains("${AUCTION_LOSS}")) {
                // String.replace substitutes every occurrence of the placeholder; e.g.
                // "?p=${AUCTION_LOSS}" with bidNumber 3 becomes "?p=3".
                url = url.replace("${AUCTION_LOSS}", String.valueOf(bidNumber));
            }
            AuctionNotifier.ReporterHolder.reporter.reportUrl(url,
                    instance);
        }
    }

    /**
     * Applies the same rule as reportAuctionLoss to each entry, skipping null keys and null
     * results; an empty map reports nothing and a null map throws NullPointerException at isEmpty.
     */
    public static void reportAuctionLossAll(Map<BaseInstance, AuctionResult> map,
                                            int bidNumber) {
        if (!map.isEmpty()) {
            for (BaseInstance instance : map.keySet()) {
                if (instance == null) {
                    continue;
                }
                AuctionResult auctionResult = map.get(instance);
                if (auctionResult == null) {
                    continue;
                }
                String url = auctionResult.lossUrl;
                if (TextUtils.isEmpty(url)) {
                    AuctionNotifier.ReporterHolder.reporter
                            .reportLoss(instance, bidNumber);
                } else {
                    if (url.contains("${AUCTION_LOSS}")) {
                        url = url.replace("${AUCTION_LOSS}",
                                String.valueOf(bidNumber));
                    }
                    AuctionNotifier.ReporterHolder.reporter.reportUrl(url,
                            instance);
                }
            }
        }
    }

    public static void logInfo(String msg) {
        // Log.isLoggable compares against the tag's level, which defaults to INFO, so messages are
        // written unless that tag's level has been raised.
        if (Log.isLoggable("Adjoe", Log.INFO)) {
            Log.i("Adjoe", msg);
        }
    }

    /**
     * Above 10000 the thousands are cut by integer division (25999 gives "25k"); from 1001 to
     * 10000 the value is rounded half-up to two decimals and printed as a double, so 1234 gives
     * "1.23k", 1500 gives "1.5k" and 10000 gives "10.0k"; 1000 and below, negatives included,
     * print unchanged.
     */
    public static String formatCount(long j) {
        if (j > 10000) {
            return StringUtil.concat(String.valueOf(j / 1000), "k");
        } else if (j > 1000) {
            return new BigDecimal(String.valueOf((((double) j) / 1000.0d)))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "k";
        } else {
            return String.valueOf(j);
        }
    }

    /**
     * defaultValue must be non-null, because getClass() is called on it before the lookup.
     */
    public static String getWithdrawStatus(Context context, String key, String defaultValue) {
        String name = defaultValue.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences("withdraw_status", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void saveWithdrawStatus(Context context, String key, Object value) {
        // value must be a String: a null value throws NullPointerException here, and any other
        // type throws ClassCastException at the cast below.
        String name = value.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences("withdraw_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, (String) value);
        // commit() writes to disk before returning, unlike apply(), so a later read in another
        // process sees the value.
        edit.commit();
    }

    /**
     * A kotlin Result value that is a Result.Failure rethrows its stored exception; any other
     * value, the unboxed success, returns normally.
     */
    public static final void requireNotInstanceOfFailure(Object result) throws Throwable {
        if (result instanceof Result.Failure) {
            throw ((Result.Failure) result).exception;
        }
    }

    /**
     * e.g. ("key", true) gives "key_true".
     */
    public static String joinWithBoolean(String str, boolean z) {
        return str + "_" + z;
    }

    public static String joinWithUnderscore(String str, String str2) {
        return StringUtil.concat(str, "_", str2);
    }

    public static String joinThreeWithUnderscore(String str, String str2, String str3) {
        return str + "_" + str2 + "_" + str3;
    }

    // Reads the little-endian int that starts offset + 6 bytes before the end of the file
    public static long readEocdField(FileChannel fileChannel, long offset) throws IOException {
        System.out.println("type1:"+offset);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // With offset set to the comment length from findEocdRecord, size - offset - 6 lands 16
        // bytes into the 22-byte EOCD record; e.g. size 1000 and offset 0 read bytes 994 to 997.
        fileChannel.position(fileChannel.size() - offset - 6L);
        System.out.println(StringUtil.newBuilder("FileChannel:").append(fileChannel.size()).toString());
        fileChannel.read(buffer);
        long value = buffer.getInt(0);
        System.out.println("var4:"+value);
        return value;
    }
}
