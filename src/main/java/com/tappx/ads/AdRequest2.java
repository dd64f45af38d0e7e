/*
 * Builds a one-shot GET request that reports a tracking event: getUrl turns the TrackingParams and
 * DeviceInfo2 given at construction into query parameters on the base URL, while the body stays
 * null and only gzip headers are sent. Parameter names and several fixed values are constants
 * produced by StringCipher.decode. Three private switch helpers map the event, ad format and
 * response code held in TrackingParams to those constants. RequestFactory keeps the DeviceInfo2,
 * so callers pass only the per-event data and listeners, and gets a new request on each call.
 */
package com.tappx.ads;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

public class AdRequest2 extends BaseRequest {
    /**
     * All of these constants are decoded once, during class initialisation; getUrl and the switch
     * helpers reuse the same values for every request rather than decoding per call.
     */
    private static final String fixedValue = StringCipher.decode("AysxpX05kZ12OnTdkiR7Pw");
    private static final String fixedParam = StringCipher.decode("iBtzzz04ypQgatJHIsuj8w");
    private static final String trailingValue = StringCipher.decode("WzSy6jsUSuXuoVg1+m4oRWU6BoVrdPrcG2iu5tcTpJUN6XUaBZTjcG8KAA5RcDUo");
    private static final String trailingParam = StringCipher.decode("4Z1p2VUaFh9SAWYDUwLnXQ");
    private static final String literalParam = StringCipher.decode("dBRYu2XC0r7PGBfLSXfWuQ");
    private static final String timestampParam = StringCipher.decode("7lAm3cGZz4MMRzfjNT4s5w");
    private static final String presetValue = StringCipher.decode("MHbgKyYO5H/uK0grgLrVMixhdJgh1OHfVUl65WCRaxU");
    private static final String presetParam = StringCipher.decode("N5gpG7Pxuu+887sz13kNQw");
    private static final String numberParam = StringCipher.decode("vDU3uKqTEhpzSCM0bocKkA");
    private static final String sessionParam = StringCipher.decode("PWVgEqXaRFfESLvqHjfIdg");
    private static final String eventParam = StringCipher.decode("yyiUh8awVIgmdg2WjEr1IQ");
    private static final String sspTimeMetric = StringCipher.decode("Ik2g7rhiPwNfnnHGv0hBFA");
    private static final String efficiencyMetric = StringCipher.decode("ybXT8PW0RcY6oMyQYsnV6w");
    private static final String badFunctionalityMetric = StringCipher.decode("ADY73fDHPCauwGp+IdTymw");
    private static final String otherMetric = StringCipher.decode("Kcv8ywx7VkEF8v8esg9FjA");
    private static final String adFormatParam = StringCipher.decode("RPfAk50a5Rrr1K4MnNkzIw");
    private static final String bannerFormat = StringCipher.decode("D2jGYycvqpRHq0ZiPJS+fg");
    private static final String interstitialFormat = StringCipher.decode("RU/nbZW2Tqk4GJH3yh5Khw");
    private static final String mrectFormat = StringCipher.decode("s1f6npdjLSFSfEEv57JpAw");
    private static final String rewardedFormat = StringCipher.decode("tDSk4wQAT6OO8YCMiBHWQw");
    private static final String timeoutParam = StringCipher.decode("iqqDwgt0Du+xDs55Kovgwg");
    private static final String responseParam = StringCipher.decode("KtDHWDK/4tLP0ywuCl2D/A");

    private static final String okResponse = StringCipher.decode("jA74MCdFBn6x6Y+bz4E/Bg");
    private static final String noFillResponse = StringCipher.decode("ZhySHZ6PYGimH5lv5ItB/g");
    private static final String badRequestPrefix = StringCipher.decode("kXnBm0S0pgay/QYcuj7I4g");
    private static final String placeholder = StringCipher.decode("gMJzf8l9A5IAsyHqjcPKbw");
    private static final String timeoutResponse = StringCipher.decode("bCSYxaXOZ2+QoGYDIRTKEw5WZkmqc8WscVQn4rgKPoY");
    private static final String serverErrorResponse = StringCipher.decode("z+tIXtm+c/nJ+uSOA2/trVRyz9wBq5hy5XRRLk1zoso");
    private static final String badGatewayResponse = StringCipher.decode("RkqQKbek39WsL0SiHWQfcg");
    private static final String serviceUnavailableResponse = StringCipher.decode("piGJNSLZQMrGYuATCtsKRgmOegK71ZHOjxHSM1C37us");
    private static final String certificateErrorResponse = StringCipher.decode("2wrLN+UvMuNavpJD5ZaU6bapkHzQbOJlP+0vGj37mb0");
    private static final String unknownResponse = StringCipher.decode("nllq7lAP4AjfyZSQdh0SOg");
    private static final String extraParam = StringCipher.decode("OZiqevyxiK2oA3U+hCXsRw");
    private static final String totalParam = StringCipher.decode("c7Abgvex+z/36SJXyTiOpQ");
    /**
     * Source of the base URL that getUrl appends every query parameter to.
     */
    private final DeviceInfo2 userAgentSource;
    /**
     * Supplies each event-specific query value; getUrl reads it afresh on every call, so later
     * changes to this object show up in later URLs.
     */
    private final TrackingParams trackingData;

    @Override
    public byte[] getBody() {
        return null;
    }


    /**
     * Only HTTP_400 uses fallback, appending it to the bad-request prefix: a fallback of null
     * gives prefix plus placeholder, a fallback of "x" gives prefix plus "x". Any code without its
     * own case gives unknownResponse, and a null code makes the switch throw NullPointerException.
     */
    private String errorMessageFor(ResponseCode code, String fallback) {
        switch (code) {
            case HTTP_200:
                return okResponse;
            case HTTP_204_NOFILL:
                return noFillResponse;
            case HTTP_400:
                return badRequestPrefix + valueOrPlaceholder(fallback);
            case HTTP_408:
                return timeoutResponse;
            case HTTP_500:
                return serverErrorResponse;
            case HTTP_502:
                return badGatewayResponse;
            case HTTP_503:
                return serviceUnavailableResponse;
            case CERTIFICATE_ERROR:
                return certificateErrorResponse;
            default:
                return unknownResponse;
        }
    }

    private String valueOrPlaceholder(String candidate) {
        return candidate == null ? placeholder : candidate;
    }

    /**
     * An event without a case yields null, while a null event makes the switch throw
     * NullPointerException, which then aborts the whole getUrl call.
     */
    private String metricNameFor(TrackingParams.TrackingEvent event) {
        switch (event) {
            case SSP_TIME_MEASUREMENT:
                return sspTimeMetric;
            case EFFICIENCY_FUNCTION:
                return efficiencyMetric;
            case BAD_FUNCTIONALITY:
                return badFunctionalityMetric;
            case OTHER:
                return otherMetric;
            default:
                return null;
        }
    }

    /**
     * As with events, an unmatched format gives null and a null format throws NullPointerException
     * from the switch.
     */
    private String formatNameFor(AdFormat2 format) {
        switch (format) {
            case BANNER:
                return bannerFormat;
            case INTERSTITIAL:
                return interstitialFormat;
            case MRECT:
                return mrectFormat;
            case REWARDED:
                return rewardedFormat;
            default:
                return null;
        }
    }

    @Override
    public NetworkResponse parseNetworkResponse(NetworkRequest2 request) {
        // The reply body is never read: parsing yields a success carrying null, and the
        // PARSE_ERROR result appears only if building that success throws.
        try {
            return NetworkResponse.success(null);
        } catch (Exception e) {
            return NetworkResponse.error(new NetworkError(NetworkError.ErrorType.PARSE_ERROR));
        }
    }


    public AdRequest2(NetworkResponse.ErrorListener errorListener, NetworkResponse.ResponseListener responseListener, DeviceInfo2 deviceInfo2, TrackingParams trackingParams) {
        super(errorListener, responseListener);
        this.userAgentSource = deviceInfo2;
        this.trackingData = trackingParams;
        // Caching is off so each report goes to the network instead of being answered from a
        // stored reply.
        setShouldCache(false);
        setRetryPolicy(new RetryPolicy(10000, 1, 1.0f));
    }

    private String baseUrl() {
        return userAgentSource.getBaseUrl();
    }

    @Override
    public Map getHeaders() {
        // Case-insensitive ordering lets a lookup in any letter case, such as "content-encoding",
        // still find these entries.
        Map treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        treeMap.put("Content-Encoding", "gzip");
        treeMap.put("Accept-Encoding", "gzip");
        return treeMap;
    }

    @Override
    public Method2 getMethod() {
        return Method2.GET;
    }

    @Override
    public String getUrl() {
        // Parameters go on in a fixed order with the trailing pair last; the timestamp is taken
        // per call, so two calls on the same request give different URLs.
        Uri.Builder buildUpon = Uri.parse(baseUrl()).buildUpon();
        buildUpon.appendQueryParameter(timestampParam, String.valueOf(System.currentTimeMillis()));
        buildUpon.appendQueryParameter(literalParam, "2");
        buildUpon.appendQueryParameter(presetParam, presetValue);
        buildUpon.appendQueryParameter(numberParam, String.valueOf(301));
        buildUpon.appendQueryParameter(sessionParam, String.valueOf(trackingData.getSessionId()));
        buildUpon.appendQueryParameter(fixedParam, fixedValue);
        buildUpon.appendQueryParameter(eventParam, metricNameFor(trackingData.getEvent()));
        buildUpon.appendQueryParameter(adFormatParam, formatNameFor(trackingData.getFormat()));
        buildUpon.appendQueryParameter(timeoutParam, String.valueOf(trackingData.getTimeoutMillis()));
        buildUpon.appendQueryParameter(responseParam, errorMessageFor(trackingData.getResponseCode(), trackingData.getErrorMessage()));
        // Total is attempts times timeout, e.g. 3 attempts with a 5000 ms timeout gives "15000".
        buildUpon.appendQueryParameter(totalParam, String.valueOf(trackingData.getAttempts() * trackingData.getTimeoutMillis()));
        String extra = trackingData.getExtra();
        // The extra pair is added only when present, so URLs for events without extra data simply
        // lack that parameter.
        if (extra != null) {
            buildUpon.appendQueryParameter(extraParam, extra);
        }
        buildUpon.appendQueryParameter(trailingParam, trailingValue);
        return buildUpon.build().toString();
    }

    /**
     * Holds the DeviceInfo2 so that each create call needs only the event data and listeners; each
     * call returns a new, separate request.
     */
    public static class RequestFactory {
        private final DeviceInfo2 deviceInfo;

        public RequestFactory(DeviceInfo2 deviceInfo2) {
            this.deviceInfo = deviceInfo2;
        }

        public AdRequest2 create(TrackingParams trackingParams, NetworkResponse.ErrorListener errorListener, NetworkResponse.ResponseListener responseListener) {
            return new AdRequest2(errorListener, responseListener, deviceInfo, trackingParams);
        }
    }
}
