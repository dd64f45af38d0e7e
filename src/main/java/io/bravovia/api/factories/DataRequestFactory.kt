/*
 * Assembles the ApiRequest posted to the backend from the current state. It gathers one partner
 * entry per registered adapter, then the consents, the device identifier, device and app info and
 * the SDK asset key. These steps run one after another in the caller's coroutine, and a throw from
 * any of them ends the call. When getConfig is the caller, that throw becomes a failed Result.
 */
package io.bravovia.api.factories

import android.content.Context
import io.bravovia.api.requests.ApiRequest
import io.bravovia.consent.ConsentManager
import io.bravovia.identifier.IdentifierManager
import io.bravovia.models.Extras
import io.bravovia.models.factories.AppInfoFactory
import io.bravovia.models.factories.AssetKeyFactory
import io.bravovia.models.factories.DeviceInfoFactory
import io.bravovia.models.factories.PartnerResponseFactory
import io.bravovia.partners.PartnerRegistry

internal object DataRequestFactory {

    suspend fun create(context: Context, assetKey: String, extras: Extras? = null): ApiRequest {
        // An empty registry yields an empty partners list, not null.
        val partners = PartnerRegistry.adapters.map { PartnerResponseFactory.create(context, it) }
        val consents = ConsentManager.get(context)
        // Both the id and the type of the fetched identifier go into the request.
        val identifier = IdentifierManager.fetch(context)
        return ApiRequest(
            partners = partners,
            assetKey = assetKey,
            sdkAssetKey = AssetKeyFactory.create(context),
            consents = consents,
            device = DeviceInfoFactory.create(),
            extras = extras,
            app = AppInfoFactory.create(context),
            identifier = identifier.id,
            identifierType = identifier.type,
            sdkVersion = "1.8.5"
        )
    }
}
