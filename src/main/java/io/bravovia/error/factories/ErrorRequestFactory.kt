/*
 * Assembles an ErrorReport for a partner adapter failure from the stored asset key, the partner
 * response, the asset key factory and device info.
 */
package io.bravovia.error.factories

import android.content.Context
import io.bravovia.Settings
import io.bravovia.error.models.ErrorReport
import io.bravovia.models.factories.AssetKeyFactory
import io.bravovia.models.factories.DeviceInfoFactory
import io.bravovia.models.factories.PartnerResponseFactory
import io.bravovia.partners.PartnerAdapter

internal object ErrorRequestFactory {
    /**
     * errorMessage holds the full stack trace text, including any causes; sdkVersion is a fixed
     * literal, not read at runtime.
     */
    suspend fun create(context: Context, adapter: PartnerAdapter, error: Throwable) = ErrorReport(
        assetKey = Settings.getAssetKey(context),
        partnerResponse = PartnerResponseFactory.create(context, adapter),
        responseAssetKey = AssetKeyFactory.create(context),
        appInfo = DeviceInfoFactory.create(),
        errorMessage = error.stackTraceToString(),
        sdkVersion = "1.8.5"
    )
}
