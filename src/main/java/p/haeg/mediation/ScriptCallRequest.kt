/*
 * Bundles everything needed to call a script function against an ad object: a scope, an extractor
 * dispatcher and a callback dispatcher, the ad type, a weakly held target, md, the JsWrapperFlow,
 * the ad network class, the function name, and an optional result callback. The secondary
 * constructor fills both dispatchers, each from its own Y.a() call, and wraps the target in a
 * WeakReference.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Y

internal class ScriptCallRequest(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: AdObjectType,
    val from: WeakReference<Any>,
    val md: Int,
    val jsWrapperFlow: JsWrapperFlow,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val resultCallback: ((Any?) -> Unit)?,
) {

    /**
     * resultCallback defaults to null, so callers that need no result can leave it out.
     */
    constructor(coroutineScope: CoroutineScope, reflectionId: AdObjectType, from: Any, md: Int, jsWrapperFlow: JsWrapperFlow, adNetworkClass: Class<*>, functionName: String, resultCallback: ((Any?) -> Unit)? = null) : this(
        coroutineScope,
        Y.a(),
        Y.a(),
        reflectionId,
        WeakReference(from),
        md,
        jsWrapperFlow,
        adNetworkClass,
        functionName,
        resultCallback
    )
}
