// Stand-in for Google User Messaging Platform (not served): no consent server here. The region comes from the request's debug geography, else
// from the switch inEea; the user's answer in the form is the TC string a test hands to answerWith (none: the
// form is dismissed unanswered). An answer is written the way a TCF CMP writes it (IABTCF_* keys in the default
// shared preferences) and makes the status OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.iabtcf.decoder.TCString;
import com.iabtcf.utils.IntIterable;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener { void onConsentFormLoadSuccess(ConsentForm form); }
    public interface OnConsentFormLoadFailureListener { void onConsentFormLoadFailure(FormError error); }

    /** Test switches: the device's region when no debug geography is set, whether the update fails, the user's answer. */
    public static volatile boolean inEea = false;
    public static volatile FormError updateError = null;
    private static volatile String answerTcString = null;
    private static volatile String answerAdditionalConsent = null;

    public static void answerWith(String tcString, String additionalConsent) { answerTcString = tcString; answerAdditionalConsent = additionalConsent; }

    private static Info info;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (info == null) info = new Info(context.getApplicationContext());
        return info;
    }

    /** Forgets the device state (a new install). */
    public static synchronized void resetStandIn() { info = null; inEea = false; updateError = null; answerTcString = null; answerAdditionalConsent = null; }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
        Info information = (Info) getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!information.isConsentFormAvailable()) onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
            else onSuccess.onConsentFormLoadSuccess(information::show);
        });
    }

    static final class Info implements ConsentInformation {
        private final Context context;
        private int status = ConsentStatus.UNKNOWN;
        private boolean formAvailable;

        Info(Context context) {
            this.context = context;
            if (prefs().contains("IABTCF_TCString")) status = ConsentStatus.OBTAINED;
        }

        private SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(context); }

        @Override public synchronized int getConsentStatus() { return status; }
        @Override public synchronized boolean isConsentFormAvailable() { return formAvailable; }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            ConsentDebugSettings debug = params == null ? null : params.getConsentDebugSettings();
            int geography = debug == null ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED : debug.getDebugGeography();
            boolean eea = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED ? inEea
                    : geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            FormError error = updateError;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error != null) { onFailure.onConsentInfoUpdateFailure(error); return; }
                synchronized (this) {
                    formAvailable = eea;
                    if (!eea) status = ConsentStatus.NOT_REQUIRED;
                    else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
                }
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
            String tcString = answerTcString;
            if (tcString != null) {
                TCString tc = TCString.decode(tcString);
                prefs().edit()
                        .putString("IABTCF_TCString", tcString)
                        .putInt("IABTCF_gdprApplies", 1)
                        .putInt("IABTCF_CmpSdkID", tc.getCmpId())
                        .putInt("IABTCF_PolicyVersion", tc.getTcfPolicyVersion())
                        .putString("IABTCF_PurposeConsents", bits(tc.getPurposesConsent(), 11))
                        .putString("IABTCF_PurposeLegitimateInterests", bits(tc.getPurposesLITransparency(), 11))
                        .putString("IABTCF_AddtlConsent", answerAdditionalConsent == null ? "" : answerAdditionalConsent)
                        .commit();
                synchronized (this) { status = ConsentStatus.OBTAINED; }
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        }

        private static String bits(IntIterable set, int count) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= count; i++) sb.append(set.contains(i) ? '1' : '0');
            return sb.toString();
        }

        @Override public synchronized void reset() {
            status = ConsentStatus.UNKNOWN;
            formAvailable = false;
            prefs().edit().remove("IABTCF_TCString").remove("IABTCF_gdprApplies").remove("IABTCF_PurposeConsents")
                    .remove("IABTCF_PurposeLegitimateInterests").remove("IABTCF_AddtlConsent").commit();
        }
    }
}
