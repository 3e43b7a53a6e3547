/*
 * Sends the offerwall SDK's HTTP calls to one fixed production host. It does this through a
 * singleton that holds the device id, its MD5 hash, the SDK hash and a header set computed once at
 * construction. Most public request methods first run checkPreconditions, read user and consent
 * values from the preferences provider, build a path and a JSON body, and pass them to getRequest
 * or postRequest. Those two add per-call headers from buildHeaders and hand the request to
 * executeRequest. executeRequest either enqueues it or runs it on the calling thread, then routes
 * the body text to the matching ApiResponseHandler callback by its first character. Several reply
 * handlers write values back through the preferences content provider, and later calls read them:
 * initialize's reply stores the user id under "f", which user-scoped paths and headers depend on.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interceptors.GzipRequestInterceptor;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import io.adjoe.protection.AdjoeProtectionLibrary;
import io.adjoe.sdk.Adjoe;
import io.adjoe.sdk.AdjoeCampaignListener;
import io.adjoe.sdk.AdjoeCampaignResponse;
import io.adjoe.sdk.AdjoeCampaignResponseError;
import io.adjoe.sdk.AdjoeClientException;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.AdjoeParams;
import io.adjoe.sdk.AdjoePartnerApp;
import io.adjoe.sdk.AdjoePayoutError;
import io.adjoe.sdk.AdjoePayoutListener;
import io.adjoe.sdk.AdjoePromoEvent;
import io.adjoe.sdk.AdjoeRewardListener;
import io.adjoe.sdk.AdjoeRewardResponse;
import io.adjoe.sdk.AdjoeRewardResponseError;
import io.adjoe.sdk.AdjoeServerException;
import io.adjoe.sdk.AdjoeUserProfile;
import io.adjoe.sdk.BaseAdjoePartnerApp;
import io.adjoe.sdk.DatabaseContentProvider;
import io.adjoe.sdk.SharedPreferencesProvider;
import io.adjoe.sdk.d1;
import io.adjoe.sdk.t0;
import io.adjoe.sdk.z;

import app.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjoeApiClient
{
	/**
	 * Created lazily by getInstance under the class lock; it stays null when construction throws,
	 * so the next getInstance call tries again from scratch.
	 */
	public static AdjoeApiClient instance;
	/**
	 * Shared OkHttp client with 60 second read, connect and write timeouts plus
	 * HttpRequestInterceptor; postRequest derives a gzip-enabled copy from it when asked to
	 * compress.
	 */
	public final OkHttpClient httpClient;
	public final String deviceId;
	/**
	 * MD5 hex of deviceId; sent as a header on every request, and used instead of the raw id in
	 * the paths of initialize and sendEvent while the stored "i" flag is false.
	 */
	public final String hashedDeviceId;
	public final String sdkHash;
	/**
	 * Filled on the first sendEvent call that gets past its hash and user-id checks, then reused
	 * for every later event from this client.
	 */
	public String sessionId;

	/**
	 * Filled once in the constructor; buildHeaders copies it for each request, so per-request
	 * additions never land in this map.
	 */
	public final Map<String, String> defaultHeaders;

	public AdjoeApiClient(Context applicationContext)
	{
		httpClient =
			new OkHttpClient().newBuilder().readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
							  .writeTimeout(60, TimeUnit.SECONDS).addInterceptor(new HttpRequestInterceptor()).build();

		// Registering the same client makes AndroidNetworking requests that don't set their own
		// client use these timeouts and the interceptor.
		AndroidNetworking.initialize(applicationContext, httpClient);
		// Reads keys "h" and "c" in one batch; both must already hold values, otherwise the
		// constructor throws and getInstance rewraps the IllegalStateException as AdjoeException.
		SharedPreferencesProvider.d_2 prefs =
			SharedPreferencesProvider.f(applicationContext, new SharedPreferencesProvider.c_2("h",
				"string"), new SharedPreferencesProvider.c_2("c", "string"));
		sdkHash = prefs.c("h", null);
		deviceId = prefs.c("c", null);
		// The text "error_reading" is treated like a missing id, so a client is only built when
		// both ids hold usable values.
		if(TextUtils.isEmpty(sdkHash) || TextUtils.isEmpty(deviceId) || "error_reading".equals(deviceId))
		{
			throw new IllegalStateException("Preference Values not Ready.");
		}
		hashedDeviceId = app.messaging.util.AppUtils.md5Hex(deviceId);

		Point size = AppUtils.getDisplaySize(applicationContext);
		// Example: a 1080 by 2340 display gives "1080X2340"; the initialize body formats the same
		// size with a lowercase x.
		String displayResolution = size.x + "X" + size.y;
		defaultHeaders = new HashMap<>();
		// Produces text of the form "Adjoe SDK v<version name> (<version code>) Android <API
		// level>".
		defaultHeaders.put("Adjoe-SDK-UserAgent",
			new StringBuilder("Adjoe SDK v").append(Adjoe.getVersionName()).append(" (").append(Adjoe.getVersion())
							  .append(") Android ").append(Build.VERSION.SDK_INT).toString());
		defaultHeaders.put("Adjoe-SDKHash", sdkHash);
		defaultHeaders.put("Adjoe-SDKVersion", String.valueOf(Adjoe.getVersion()));
		defaultHeaders.put("Adjoe-SDKPreReleaseVersion", String.valueOf(0));
		defaultHeaders.put("Adjoe-DeviceID-Hashed", hashedDeviceId);
		defaultHeaders.put("Adjoe-AppVersion", Utils.getVersionName(applicationContext));
		defaultHeaders.put("Adjoe-AppID", applicationContext.getPackageName());
		defaultHeaders.put("Adjoe-DeviceType", AppUtils.getDeviceType(applicationContext));
		defaultHeaders.put("Adjoe-DeviceName", Build.DEVICE);
		defaultHeaders.put("Adjoe-ApiLevel", String.valueOf(Build.VERSION.SDK_INT));
		defaultHeaders.put("Adjoe-TestGroup", String.valueOf(AppUtils.getTestGroup(deviceId)));
		defaultHeaders.put("Adjoe-SDKVariant", "standard");
		defaultHeaders.put("Adjoe-SupportUsageV2", String.valueOf(false));
		// Stays 0 when the application info can't be read, and the header is then still sent with
		// "0".
		int targetSdkVersion = 0;
		try
		{
			ApplicationInfo appInfo = applicationContext.getApplicationContext().getApplicationInfo();
			targetSdkVersion = appInfo.targetSdkVersion;
		}
		catch(Exception ignore)
		{
		}
		defaultHeaders.put("Adjoe-TargetSDKVersion", String.valueOf(targetSdkVersion));
		// A missing property becomes the text "null" through String.valueOf, which buildHeaders
		// keeps because it is not empty.
		defaultHeaders.put("Adjoe-SystemUserAgent",
			String.valueOf(System.getProperty("http.agent")));
		defaultHeaders.put("Adjoe-DeviceModel", Build.MODEL);
		defaultHeaders.put("Adjoe-DisplayResolution", displayResolution);
		defaultHeaders.put("Adjoe-SDKFeatures", "PostInstallRewards");
	}

	/**
	 * Synchronized so concurrent callers share one client; it passes the application context to
	 * the constructor, and a construction failure reaches the caller as a checked AdjoeException
	 * instead of an IllegalStateException.
	 */
	public static synchronized AdjoeApiClient getInstance(Context context) throws AdjoeException
	{
		try
		{
			if(instance == null)
			{
				instance = new AdjoeApiClient(context.getApplicationContext());
			}
			return instance;
		}
		catch(IllegalStateException e)
		{
			throw new AdjoeException(e);
		}
	}

	/**
	 * Fetches offerwall or post-install-reward campaigns; failed preconditions and a request
	 * judged pointless from local flags are both reported through apiResponse.onError instead of
	 * being thrown.
	 */
	public void requestOfferwallCampaigns(Context context, AdjoeParams adjoeParams, boolean isPir, boolean internal, boolean asyncCall,
										  ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		SharedPreferencesProvider.d_2 prefs =
			SharedPreferencesProvider.f(context, new SharedPreferencesProvider.c_2("f", "string"),
				new SharedPreferencesProvider.c_2("bl", "boolean"),
				new SharedPreferencesProvider.c_2("bm", "boolean"),
				new SharedPreferencesProvider.c_2("ao", "boolean"));
		String userUUID = prefs.c("f", null);
		final boolean hasCampaigns;
		// The request proceeds when the last init reply reported campaigns for this mode: "ao" for
		// the offerwall, both "bl" and "bm" for PIR; otherwise any stored partner app suffices.
		// Example: isPir true, "bl" true, "bm" false and no partner apps gives false.
		if(!isPir && prefs.d("ao", false))
		{
			hasCampaigns = true;
		}
		else if(isPir && prefs.d("bl", false) && prefs.d("bm", false))
		{
			hasCampaigns = true;
		}
		else if(!AppDatabase.UsageTracker.getPartnerApps(context).isEmpty())
		{
			hasCampaigns = true;
		}
		else
		{
			hasCampaigns = false;
		}
		// Below API 21 the gate is skipped and the request is always sent; from API 21 on it needs
		// hasCampaigns.
		if(!(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || hasCampaigns))
		{
			apiResponse.onError(new ANError("request blocked"));
			return;
		}
		// Example: /v1/campaign-distribution/pir/user/<uuid>/device/<id>/sdk/<hash>/de for a
		// German locale; with no stored user id, String.format writes "null" in the user segment.
		String endpoint = String.format(
			"/v1/campaign-distribution/%s/user/%s/device/%s/sdk/%s/%s",
			isPir ? "pir" : "offerwall",
			userUUID,
			deviceId,
			sdkHash,
			Locale.getDefault().getLanguage());
		// The map from toQueryParams must accept put, since two more parameters are added to it
		// here.
		Map<String, String> queryParams = AppDatabase.UsageTracker.toQueryParams(adjoeParams);
		queryParams.put("internal", String.valueOf(internal));
		queryParams.put("suppress_cut_off", String.valueOf(Adjoe.b));
		getRequest(context, endpoint, queryParams, asyncCall, apiResponse);
	}

	/**
	 * Posts a view record to the partner app's k_2 URL with type=0 appended; sendCampaignClick
	 * posts the same body shape with type=1.
	 */
	public void requestPartnerAppCampaign(Context context, BaseAdjoePartnerApp app, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		// A null k_2 ends the call with an error naming the package, before any body is built.
		if(app.k_2 == null)
		{
			apiResponse.onError(new ANError("package name "
											+ app.getPackageName()
											+ " does not belong to a partner app"));
			return;
		}
		final JSONObject body = new JSONObject();
		try
		{
			body.put("CreativeSetUUID", app.l);
			body.put("Timestamp", AppUtils.formatDate(new Date()));
			body.put("AdFormat", "offerwall");
		}
		catch(JSONException ex)
		{
			// JSON errors while building a body are thrown as an unchecked ApiException with
			// status 0 instead of reaching apiResponse; the other request builders below follow
			// the same pattern.
			throw new ApiException(0, "Failed to build request body", ex);
		}

		Uri.Builder path = Uri.parse(app.k_2).buildUpon();
		path.appendQueryParameter("type", "0");
		postRequest(context, path.toString(), body, null, null, false, asyncCall, apiResponse);
	}

	/**
	 * Runs the download on the calling thread, re-encodes the image as PNG bytes and hands them to
	 * onResponse. The bytes are null when decoding or encoding fails. Every other failure goes to
	 * onError.
	 */
	public void downloadIcon(Context context, String url, ApiResponseHandler apiResponse)
	{
		try
		{
			// The millisecond timestamp keeps downloads started in different milliseconds from
			// writing to the same cache file.
			String fileName = "adjoe_icon_" + System.currentTimeMillis() + ".png";
			ANResponse downloadResponse = AndroidNetworking.download(url, context.getCacheDir().getAbsolutePath(), fileName)
														   .doNotCacheResponse().getResponseOnlyFromNetwork().build().executeForDownload();
			if(!downloadResponse.isSuccess())
			{
				downloadResponse.getError();
				apiResponse.onError(downloadResponse.getError());
				return;
			}
			File resultFile = new File(context.getCacheDir(), fileName);
			if(resultFile.exists())
			{
				try
				{
					byte[] resultArray = null;
					Bitmap bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());
					if(bitmap != null)
					{
						ByteArrayOutputStream stream = null;
						try
						{
							stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality argument 0 is ignored; an empty byte
							// array is turned into null so callers see a single failure value.
							bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
							resultArray = stream.toByteArray();
							stream.close();
							if(resultArray.length == 0)
							{
								resultArray = null;
							}
						}
						catch(Exception e)
						{
							Log.e("Adjoe", "getBytes: Could not convert bitmap to byte array", e);
							resultArray = null;
						}
					}
					// The file is deleted whether or not the bitmap decoded, so the cache does not
					// keep icons; only an exception thrown before this line leaves it behind.
					resultFile.delete();
					apiResponse.onResponse(resultArray);
				}
				catch(Exception e)
				{
					apiResponse.onError(new ANError(e));
				}
			}
			else
			{
				apiResponse.onError(new ANError("no downloaded file found"));
			}
		}
		catch(Exception e)
		{
			apiResponse.onError(new ANError(e));
		}
	}

	/**
	 * Replaces all stored preferences whose key starts with prefix by the name and value pairs in
	 * values, in one provider insert. Existing keys are first put as null, and later puts for the
	 * same key overwrite that null. Example: prefix "config_", stored "config_a", values
	 * [{Name:"b",Value:3}] writes config_a=null and config_b=3.
	 */
	public static void storeConfigValues(AdjoeApiClient apiClient, Context context, String prefix, JSONArray values)
	{
		// Get all values that need to be reset.
		Map<String, String> configValues = SharedPreferencesProvider.n(context);
		ContentValues cv = new ContentValues();
		// A plain prefix match: the prefix "config_" also matches every "config_bundle_" key, so
		// those are cleared as well.
		for(String key : configValues.keySet())
		{
			if(key.startsWith(prefix))
			{
				cv.putNull(key);
			}
		}
		// With null values the call only clears the prefixed keys.
		if(values != null)
		{
			for(int index = 0; index < values.length(); index++)
			{
				try
				{
					JSONObject partnerApp = values.getJSONObject(index);
					final String name = partnerApp.getString("Name");
					final Object rawValue = partnerApp.get("Value");

					String compoundName = prefix + name;
					// Only Integer, Long, Double, String and Boolean values are stored; nested
					// objects, arrays and JSON null are skipped silently, and an entry without
					// Name or Value is skipped through the JSONException catch.
					if(rawValue instanceof Integer)
					{
						cv.put(compoundName, (int) rawValue);
					}
					else if(rawValue instanceof Long)
					{
						cv.put(compoundName, (long) rawValue);
					}
					else if(rawValue instanceof Double)
					{
						cv.put(compoundName, (double) rawValue);
					}
					else if(rawValue instanceof String)
					{
						cv.put(compoundName, (String) rawValue);
					}
					else if(rawValue instanceof Boolean)
					{
						cv.put(compoundName, (boolean) rawValue);
					}
				}
				catch(JSONException ignore)
				{
				}
			}
		}
		// Write the values through the preferences content provider.
		System.nanoTime();
		try
		{
			ContentResolver contentResolver = context.getContentResolver();
			// The provider URI is shared through an AtomicReference; while it is unset,
			// SharedPreferencesProvider.o runs before the reference is read again, and the write
			// goes to the URI's "insert" child path.
			AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
			if(providerUri.get() == null)
			{
				SharedPreferencesProvider.o(context);
			}
			// A failed insert is not rethrown; the exception goes to SharedPreferencesProvider.m
			// with the label "Editor#apply", so callers can't tell the write failed.
			contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
		}
		catch(Exception e)
		{
			SharedPreferencesProvider.m(context, "Editor#apply", e);
		}
		System.nanoTime();
	}

	/**
	 * Downloads a bundle archive as "ow.zip" into the bundle directory with the full header set,
	 * bypassing any cache. The "ba" flag is set to true before the transfer. On the synchronous
	 * path it is set back to false afterwards. In async mode the two listeners receive the
	 * context, checksum and version, and this method writes nothing further.
	 */
	public static void downloadBundle(AdjoeApiClient apiClient, final Context context, String url,
									  final int offerwallBundleVersion, String checksum, boolean asyncCall)
	{
		ANRequest anRequest =
			AndroidNetworking.download(url, AppDatabase.UsageTracker.getBundleDirectory(context),
				"ow.zip").addHeaders(apiClient.buildHeaders(context, null)).doNotCacheResponse()
							 .getResponseOnlyFromNetwork().build();
		// Written before the download starts, so "ba" is already true while the transfer runs.
		ContentValues cv = new ContentValues();
		cv.put("ba", true);
		System.nanoTime();
		try
		{
			ContentResolver contentResolver = context.getContentResolver();
			AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
			if(providerUri.get() == null)
			{
				SharedPreferencesProvider.o(context);
			}
			contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
		}
		catch(Exception e)
		{
			SharedPreferencesProvider.m(context, "Editor#apply", e);
		}
		System.nanoTime();

		if(asyncCall)
		{
			anRequest.setDownloadProgressListener(new BundleProgressListener(context)).startDownload(
				new BundleDownloadListener(context, checksum, offerwallBundleVersion));
		}
		else
		{
			ANResponse downloadResponse =
				anRequest.setDownloadProgressListener(new BundleProgressListener(context)).executeForDownload();
			if(downloadResponse.isSuccess())
			{
				try
				{
					// Install failures are swallowed, and "ba" is still reset to false afterwards.
					AppDatabase.UsageTracker.installBundle(context, checksum, offerwallBundleVersion);
				}
				catch(Exception ignore)
				{
				}
				cv = new ContentValues();
				cv.put("ba", false);

				System.nanoTime();
				try
				{
					ContentResolver contentResolver = context.getContentResolver();
					AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
					if(providerUri.get() == null)
					{
						SharedPreferencesProvider.o(context);
					}
					contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
				}
				catch(Exception e)
				{
					SharedPreferencesProvider.m(context, "Editor#apply", e);
				}
				System.nanoTime();
			}
			else
			{
				cv = new ContentValues();
				cv.put("ba", false);

				System.nanoTime();
				try
				{
					ContentResolver contentResolver = context.getContentResolver();
					AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
					if(providerUri.get() == null)
					{
						SharedPreferencesProvider.o(context);
					}
					contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
				}
				catch(Exception e)
				{
					SharedPreferencesProvider.m(context, "Editor#apply", e);
				}
				System.nanoTime();

				if(downloadResponse.getError() != null)
				{
					downloadResponse.getError();
				}
			}
			cv = new ContentValues();
			cv.put("ba", false);

			System.nanoTime();
			try
			{
				ContentResolver contentResolver = context.getContentResolver();
				AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
				if(providerUri.get() == null)
				{
					SharedPreferencesProvider.o(context);
				}
				contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
			}
			catch(Exception e)
			{
				SharedPreferencesProvider.m(context, "Editor#apply", e);
			}
			System.nanoTime();
		}
	}

	/**
	 * Registers or refreshes this device with the backend and stores what the reply returns. The
	 * path depends on whether a user id is stored under "f" and whether the user accepted ("i").
	 * Accepted users send the raw device id, consent data and the app list. Other users send an
	 * empty DeviceID and are addressed by the hashed id. Body-building errors and bad ids throw
	 * ApiException to the caller.
	 */
	public void initialize(Context context, String externalUserId, boolean protectionInit, AdjoeUserProfile adjoeUserProfile,
						   AdjoeParams adjoeParams, boolean asyncCall, boolean forceFullAppList)
	{
		long currentTime = System.currentTimeMillis();
		JSONObject requestBody = new JSONObject();
		Point displaySize = AppUtils.getDisplaySize(context);
		SharedPreferencesProvider.d_2 prefs = SharedPreferencesProvider.f(context,
			new SharedPreferencesProvider.c_2("i", "boolean"),
			new SharedPreferencesProvider.c_2("j", "string"),
			new SharedPreferencesProvider.c_2("k", "int"),
			new SharedPreferencesProvider.c_2("g", "string"),
			new SharedPreferencesProvider.c_2("f", "string"),
			new SharedPreferencesProvider.c_2("bd", "int"),
			new SharedPreferencesProvider.c_2("be", "int"));
		boolean hasAccepted = prefs.d("i", false);
		// v2 is chosen unless the app is in partner-apps-only mode without usage permission; the
		// path selection below can still turn it off, and the same flag is passed to postRequest
		// as useGzip.
		boolean useV2;
		if(AppUtils.isPartnerAppsOnly(context) && !AppUtils.hasUsagePermission(context))
		{
			useV2 = false;
		}
		else
		{
			useV2 = true;
		}
		String acceptanceDate = prefs.c("j", null);
		int acceptanceVersion = prefs.a("k", 0);
		String storedExternalUserId = prefs.c("g", null);
		String userUuid = prefs.c("f", null);
		// A full app list is sent unless both markers hold their expected values.
		boolean fullAppList = forceFullAppList | (prefs.a("bd", -1) != 42 || prefs.a("be", -1) != 0);
		// Filled only when the user accepted; the reply handler reads its removedApps and newApps
		// maps, so this same instance has to reach the handler through the closure.
		final AppListCollector appListCollector = new AppListCollector();
		// Checked after the preferences are read but before any body is built, and thrown rather
		// than reported, since there is no caller handler here.
		if(AppUtils.hasInvalidIds(deviceId, sdkHash) || "error_reading".equals(deviceId))
		{
			throw new ApiException(0, "Device Error.");
		}
		try
		{
			requestBody.put("SDKHash", sdkHash);
			requestBody.put("SDKVersion", Adjoe.getVersion());
			requestBody.put("AppID", context.getPackageName());
			requestBody.put("ProductName", Build.PRODUCT);
			requestBody.put("DeviceName", Build.DEVICE);
			requestBody.put("IsRooted", Utils.isRooted());
			requestBody.put("OsVersion", System.getProperty("os.version"));
			requestBody.put("ApiLevel", Build.VERSION.SDK_INT);
			requestBody.put("DeviceType", AppUtils.getDeviceType(context));
			requestBody.put("DisplayResolution", displaySize.x + "x" + displaySize.y);
			requestBody.put("Country", AppUtils.getCountry(context));
			requestBody.put("LocaleCode", Locale.getDefault().toString());
			requestBody.put("Platform", "android");
			requestBody.put("DeviceIDHash", hashedDeviceId);
			requestBody.put("UsageAllowed", AppUtils.hasUsagePermission(context));
			if(adjoeUserProfile != null)
			{
				requestBody.put("ProvidedGender", adjoeUserProfile.a());
				Date dayOfBirth = adjoeUserProfile.b();
				// A missing birth date is sent as the zero timestamp "0001-01-01T00:00:00Z" rather
				// than left out.
				requestBody.put("ProvidedDayOfBirth", dayOfBirth != null ? AppUtils.formatDate(dayOfBirth) : "0001-01-01T00:00:00Z");
			}
			if(hasAccepted)
			{
				requestBody.put("DeviceID", deviceId);
				requestBody.put("AcceptanceDate", acceptanceDate);
				requestBody.put("AcceptanceVersion", acceptanceVersion);
				requestBody.put("Accepted", true);
				// The collector must run before toJson, which serialises what collect gathered.
				appListCollector.collect(context, fullAppList);
				requestBody.put("Apps", appListCollector.toJson(context));
				requestBody.put("FullAppList", fullAppList);
			}
			else
			{
				requestBody.put("DeviceID", "");
			}
			if(protectionInit)
			{
				requestBody.put("ProtectionInit", true);
			}
			// The argument takes precedence over the stored "g" value; with neither, the key is
			// left out of the body.
			if(externalUserId != null)
			{
				requestBody.put("ExternalUserID", externalUserId);
			}
			else if(storedExternalUserId != null)
			{
				requestBody.put("ExternalUserID", storedExternalUserId);
			}
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build the request body", ex);
		}
		String url;
		// Four cases: user id with acceptance uses the raw device id and may stay on v2; user id
		// without acceptance uses /user/<uuid>/devicehash/<md5>. With no user id,
		// /v1/sdk/<hash>/device/<id> or /devicehash/<md5> is used. Only the first case can keep
		// useV2 true.
		if(userUuid != null)
		{
			if(hasAccepted)
			{
				url = String.format(useV2 ? "/v2/sdk/%s/user/%s/device/%s" : "/v1/sdk/%s/user/%s/device/%s", sdkHash, userUuid,
					deviceId);
			}
			else
			{
				url = String.format("/v1/sdk/%s/user/%s/devicehash/%s", sdkHash, userUuid, hashedDeviceId);
				useV2 = false;
			}
		}
		else
		{
			if(hasAccepted)
			{
				url = String.format("/v1/sdk/%s/device/%s", sdkHash, deviceId);
			}
			else
			{
				url = String.format("/v1/sdk/%s/devicehash/%s", sdkHash, hashedDeviceId);
			}
			useV2 = false;
		}
		Map<String, String> queryParams = AppDatabase.UsageTracker.toQueryParams(adjoeParams);
		queryParams.put("bundle-version", String.valueOf(SharedPreferencesProvider.b(context, "n", 0)));
		queryParams.put("sdk-version", String.valueOf(Adjoe.getVersion()));
		queryParams.put("suppress_cut_off", String.valueOf(Adjoe.b));
		// The handler overrides only onResponse(JSONObject), so errors and non-object replies go
		// to the base ApiResponseHandler behaviour.
		postRequest(context, url, requestBody, queryParams, null, useV2, asyncCall,
			new ApiResponseHandler(context)
			{
				@Override
				@SuppressLint("SyntheticAccessor")
				public void onResponse(JSONObject responseObject)
				{
					String logMessage = "JSONObject " + responseObject;
					ContentValues cv = new ContentValues();
					// optString with a null fallback yields null when the key is absent, and the
					// matching preference is then left unchanged.
					String responseExternalUserId = responseObject.optString("ExternalUserID", null);
					String responseUserUuid = responseObject.optString("UserUUID", null);
					boolean intervalRewardEnabled = responseObject.optBoolean("IntervalRewardEnabled", false);
					boolean hasCampaigns = responseObject.optBoolean("HasCampaigns", false);
					boolean hasPirCampaigns = responseObject.optBoolean("HasPIRCampaigns", false);
					boolean isNewUser = responseObject.optBoolean("IsNewUser", false);
					JSONArray configs = responseObject.optJSONArray("Configs");
					// DownloadBundles defaults to true, so a reply without the field still
					// downloads every listed bundle.
					boolean downloadBundles = responseObject.optBoolean("DownloadBundles", true);
					String gender = responseObject.optString("Gender", null);
					String dayOfBirth = responseObject.optString("DayOfBirth", null);
					String sdkFeatures = responseObject.optString("SDKFeatures", "");
					if(responseExternalUserId != null)
					{
						cv.put("g", responseExternalUserId);
					}
					if(responseUserUuid != null)
					{
						cv.put("f", responseUserUuid);
					}
					// Example: SDKFeatures "Foo,PostInstallRewards" stores true even when
					// PIREnabled is absent; the substring test also matches the name inside longer
					// feature names.
					cv.put("bl", sdkFeatures.contains("PostInstallRewards") || responseObject.optBoolean("PIREnabled"));
					cv.put("ad", intervalRewardEnabled);
					cv.put("ao", hasCampaigns);
					cv.put("bm", hasPirCampaigns);
					cv.put("am", isNewUser);
					// Gender and DayOfBirth are put even when null; buildHeaders only adds the
					// matching headers when a non-empty value is read back.
					cv.put("bb", gender);
					cv.put("bc", dayOfBirth);
					// Config values are written before cv, so if the Permission block below
					// throws, the configs are already stored but none of cv is.
					storeConfigValues(AdjoeApiClient.this, context, "config_", configs);
					try
					{
						// A reply without Permission, Accepted, or, when accepted, AcceptanceDate
						// or AcceptanceVersion throws ApiException out of the handler before cv is
						// stored.
						JSONObject permission = responseObject.getJSONObject("Permission");
						boolean accepted = permission.getBoolean("Accepted");
						// Only a refusal writes "i"; an accepted reply leaves the stored flag as
						// it was.
						if(!accepted)
						{
							cv.put("i", false);
						}
						AdjoeProtectionLibrary.setTosAccepted(context, accepted);
						if(accepted)
						{
							cv.put("j", permission.getString("AcceptanceDate"));
							cv.put("k", permission.getInt("AcceptanceVersion"));
						}
						// The two markers read for fullAppList are written only with acceptance
						// and usage permission, so later inits send FullAppList false unless
						// forced; without permission each init sends the full list.
						if(accepted && AppUtils.hasUsagePermission(context))
						{
							cv.put("bd", 42);
							cv.put("be", 0);
						}
					}
					catch(JSONException e)
					{
						throw new ApiException(0, e);
					}
					cv.put("m", d1.NONE.a());
					System.nanoTime();
					try
					{
						ContentResolver contentResolver = context.getContentResolver();
						AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
						if(providerUri.get() == null)
						{
							SharedPreferencesProvider.o(context);
						}
						contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
					}
					catch(Exception e)
					{
						SharedPreferencesProvider.m(context, "Editor#apply", e);
					}
					System.nanoTime();
					// Each bundle with a non-empty URL starts an async download; a malformed entry
					// ends the loop at that index, and downloads already started keep running.
					if(downloadBundles)
					{
						JSONArray bundles = responseObject.optJSONArray("Bundles");
						if(bundles != null)
						{
							try
							{
								for(int i = 0; i < bundles.length(); i++)
								{
									JSONObject bundle = bundles.getJSONObject(i);
									String bundleUrl = bundle.getString("BundleURL");
									int bundleVersion = bundle.getInt("BundleVersion");
									String bundleChecksum = bundle.getString("BundleCheckSum");
									if(!bundleUrl.isEmpty())
									{
										downloadBundle(AdjoeApiClient.this, context, bundleUrl, bundleVersion, bundleChecksum, true);
									}
								}
							}
							catch(JSONException ignore)
							{
							}
						}
					}
					JSONArray bundleConfigs = responseObject.optJSONArray("BundleConfigs");
					if(bundleConfigs != null)
					{
						// Runs after the "config_" pass, which already cleared all
						// "config_bundle_" keys through the shared prefix; a reply without
						// BundleConfigs therefore leaves them cleared.
						storeConfigValues(AdjoeApiClient.this, context, "config_bundle_", bundleConfigs);
					}
					// Remove uninstalled apps from the local app list.
					Map<String, AppEntry> removedApps = appListCollector.removedApps;
					if(removedApps != null)
					{
						Collection<String> packageNames = removedApps.keySet();
						if(packageNames != null && !packageNames.isEmpty())
						{
							int size = packageNames.size();
							try
							{
								String[] selectionArgs = new String[size];
								// Builds one IN clause with a placeholder per package; three
								// packages give "package_name IN (?,?,?)" with the names as
								// selection arguments, and a failed delete is ignored.
								StringBuilder placeholders = new StringBuilder("(");
								Iterator<String> iterator = packageNames.iterator();
								int index = 0;
								while(iterator.hasNext())
								{
									selectionArgs[index] = iterator.next();
									placeholders.append('?');
									if(index < size - 1)
									{
										placeholders.append(',');
									}
									index++;
								}
								placeholders.append(')');
								context.getContentResolver()
									   .delete(DatabaseContentProvider.a(context, "AppList"),
										   "package_name IN " + placeholders.toString(), selectionArgs);
							}
							catch(Exception ignore)
							{
							}
						}
					}
					Map<String, AppEntry> newApps = appListCollector.newApps;
					if(newApps != null)
					{
						// New entries are saved after the removals, so this runs even when the
						// delete failed.
						AppDatabase.UsageTracker.saveAppEntries(context, newApps.values());
					}
					System.currentTimeMillis();
				}
			});
	}

	/**
	 * Same request as requestPartnerAppCampaign, but the partner app is looked up by package in
	 * the local database and its clickUrl is posted to without a type parameter.
	 */
	public void requestPartnerAppCampaignByPackage(Context context, String packageName, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		PartnerApp partnerApp = AppDatabase.UsageTracker.getPartnerApp(context, packageName);
		if(partnerApp == null)
		{
			apiResponse.onError(new ANError("package name " + packageName + " does not belong to a partner app"));
			return;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("CreativeSetUUID", partnerApp.creativeSetUuid);
			body.put("Timestamp", AppUtils.formatDate(new Date()));
			body.put("AdFormat", "offerwall");
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build request body", ex);
		}
		postRequest(context, partnerApp.clickUrl, body, null, null, false, asyncCall, apiResponse);
	}

	/**
	 * Posts usage intervals for the stored user. Errors from preconditions or an empty set reach
	 * onError. When every interval is filtered out, the method returns without sending anything
	 * and without calling apiResponse.
	 */
	public void sendAppUsage(Context context, Set<AppUsage> usages, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		if(usages.isEmpty())
		{
			apiResponse.onError(new ANError("argument is empty"));
			return;
		}
		JSONObject body = new JSONObject();
		Collection<PartnerApp> partnerApps = AppDatabase.UsageTracker.getPartnerApps(context);
		// Maps each stored partner package to its installed value, so the loop can mark partner
		// usage without querying per entry.
		HashMap<String, Object> installedStates = new HashMap<>();
		for(PartnerApp partnerApp : partnerApps)
		{
			installedStates.put(partnerApp.packageName, partnerApp.installed);
		}
		try
		{
			body.put("Platform", "android");
			JSONArray usageArray = new JSONArray();
			for(AppUsage usage : usages)
			{
				JSONObject usageJson = new JSONObject();
				// A zero-length interval builds a z record with its fields and the whole usage
				// set, and is left out of the body.
				if(usage.start == usage.stop)
				{
					z usageReport = z.d("usage-collection");
					usageReport.b = "Found app usage with start == stop";
					usageReport.f();
					usageReport.c();
					usageReport.a();
					usageReport.e.put("UsageStart", usage.start);
					usageReport.e.put("UsageStop", usage.stop);
					usageReport.e.put("UsagePackage", usage.packageName);
					usageReport.e.put("UsageIsPartnerApp", usage.isPartnerApp);
					usageReport.e.put("AllUsage", usages.toString());
					usageReport.e(context);
					continue;
				}
				usageJson.put("AppID", usage.packageName);
				usageJson.put("StartAt", AppUtils.formatDate(new Date(usage.start)));
				usageJson.put("StopAt", AppUtils.formatDate(new Date(usage.stop)));
				// CampaignApp is added only for packages that are stored partner apps whose
				// installed value AppUtils.isEmptyValue rejects.
				if(installedStates.containsKey(usage.packageName) && !AppUtils.isEmptyValue(installedStates.get(usage.packageName)))
				{
					usageJson.put("CampaignApp", true);
				}
				usageArray.put(usageJson);
			}
			if(usageArray.length() == 0)
			{
				z usageReport = z.d("usage-collection");
				usageReport.b = "aborted (empty) usage request.";
				usageReport.f();
				usageReport.c();
				usageReport.a();
				usageReport.e(context);
				return;
			}
			body.put("UserAppUsages", usageArray);
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build request body", ex);
		}
		String path = String.format("/v1/user/%s/device/%s/sdk/%s/usage", SharedPreferencesProvider.g(context, "f", null),
			deviceId, sdkHash);
		// The send_usage event goes out asynchronously before the usage post, whatever asyncCall
		// is.
		sendEvent(context, "send_usage", "system", null, null, null, true);
		postRequest(context, path, body, null, null, false, asyncCall, apiResponse);
	}

	/**
	 * Reports installed apps and syncs partner install states from the reply. In partner-apps-only
	 * mode, only apps whose partner record has a non-empty click id are listed. Otherwise every
	 * app is listed. An empty input or an empty resulting list returns without any request or
	 * callback.
	 */
	public void sendAppList(final Context context, final boolean notifyAfterSync, final Collection<AppEntry> apps, boolean asyncCall,
							final ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		if(apps.isEmpty())
		{
			return;
		}
		boolean partnerAppsOnly = AppUtils.isPartnerAppsOnly(context);
		String userUuid = SharedPreferencesProvider.g(context, "f", null);
		JSONObject body = new JSONObject();
		try
		{
			body.put("Platform", "android");
			if(partnerAppsOnly)
			{
				body.put("PartnerAppsOnly", true);
			}
			JSONArray appArray = new JSONArray();
			PackageManager packageManager = context.getPackageManager();
			Collection<PartnerApp> partnerApps = AppDatabase.UsageTracker.getPartnerApps(context);
			HashMap<String, PartnerApp> partnerAppsByPackage = new HashMap<>();
			System.out.println("Found partner apps: " + partnerApps.size());
			for(PartnerApp partnerApp : partnerApps)
			{
				partnerAppsByPackage.put(partnerApp.packageName, partnerApp);
			}
			for(AppEntry app : apps)
			{
				JSONObject appJson = new JSONObject();
				String packageName = app.packageName;
				appJson.put("AppID", packageName);
				appJson.put("InstalledAt", AppUtils.formatDate(new Date(app.installedAt)));
				boolean hasClick;
				// InstallSource is added whenever the partner record has a click or view id, even
				// in partner-apps-only mode where the app may then be dropped.
				if(partnerAppsByPackage.containsKey(packageName))
				{
					PartnerApp partnerApp = partnerAppsByPackage.get(packageName);
					if(partnerApp != null)
					{
						String clickUuid = partnerApp.clickUuid;
						String viewUuid = partnerApp.viewUuid;
						hasClick = clickUuid != null && !clickUuid.isEmpty();
						if(clickUuid != null || viewUuid != null)
						{
							JSONObject installSource = new JSONObject();
							installSource.put("ClickUUID", clickUuid);
							installSource.put("ViewUUID", viewUuid);
							installSource.put("AdFormat", "offerwall");
							appJson.put("InstallSource", installSource);
						}
					}
					else
					{
						hasClick = false;
					}
				}
				else
				{
					hasClick = false;
				}
				// Example: partnerAppsOnly true and a record with only a view id gives hasClick
				// false, so the app is not listed.
				if(hasClick || !partnerAppsOnly)
				{
					try
					{
						appJson.put("Installer", packageManager.getInstallerPackageName(packageName));
						if(packageManager.getLaunchIntentForPackage(packageName) != null)
						{
							appJson.put("HasLaunchIntent", true);
						}
					}
					catch(IllegalArgumentException e)
					{
						// getInstallerPackageName throws IllegalArgumentException for a package
						// that isn't installed; putting null into a JSONObject removes the key, so
						// Installer is simply absent.
						appJson.put("Installer", null);
					}
					// Flag 4 marks a system app.
					if((app.flags & 4) != 0)
					{
						appJson.put("HasSystemFlag", true);
					}
					appArray.put(appJson);
				}
			}
			if(appArray.length() == 0)
			{
				return;
			}
			body.put("UserApps", appArray);
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build the request body", ex);
		}
		String path = String.format("/v1/user/%s/device/%s/sdk/%s/applist", userUuid, deviceId, sdkHash);
		sendEvent(context, "send_device_apps", "system", null, null, null, true);
		// The app list is posted gzip-compressed.
		postRequest(context, path, body, null, null, true, asyncCall, new ApiResponseHandler(context)
		{
			@Override
			public void onResponse(JSONObject response)
			{
				String logMessage = "JSONObject " + response;
				// Without an Apps object, the reply is forwarded unchanged and no local state is
				// updated, not even the app list.
				JSONObject installedApps = response.optJSONObject("Apps");
				if(installedApps == null)
				{
					if(apiResponse != null)
					{
						apiResponse.onResponse(response);
					}
					return;
				}
				// Every stored partner app is first set to not installed, and only packages named
				// in Apps are set back, so the reply is treated as the complete installed set.
				HashMap<String, PartnerApp> partnerAppsByPackage = new HashMap<>();
				for(PartnerApp partnerApp : AppDatabase.UsageTracker.getPartnerApps(context))
				{
					partnerApp.installed = false;
					partnerAppsByPackage.put(partnerApp.packageName, partnerApp);
				}
				Iterator<String> iterator = installedApps.keys();
				while(iterator.hasNext())
				{
					String packageName = iterator.next();
					PartnerApp partnerApp = partnerAppsByPackage.get(packageName);
					if(partnerApp == null)
					{
						continue;
					}
					partnerApp.installed = true;
					JSONObject installedApp = installedApps.optJSONObject(packageName);
					if(installedApp != null)
					{
						// optString returns "" for a missing ClickUUID, so the stored click id
						// becomes empty rather than null.
						partnerApp.clickUuid = installedApp.optString("ClickUUID");
					}
					partnerAppsByPackage.put(partnerApp.packageName, partnerApp);
				}
				// Partner states are saved first, then the sync hook runs when notifyAfterSync is
				// set, then the sent apps are stored, and only then is the caller notified.
				AppDatabase.UsageTracker.savePartnerApps(context, partnerAppsByPackage.values());
				if(notifyAfterSync)
				{
					AppDatabase.UsageTracker.onAppListSynced(context);
				}
				AppDatabase.UsageTracker.saveAppEntries(context, apps);
				if(apiResponse != null)
				{
					apiResponse.onResponse(response);
				}
			}
		});
	}

	/**
	 * Sends the whole stored app list; the reply updates the partner apps and marks the list as
	 * synced.
	 */
	public void synchronize(Context context, boolean asyncCall)
	{
		sendAppList(context, true, AppDatabase.UsageTracker.getAppEntries(context).values(), asyncCall, new ApiResponseHandler(context));
	}

	/**
	 * Skips checkPreconditions, so it can run before consent; the device id is read straight from
	 * "c" with "error_reading" as fallback, and no JSON body object is built.
	 */
	public void sendTestRequest(Context context, String authToken, String testSdkHash, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		if(context == null)
		{
			if(apiResponse != null)
			{
				apiResponse.onError(new ANError(new AdjoeClientException("context is null")));
			}
			return;
		}
		String path = String.format("/v1/sdk/%s/device/%s/test", testSdkHash,
			SharedPreferencesProvider.g(context, "c", "error_reading"));
		HashMap<String, String> headers = new HashMap<>();
		if(authToken != null)
		{
			headers.put("Adjoe-SDKAuthToken", authToken);
		}
		// A null handler is replaced by a plain ApiResponseHandler because executeRequest calls
		// the handler without checking for null.
		postRequest(context, path, null, null, headers, false, asyncCall, apiResponse == null ? new ApiResponseHandler(context) : apiResponse);
	}

	/**
	 * Fetches the usage record for the stored user; a missing user id is written as "null" in the
	 * path.
	 */
	public void requestAppUsage(Context context, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		getRequest(context,
			String.format("/v1/user/%s/device/%s/sdk/%s/usage", SharedPreferencesProvider.g(context, "f", null),
				deviceId, sdkHash), null, asyncCall, apiResponse);
	}

	/**
	 * Copies the default headers, applies extraHeaders, then sets the per-request values, so the
	 * later values win on a clash: a caller can override a default header but not
	 * Adjoe-Request-ID.
	 */
	public final Map<String, String> buildHeaders(Context context, Map<String, String> extraHeaders)
	{
		HashMap<String, String> headers = new HashMap<>(defaultHeaders);
		SharedPreferencesProvider.d_2 prefs = SharedPreferencesProvider.f(context,
			new SharedPreferencesProvider.c_2("i", "boolean"), new SharedPreferencesProvider.c_2("f", "string"),
			new SharedPreferencesProvider.c_2("g", "string"), new SharedPreferencesProvider.c_2("bb", "string"),
			new SharedPreferencesProvider.c_2("bc", "string"));
		String userUuid = prefs.c("f", null);
		String externalUserId = prefs.c("g", null);
		boolean hasAccepted = prefs.d("i", false);
		String gender = prefs.c("bb", null);
		String dayOfBirth = prefs.c("bc", null);
		if(extraHeaders != null && !extraHeaders.isEmpty())
		{
			headers.putAll(extraHeaders);
		}
		// A new random UUID for every built request, so retries made by calling a method again
		// carry different ids.
		headers.put("Adjoe-Request-ID", UUID.randomUUID().toString());
		// The raw device id header is sent only after acceptance; the hashed id from the defaults
		// is sent regardless.
		if(hasAccepted)
		{
			if(deviceId != null)
			{
				headers.put("Adjoe-DeviceID", deviceId);
			}
		}
		if(userUuid != null)
		{
			headers.put("Adjoe-UserUUID", userUuid);
		}
		if(externalUserId != null)
		{
			headers.put("Adjoe-ExternalUserID", externalUserId);
		}
		if(gender != null)
		{
			headers.put("Adjoe-Gender", gender);
		}
		if(dayOfBirth != null)
		{
			headers.put("Adjoe-DayOfBirth", dayOfBirth);
		}
		headers.put("Adjoe-ConnectionType", String.valueOf(Utils.getNetworkType()));
		headers.put("Adjoe-Locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
		// String.valueOf turns a null user agent into the text "null", which the filter below
		// keeps.
		headers.put("Adjoe-BrowserUserAgent", String.valueOf(WebSettings.getDefaultUserAgent(context)));
		// Drop headers without a value.
		Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
		// Removal goes through the iterator, the only way to drop HashMap entries during iteration
		// without a ConcurrentModificationException.
		while(iterator.hasNext())
		{
			Map.Entry<String, String> entry = iterator.next();
			String value = entry.getValue();
			if(value != null && !value.isEmpty())
			{
				continue;
			}
			iterator.remove();
			String key = entry.getKey();
		}
		return headers;
	}

	/**
	 * Checks in a fixed order and throws on the first failure: null context, empty SDK hash, the
	 * stored "m" state mapping to FRAUD, "i" not set, then neither usage permission nor "bl".
	 */
	public void checkPreconditions(Context context) throws AdjoeClientException
	{
		if(context == null)
		{
			throw new AdjoeClientException("context is null");
		}
		if(sdkHash == null || sdkHash.isEmpty())
		{
			throw new AdjoeClientException("invalid SDK hash");
		}
		SharedPreferencesProvider.d_2 prefs = SharedPreferencesProvider.f(context,
			new SharedPreferencesProvider.c_2("m", "int"), new SharedPreferencesProvider.c_2("i", "boolean"),
			new SharedPreferencesProvider.c_2("bl", "boolean"));
		if(d1.a(prefs.a("m", 0)) == d1.FRAUD)
		{
			throw new AdjoeClientException("not available for this user");
		}
		if(!prefs.d("i", false))
		{
			throw new AdjoeClientException("user has not accepted TOS");
		}
		// Example: no usage permission but "bl" true passes; both missing fails with the
		// usage-permission message.
		if(!AppUtils.hasUsagePermission(context) && !prefs.d("bl", false))
		{
			throw new AdjoeClientException("user has not accepted usage permission");
		}
	}

	/**
	 * Fails silently: failed preconditions, a null container or no campaign hint return without a
	 * request or callback. For each campaign in the reply, it sends a click and, when the click
	 * reply has a TrackingLink, passes that link with the container and app id to t0.a.
	 */
	public void requestAutoCampaigns(final Context context, final FrameLayout container, boolean asyncCall)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			return;
		}
		SharedPreferencesProvider.d_2 prefs = SharedPreferencesProvider.f(context,
			new SharedPreferencesProvider.c_2("f", "string"), new SharedPreferencesProvider.c_2("ao", "boolean"));
		String userUuid = prefs.c("f", null);
		boolean hasCampaigns = prefs.d("ao", false) || !AppDatabase.UsageTracker.getPartnerApps(context).isEmpty();
		if(container != null && hasCampaigns)
		{
			getRequest(context, String.format("/v1/campaign-distribution/auto/user/%s/device/%s/sdk/%s/%s", userUuid, deviceId, sdkHash,
				Locale.getDefault().getLanguage()), null, asyncCall, new ApiResponseHandler(context)
			{
				@Override
				public void onResponse(JSONObject response)
				{
					String logMessage = "JSONObject " + response;
					try
					{
						// A missing or JSON-null Campaigns field means no clicks; any parse error
						// ends the loop, and clicks already sent stay sent.
						if(response.has("Campaigns") && response.get("Campaigns") != JSONObject.NULL)
						{
							JSONArray campaigns = response.getJSONArray("Campaigns");
							for(int i = 0; i < campaigns.length(); i++)
							{
								JSONObject campaign = campaigns.getJSONObject(i);
								final String appId = campaign.getString("AppID");
								String clickUrl = campaign.getString("ClickURL");
								String creativeSetUuid = campaign.getString("CreativeSetUUID");
								// Each click is sent asynchronously, whatever asyncCall was for
								// the campaign request.
								AdjoeApiClient.this.sendCampaignClick(context, clickUrl, creativeSetUuid, true,
									new ApiResponseHandler(context)
									{
										@Override
										public void onResponse(JSONObject clickResponse)
										{
											String trackingLink = clickResponse.optString("TrackingLink", null);
											if(trackingLink != null)
											{
												t0.a(trackingLink, container, appId, null, null, null, t0.e_2.AUTO, null);
											}
										}
									});
							}
						}
					}
					catch(Exception ignore)
					{
					}
				}
			});
		}
	}

	/**
	 * Posts the given profile for the stored user; failed preconditions return silently, and a
	 * missing birth date is sent as the zero timestamp.
	 */
	public void sendUserProfile(Context context, String source, AdjoeUserProfile profile, boolean asyncCall)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			return;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("Gender", profile.a());
			Date dayOfBirth = profile.b();
			body.put("DayOfBirth", dayOfBirth != null ? AppUtils.formatDate(dayOfBirth) : "0001-01-01T00:00:00Z");
			body.put("Source", source);
			body.put("Platform", "android");
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build request body", ex);
		}
		postRequest(context,
			String.format("/v1/user/%s/device/%s/sdk/%s/profile", SharedPreferencesProvider.g(context, "f", null),
				deviceId, sdkHash), body, null, null, false, asyncCall, new ApiResponseHandler(context));
	}

	/**
	 * Shorthand for sendEvent with no context or extra objects.
	 */
	public void sendSimpleEvent(Context context, String message, String channel, AdjoeParams params, boolean asyncCall)
	{
		sendEvent(context, message, channel, null, null, params, asyncCall);
	}

	/**
	 * Reports a click that could not be completed; failed preconditions return silently, and the
	 * reply goes to a plain handler.
	 */
	public void sendFailedCampaignClick(Context context, String targetingGroup, String clickUuid, String appId, String campaignUuid,
										String reason, String resolvedUrl, String trackingLink, boolean asyncCall)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			return;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("ClickUUID", clickUuid);
			body.put("AppID", appId);
			body.put("CampaignUUID", campaignUuid);
			body.put("Reason", reason);
			body.put("ResolvedURL", resolvedUrl);
			body.put("TrackingLink", trackingLink);
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build request body", ex);
		}
		postRequest(context,
			String.format("/v1/failed-campaign-click/targeting-group/%s/user/%s/device/%s/sdk/%s", targetingGroup,
				SharedPreferencesProvider.g(context, "f", null), deviceId, sdkHash), body, null, null, false, asyncCall,
			new ApiResponseHandler(context));
	}

	/**
	 * Posts an event without running checkPreconditions, so events go out before consent. It
	 * returns quietly when the SDK hash is empty or no user id is stored. The path uses the hashed
	 * device id until "i" is true.
	 */
	public void sendEvent(Context context, String message, String channel, JSONObject eventContext, JSONObject extra,
						  AdjoeParams params, boolean asyncCall)
	{
		Context applicationContext = context.getApplicationContext();
		if(sdkHash == null || sdkHash.isEmpty())
		{
			return;
		}
		SharedPreferencesProvider.d_2 prefs = SharedPreferencesProvider.f(applicationContext,
			new SharedPreferencesProvider.c_2("f", "string"), new SharedPreferencesProvider.c_2("i", "boolean"));
		String userUuid = prefs.c("f", null);
		if(userUuid == null)
		{
			return;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("Platform", "android");
			body.put("Message", message);
			body.put("Timestamp", AppUtils.formatDate(new Date()));
			body.put("Timezone", TimeZone.getDefault().getID());
			body.put("Country", AppUtils.getCountry(applicationContext));
			body.put("Channel", channel);
			JSONObject contextJson = new JSONObject();
			contextJson.put("AppId", applicationContext.getPackageName());
			// -1 is only a default; an eventContext key named CampaignUUID replaces it in the
			// merge below.
			contextJson.put("CampaignUUID", -1);
			if(eventContext != null)
			{
				JSONArray names = eventContext.names();
				if(names != null)
				{
					for(int i = 0; i < names.length(); i++)
					{
						String name = names.getString(i);
						// Keys of eventContext are copied after the defaults, so a caller value
						// such as AppId replaces the default.
						contextJson.put(name, eventContext.get(name));
					}
				}
			}
			body.put("Context", contextJson);
			JSONObject extraJson = new JSONObject();
			extraJson.put("SDKVersion", String.valueOf(Adjoe.getVersion()));
			// The session id is a 10 character hex string created once per client.
			if(sessionId == null)
			{
				Random random = new Random();
				StringBuilder builder = new StringBuilder();
				while(builder.length() < 10)
				{
					// nextInt(16) gives one hex digit per pass, so the loop runs exactly ten
					// times, as in "3fa09c1e7b".
					builder.append(Integer.toHexString(random.nextInt(16)));
				}
				sessionId = builder.toString();
			}
			extraJson.put("SessionID", sessionId);
			if(extra != null)
			{
				JSONArray names = extra.names();
				if(names != null)
				{
					for(int i = 0; i < names.length(); i++)
					{
						String name = names.getString(i);
						// Caller extras are merged last, so they can replace SDKVersion or
						// SessionID.
						extraJson.put(name, extra.get(name));
					}
				}
			}
			body.put("Extra", extraJson);
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build the request body", ex);
		}
		Map<String, String> queryParams = AppDatabase.UsageTracker.toQueryParams(params);
		postRequest(applicationContext, String.format("/v1/user/%s/device/%s/sdk/%s/event", userUuid,
			prefs.d("i", false) ? deviceId : hashedDeviceId, sdkHash),
			body, queryParams, null, false, asyncCall, new ApiResponseHandler(applicationContext));
	}

	/**
	 * Posts a click record to clickUrl with type=1 appended; a null URL or creative set id is
	 * reported through onError without a request.
	 */
	public void sendCampaignClick(Context context, String clickUrl, String creativeSetUuid, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		if(clickUrl != null && creativeSetUuid != null)
		{
			JSONObject body = new JSONObject();
			try
			{
				body.put("CreativeSetUUID", creativeSetUuid);
				body.put("Timestamp", AppUtils.formatDate(new Date()));
				body.put("AdFormat", "offerwall");
			}
			catch(JSONException ex)
			{
				throw new ApiException(0, "Failed to build request body", ex);
			}
			postRequest(context, Uri.parse(clickUrl).buildUpon().appendQueryParameter("type", "1").toString(), body, null, null, false,
				asyncCall, apiResponse);
			return;
		}
		apiResponse.onError(new ANError("click url or creative set uuid is null"));
	}

	/**
	 * The path is appended to the fixed production host, and headers are built fresh with no
	 * extras.
	 */
	public void getRequest(Context context, String path, Map<String, String> queryParams, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		String logMessage = "HTTP GET " + path + " with query params " + queryParams;
		executeRequest(AndroidNetworking.get("https://prod.adjoe.zone" + path).addHeaders(buildHeaders(context, null))
										.addQueryParameter(queryParams).build(), asyncCall, apiResponse);
	}

	/**
	 * With useGzip, a one-off client is derived from httpClient via newBuilder, which keeps its
	 * timeouts and interceptor and adds GzipRequestInterceptor. Otherwise the request uses the
	 * client registered at construction.
	 */
	public final void postRequest(Context context, String path, JSONObject body, Map<String, String> queryParams,
								  Map<String, String> extraHeaders, boolean useGzip, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		String logMessage = "HTTP POST " + path + " with JSON body " + body;
		ANRequest.PostRequestBuilder builder = AndroidNetworking.post("https://prod.adjoe.zone" + path)
																.addHeaders(buildHeaders(context, extraHeaders))
																.addQueryParameter(queryParams).addJSONObjectBody(body);
		executeRequest((useGzip ? builder.setOkHttpClient(httpClient.newBuilder().addInterceptor(new GzipRequestInterceptor()).build())
								: builder).build(), asyncCall, apiResponse);
	}

	/**
	 * Plain JSON post with no query parameters, extra headers or compression.
	 */
	public void postJson(Context context, String path, JSONObject body, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		postRequest(context, path, body, null, null, false, asyncCall, apiResponse);
	}

	/**
	 * Unlike most request methods here, it throws AdjoeClientException to the caller for failed
	 * preconditions or an unavailable usage service instead of reporting through a handler. It
	 * does nothing below API 21 or without usage permission.
	 */
	public void sendUsageHistory(final Context context, boolean asyncCall) throws AdjoeClientException
	{
		checkPreconditions(context);
		String userUuid = SharedPreferencesProvider.g(context, "f", null);
		// The usage history is only sent while no earlier upload was counted.
		if(Build.VERSION.SDK_INT >= 21 && AppUtils.hasUsagePermission(context) && SharedPreferencesProvider.b(context, "l", 0) == 0)
		{
			JSONObject body = new JSONObject();
			try
			{
				body.put("Platform", "android");
				JSONArray historyArray = new JSONArray();
				UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				PackageManager packageManager = context.getPackageManager();
				if(usageStatsManager == null)
				{
					throw new AdjoeClientException("usage permission is not accepted");
				}
				long currentTimeMillis = System.currentTimeMillis();
				// Aggregates per package over the past 31,536,000,000 ms, i.e. 365 days.
				Map<String, UsageStats> usageStats = usageStatsManager.queryAndAggregateUsageStats(currentTimeMillis - 31536000000L,
					currentTimeMillis);
				if(usageStats == null)
				{
					throw new AdjoeClientException("usage permission is not accepted");
				}
				for(Map.Entry<String, UsageStats> entry : usageStats.entrySet())
				{
					JSONObject entryJson = new JSONObject();
					entryJson.put("AppID", entry.getKey());
					// Foreground time in whole seconds; 90,500 ms gives 90.
					entryJson.put("SecondsCum", entry.getValue().getTotalTimeInForeground() / 1000L);
					// An app counts as a system app here when it has no launch intent, a different
					// test from HasSystemFlag in sendAppList.
					boolean isSystemApp = packageManager.getLaunchIntentForPackage(entry.getKey()) == null;
					entryJson.put("IsSystemApp", isSystemApp);
					historyArray.put(entryJson);
				}
				body.put("UserAppsUsageHistory", historyArray);
			}
			catch(JSONException ex)
			{
				throw new ApiException(0, "Failed to build request body", ex);
			}
			postRequest(context, String.format("/v1/user/%s/device/%s/sdk/%s/usage_history", userUuid, deviceId, sdkHash), body, null, null,
				false, asyncCall, new ApiResponseHandler(context)
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							String logMessage = "JSONObject " + response;
							// The counter is read again at reply time and raised by one, which
							// closes the gate above for later calls; storage errors are swallowed.
							int uploadCount = SharedPreferencesProvider.b(context, "l", 0) + 1;
							ContentValues cv = new ContentValues();
							cv.put("l", uploadCount);
							System.nanoTime();
							try
							{
								ContentResolver contentResolver = context.getContentResolver();
								AtomicReference<Uri> providerUri = SharedPreferencesProvider.b;
								if(providerUri.get() == null)
								{
									SharedPreferencesProvider.o(context);
								}
								contentResolver.insert(providerUri.get().buildUpon().appendPath("insert").build(), cv);
							}
							catch(Exception e)
							{
								SharedPreferencesProvider.m(context, "Editor#apply", e);
							}
							System.nanoTime();
						}
						catch(Exception ignore)
						{
						}
					}

					@Override
					public void onError(ANError error)
					{
						super.onError(error);
					}
				});
		}
	}

	/**
	 * Uses the reward endpoint and turns its Apps map into AdjoePartnerApp objects for apps
	 * currently installed, plus an optional promo event. Every outcome, including string or array
	 * replies, reaches the listener as either campaigns or an error.
	 */
	public void requestInstalledPartnerApps(Context context, boolean asyncCall, final AdjoeCampaignListener listener)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			listener.onCampaignsReceivedError(new AdjoeCampaignResponseError(e));
			return;
		}
		String userUuid = SharedPreferencesProvider.g(context, "f", null);
		getRequest(context, String.format("/v1/reward/offerwall/sdk/%s/user/%s/device/%s", sdkHash, userUuid, deviceId), null, asyncCall,
			new ApiResponseHandler(context)
			{
				@Override
				public void onError(ANError error)
				{
					try
					{
						// If the base handler throws ApiException, the catch reports that
						// exception's status code instead.
						super.onError(error);
						if(listener != null)
						{
							listener.onCampaignsReceivedError(new AdjoeCampaignResponseError(new AdjoeServerException(
								"A server error occurred (HTTP " + error.getErrorCode() + ")", error)));
						}
					}
					catch(ApiException e)
					{
						if(listener != null)
						{
							listener.onCampaignsReceivedError(new AdjoeCampaignResponseError(new AdjoeServerException(
								"A server error occurred (HTTP " + e.statusCode + ")", e)));
						}
					}
				}

				@Override
				public void onResponse(String response)
				{
					if(listener != null)
					{
						listener.onCampaignsReceivedError(new AdjoeCampaignResponseError(new AdjoeServerException(
							"Unexpected server response (string)")));
					}
				}

				@Override
				public void onResponse(JSONArray response)
				{
					String logMessage = "Received a JSON array response \"" + response + "\" where a JSON object was expected";
					if(listener != null)
					{
						listener.onCampaignsReceivedError(new AdjoeCampaignResponseError(new AdjoeServerException(
							"Unexpected server response (JSONArray)")));
					}
				}

				@Override
				public void onResponse(JSONObject response)
				{
					String logMessage = "JSONObject " + response;
					if(listener != null)
					{
						try
						{
							List<AdjoePartnerApp> partnerApps = new ArrayList<>();
							new HashMap<>();
							JSONObject apps = response.getJSONObject("Apps");
							Iterator<String> iterator = apps.keys();
							while(iterator.hasNext())
							{
								String packageName = iterator.next();
								JSONObject app = apps.getJSONObject(packageName);
								app.optJSONObject("IntervalReward");
								Date installedAt = AppUtils.parseDate(app.getString("InstalledAt"));
								// InstalledAt and UnInstalledAt are required strings; a missing
								// one throws JSONException, which fails the whole response, not
								// just this app.
								Date uninstalledAt = AppUtils.parseDate(app.getString("UnInstalledAt"));
								// Only apps that are currently installed are reported.
								if(installedAt != null && (uninstalledAt == null || installedAt.after(uninstalledAt)))
								{
									String title = app.getString("AppTitle");
									String iconUrl = app.getString("AppIconURL");
									String imageUrl = app.getString("AppImageURL");
									String description = app.optString("AppDescription", null);
									String videoUrl = app.optString("AppVideoURL", null);
									boolean inAppPurchaseEnabled = app.optBoolean("InAppPurchaseEnabled", false);
									Date campaignCreatedAt = AppUtils.parseDate(app.optString("CampaignCreatedAt", null));
									double multiplier = app.optDouble("Multiplier", 1.0);
									String category = app.optString("AppCategory", null);
									String portraitImageUrl = app.optString("PortraitImageURL", null);
									String portraitVideoUrl = app.optString("PortraitVideoURL", null);
									int postInstallRewardCoins = app.optInt("PostInstallRewardCoins", 0);
									List<BaseAdjoePartnerApp.RewardLevel> rewardLevels = Collections.emptyList();
									// Reward levels are read only when PostInstallRewardCoins is
									// 0; then RewardConfigs must hold an array for this package,
									// or the whole response fails.
									if(postInstallRewardCoins == 0)
									{
										JSONArray rewardConfigs = response.getJSONObject("RewardConfigs").getJSONArray(packageName);
										List<BaseAdjoePartnerApp.RewardLevel> levels = new ArrayList<>(rewardConfigs.length());
										for(int i = 0; i < rewardConfigs.length(); i++)
										{
											JSONObject rewardConfig = rewardConfigs.getJSONObject(i);
											int level = rewardConfig.getInt("Level");
											long seconds = rewardConfig.getLong("Seconds");
											long coins = rewardConfig.getLong("Coins");
											levels.add(new BaseAdjoePartnerApp.RewardLevel(level, seconds, coins));
										}
										rewardLevels = levels;
									}
									partnerApps.add(new AdjoePartnerApp(packageName, title, description, iconUrl, imageUrl, videoUrl,
										installedAt, rewardLevels, false, null, null, inAppPurchaseEnabled, campaignCreatedAt, multiplier,
										category, portraitImageUrl, portraitVideoUrl, postInstallRewardCoins, null));
								}
							}
							double boostFactor = response.optDouble("EventBoostFactor", 1.0);
							Date boostStart = AppUtils.parseDate(response.optString("EventBoostStartDate", null));
							Date boostStop = AppUtils.parseDate(response.optString("EventBoostStopDate", null));
							// A promo event needs a factor above 1.0 and both dates; a factor of
							// 1.5 with a missing stop date gives null.
							AdjoePromoEvent promoEvent = boostFactor > 1.0 && boostStart != null && boostStop != null
								? new AdjoePromoEvent(boostFactor, boostStart, boostStop) : null;
							listener.onCampaignsReceived(new AdjoeCampaignResponse(partnerApps, promoEvent));
						}
						catch(JSONException e)
						{
							listener.onCampaignsReceivedError(new AdjoeCampaignResponseError(new AdjoeClientException(
								"Invalid server response", e)));
						}
					}
				}
			});
	}

	/**
	 * Requests a payout for the stored user. A failed precondition reaches the listener as a
	 * payout error whose code is derived from the TOS flag. Replies are then mapped to
	 * onPayoutExecuted or onPayoutError.
	 */
	public void requestPayout(Context context, boolean asyncCall, final AdjoePayoutListener listener)
	{
		SharedPreferencesProvider.d_2 prefs = SharedPreferencesProvider.f(context,
			new SharedPreferencesProvider.c_2("i", "boolean"), new SharedPreferencesProvider.c_2("f", "string"));
		String userUuid = prefs.c("f", null);
		// Read before the precondition check so the error below can use it; tosAccepted ^ 1 turns
		// 0 into 1, so that error carries 1 when terms aren't accepted and 0 otherwise.
		int tosAccepted = prefs.d("i", false) ? 1 : 0;
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			if(listener != null)
			{
				listener.onPayoutError(new AdjoePayoutError(tosAccepted ^ 1, e));
			}
			return;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("DeviceID", deviceId);
		}
		catch(JSONException ex)
		{
			throw new ApiException(0, "Failed to build request body", ex);
		}
		postRequest(context, String.format("/v1/reward/sdk/%s/user/%s/device/%s/payout", sdkHash, userUuid, deviceId), body, null, null,
			false, asyncCall, new ApiResponseHandler(context)
			{
				@Override
				public void onError(ANError error)
				{
					try
					{
						super.onError(error);
						if(listener != null)
						{
							// Only HTTP 400 is parsed: its body's Code field, 0 when absent,
							// becomes the error code; a 400 body that isn't JSON is reported as an
							// invalid response.
							if(error != null && error.getErrorCode() == 400)
							{
								try
								{
									int code = new JSONObject(error.getErrorBody()).optInt("Code", 0);
									listener.onPayoutError(new AdjoePayoutError(code));
								}
								catch(JSONException e)
								{
									listener.onPayoutError(new AdjoePayoutError(new AdjoeClientException("Invalid server response")));
								}
							}
							else
							{
								listener.onPayoutError(new AdjoePayoutError(new AdjoeClientException("Invalid server response", error)));
							}
						}
					}
					catch(ApiException e)
					{
						if(listener != null)
						{
							listener.onPayoutError(new AdjoePayoutError(new AdjoeServerException(
								"A server error occurred (HTTP " + e.statusCode + ")", e)));
						}
					}
				}

				@Override
				public void onResponse(String response)
				{
					if(listener != null)
					{
						listener.onPayoutError(new AdjoePayoutError(new AdjoeClientException("Unexpected server response (string)")));
					}
				}

				@Override
				public void onResponse(JSONArray response)
				{
					String logMessage = "Received a JSON array response \"" + response + "\" where a JSON object was expected";
					if(listener != null)
					{
						listener.onPayoutError(new AdjoePayoutError(new AdjoeClientException("Unexpected server response (JSONArray)")));
					}
				}

				@Override
				public void onResponse(JSONObject response)
				{
					String logMessage = "JSONObject " + response;
					if(listener != null)
					{
						try
						{
							// Coins is required; a reply without it reaches onPayoutError instead
							// of onPayoutExecuted.
							int coins = response.getInt("Coins");
							listener.onPayoutExecuted(coins);
						}
						catch(JSONException e)
						{
							listener.onPayoutError(new AdjoePayoutError(new AdjoeClientException("Invalid server response", e)));
						}
					}
				}
			});
	}

	/**
	 * Fetches reward totals; HTTP 404 is reported as no reward available, and other errors carry
	 * the HTTP status in the message.
	 */
	public void requestRewards(Context context, boolean asyncCall, final AdjoeRewardListener listener)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			listener.onUserReceivesRewardError(new AdjoeRewardResponseError(e));
			return;
		}
		String userUuid = SharedPreferencesProvider.g(context, "f", null);
		getRequest(context, String.format("/v1/reward/offerwall/sdk/%s/user/%s/device/%s", sdkHash, userUuid, deviceId), null, asyncCall,
			new ApiResponseHandler(context)
			{
				@Override
				public void onError(ANError error)
				{
					try
					{
						super.onError(error);
						if(listener != null)
						{
							if(error.getErrorCode() == 404)
							{
								listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeServerException(
									"no reward available for this user")));
							}
							else
							{
								listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeServerException(
									"A server error occurred (HTTP " + error.getErrorCode() + ")", error)));
							}
						}
					}
					catch(ApiException e)
					{
						if(listener != null)
						{
							listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeServerException(
								"A server error occurred (HTTP " + e.statusCode + ")", e)));
						}
					}
				}

				@Override
				public void onResponse(String response)
				{
					if(listener != null)
					{
						listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeClientException(
							"Unexpected server response (string)")));
					}
				}

				@Override
				public void onResponse(JSONArray response)
				{
					String logMessage = "Received a JSON array response \"" + response + "\" where a JSON object was expected";
					if(listener != null)
					{
						listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeClientException(
							"Unexpected server response(JSONArray)")));
					}
				}

				@Override
				public void onResponse(JSONObject response)
				{
					String logMessage = "JSONObject " + response;
					if(listener != null)
					{
						try
						{
							// All three fields are required; if any is missing, the listener gets
							// an invalid-response error and no partial reward.
							int coinsSum = response.getInt("CoinsSum");
							int availablePayoutCoins = response.getInt("AvailablePayoutCoins");
							int alreadySpentCoins = response.getInt("AlreadySpentCoins");
							AdjoeRewardResponse rewardResponse = new AdjoeRewardResponse(coinsSum, availablePayoutCoins, alreadySpentCoins);
							listener.onUserReceivesReward(rewardResponse);
						}
						catch(JSONException e)
						{
							listener.onUserReceivesRewardError(new AdjoeRewardResponseError(new AdjoeClientException(
								"Invalid server response", e)));
						}
					}
				}
			});
	}

	/**
	 * Same reward endpoint as requestRewards, but the raw reply goes to the caller's handler
	 * without conversion.
	 */
	public void requestRewardData(Context context, boolean asyncCall, ApiResponseHandler apiResponse)
	{
		try
		{
			checkPreconditions(context);
		}
		catch(AdjoeClientException e)
		{
			apiResponse.onError(new ANError(e));
			return;
		}
		String userUuid = SharedPreferencesProvider.g(context, "f", null);
		getRequest(context, String.format("/v1/reward/offerwall/sdk/%s/user/%s/device/%s", sdkHash, userUuid, deviceId), null, asyncCall,
			apiResponse);
	}

	/**
	 * Async requests report only through apiResponse. Sync requests report an error to apiResponse
	 * and then also throw ApiException with the HTTP code, so sync callers see both.
	 */
	public final void executeRequest(ANRequest<?> request, boolean asyncCall, final ApiResponseHandler apiResponse)
	{
		if(asyncCall)
		{
			request.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener()
			{
				@Override
				public void onResponse(Response okHttpResponse, String response)
				{
					if(response == null)
					{
						apiResponse.onError(new ANError("result == null"));
						return;
					}
					try
					{
						// Only the first character decides: a body with leading whitespace, or an
						// empty body, goes to onResponse(String) rather than being parsed.
						if(response.startsWith("{"))
						{
							apiResponse.onResponse(new JSONObject(response));
						}
						else if(response.startsWith("["))
						{
							apiResponse.onResponse(new JSONArray(response));
						}
						else
						{
							apiResponse.onResponse(response);
						}
					}
					catch(JSONException e)
					{
						// A body that starts like JSON but fails to parse goes to onError with the
						// raw text and the OkHttp response.
						apiResponse.onError(new ANError("Error parsing JSON response " + response, okHttpResponse, e));
					}
				}

				@Override
				public void onError(ANError error)
				{
					apiResponse.onError(error);
				}
			});
		}
		else
		{
			ANResponse response = request.executeForString();
			if(response == null)
			{
				apiResponse.onError(new ANError("response == null"));
				throw new ApiException(0, "response == null");
			}
			if(response.getError() != null)
			{
				apiResponse.onError(response.getError());
				throw new ApiException(response.getError().getErrorCode(), response.getError());
			}
			// executeForString yields the body text as the result, so the cast matches that
			// request type.
			handleResponse(response, (String) response.getResult(), apiResponse);
		}
	}

	/**
	 * Does the same dispatch as the async listener, but after reporting a null result or a parse
	 * failure to apiResponse it also throws ApiException. The thrown code is the HTTP code when
	 * known, otherwise 0.
	 */
	public final void handleResponse(ANResponse<?> response, String result, ApiResponseHandler apiResponse)
	{
		if(result == null)
		{
			apiResponse.onError(new ANError("result == null", response.getError()));
			int errorCode = response.getError() != null ? response.getError().getErrorCode() : 0;
			throw new ApiException(errorCode, "result == null", response.getError());
		}
		try
		{
			if(result.startsWith("{"))
			{
				apiResponse.onResponse(new JSONObject(result));
			}
			else if(result.startsWith("["))
			{
				apiResponse.onResponse(new JSONArray(result));
			}
			else
			{
				apiResponse.onResponse(result);
			}
		}
		catch(JSONException e)
		{
			apiResponse.onError(new ANError("Error parsing JSON response " + result, response.getOkHttpResponse(), e));
			throw new ApiException(0, "Error parsing JSON response " + result, e);
		}
	}
}
