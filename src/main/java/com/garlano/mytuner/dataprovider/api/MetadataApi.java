/*
 * Signs metadata requests to a remote HTTP API, sends them and returns the first result. init must
 * run first: it loads the HMAC key from a string resource, builds a shared OkHttp client with a
 * disk cache and the signing interceptor, and builds a Retrofit service on top of that client. All
 * three are kept in static fields shared by every caller. fetchMetadata calls the service and
 * blocks for the answer. On the way out, HmacInterceptor reads the codename, device token and path
 * of each network request, replaces the token header with an Authorization header from
 * computeHmacHeader, and forwards the request.
 */
package com.garlano.mytuner.dataprovider.api;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.itunerlib.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public abstract class MetadataApi {

	public static MetadataService service;
	public static OkHttpClient httpClient;
	public static byte[] secretKey;

	public static void init(@NonNull Context context, @NonNull String baseUrl) {
		MetadataApi.secretKey = context.getString(R.string.metadata_secret_key).getBytes(StandardCharsets.UTF_8);

		// Registered as a network interceptor, so signing runs only for requests that actually
		// reach the network. The cache holds 1024 * 1024 * 10 = 10,485,760 bytes under the app's
		// cache directory.
		httpClient = new OkHttpClient.Builder()
				.addNetworkInterceptor(new HmacInterceptor())
				.cache(new Cache(new File(context.getCacheDir(), "http"), 1024 * 1024 * 10))
				.build();

		service = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(httpClient)
				.addCallAdapterFactory(GuavaCallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(MetadataService.class);
	}

	@Nullable
	public static RadioMetadata fetchMetadata(@NonNull String appCodename, long radioId, long time, @NonNull String deviceToken) {
		// Returns null instead of throwing when init has not run yet.
		if (service == null || httpClient == null) {
			// not initialized
			return null;
		}
		try {
			// Blocks the calling thread for up to 30 seconds on the future; radioId is sent as its
			// decimal string in radio_ids.
			RadiosMetadataResponse response = service.getMetadata(appCodename, String.valueOf(radioId), time, deviceToken).get(30, TimeUnit.SECONDS);
			if (response == null) {
				return null;
			}

			List<RadioMetadata> radiosMetadata = response.getRadiosMetadata();
			// Only a zero error code with a non-empty list counts as a result, and only the first
			// entry is returned even if several arrive.
			if (response.getErrorCode() == 0 && radiosMetadata != null && !radiosMetadata.isEmpty()) {
				return radiosMetadata.get(0);
			}

		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			// All three failures end in a null return; only a timeout prints its stack trace.
			if (e instanceof TimeoutException) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String computeAuthHeader(String appCodename, String deviceToken, String pathAndQuery)
			throws InvalidKeyException, NoSuchAlgorithmException  {
		// Delegates unchanged to computeHmacHeader.
		return computeHmacHeader(appCodename, deviceToken, pathAndQuery);
	}

	public static String computeHmacHeader(String appCodename, String deviceToken, String pathAndQuery)
			throws InvalidKeyException, NoSuchAlgorithmException  {
		// Example: codename abc, token t1 and path /v1/x?y=1 give the payload abc:t1:/v1/x?y=1,
		// which is signed with HmacSHA256 under the key loaded by init.
		String signaturePayload = appCodename + ":" + deviceToken + ":" + pathAndQuery;

		Mac mac = Mac.getInstance("HmacSHA256");
		SecretKeySpec secretKey = new SecretKeySpec(MetadataApi.secretKey, mac.getAlgorithm());
		mac.init(secretKey);

		byte[] digest = mac.doFinal(signaturePayload.getBytes(StandardCharsets.UTF_8));
		// The 32-byte digest becomes 43 URL-safe Base64 characters with no padding or line break.
		// The header therefore reads HMAC abc:t1: followed by those 43 characters.
		byte[] base64 = Base64.encode(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		return "HMAC " + appCodename + ":" + deviceToken + ":" + new String(base64, StandardCharsets.UTF_8);
	}

	public static class HmacInterceptor implements Interceptor {

		@NonNull
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			HttpUrl url = request.url();

			// The codename is read back from the query string the service built, and the token
			// from the header set by the @Header parameter.
			String appCodename = url.queryParameter("app_codename");
			// getFile gives the path plus the query string, which is exactly the part the
			// signature covers.
			String pathAndQuery = url.url().getFile();
			String deviceToken = request.header("X-DeviceToken");

			try {
				String authorization = computeAuthHeader(appCodename, deviceToken, pathAndQuery);

				// The device token header is removed after signing, so the token reaches the
				// server only inside Authorization.
				request = request
						.newBuilder()
						.removeHeader("X-DeviceToken")
						.header("User-Agent", "myTuner - Android")
						.header("Authorization", authorization)
						.header("Accept-Encoding", "gzip")
						.build();
				return chain.proceed(request);
			} catch (NoSuchAlgorithmException | InvalidKeyException e) {
				// Failures building the Mac are rethrown as IOException, the checked exception
				// intercept is allowed to throw, so the call fails rather than going out unsigned.
				throw new IOException("Could not calculate HMAC for request: " + pathAndQuery);
			}
		}
	}

	public interface MetadataService {

		/**
		 * Returns a Guava future through GuavaCallAdapterFactory. The X-DeviceToken header is
		 * there for HmacInterceptor to read and then strip.
		 */
		@GET("v1/metadata-api/apps/metadata")
		ListenableFuture<RadiosMetadataResponse> getMetadata(
				@Query("app_codename") String appCodename,
				@Query("radio_ids") String radioIds,
				@Query("time") long time,
				@Header("X-DeviceToken") String deviceToken);

	}
}
