/*
 * Reacts to Android subscription-change callbacks by resyncing state kept in SDKState and in the
 * owner NetworkCollector's lazily created collection manager.
 */
package com.pelmelix.m2sdk.data_collection.network;

import android.content.Context;
import android.telephony.SubscriptionManager;

import com.pelmelix.m2sdk.business.models.SubInfo;
import com.pelmelix.m2sdk.data_collection.mnsi_builder_strategies.MnsiBuilder;
import com.pelmelix.m2sdk.data_collection.mnsi_builder_strategies.MnsiBuilderFactory;
import com.pelmelix.m2sdk.data_collection.network.cell_info.CellInfoProvider;
import com.pelmelix.m2sdk.coroutines.CoroutineScopes;
import com.pelmelix.m2sdk.external.SDKState;

import kotlinx.coroutines.BuildersKt;

/**
 * Rebuilds the per-subscription builders and refreshes the stored SIM slots when the
 * device's subscriptions change.
 */
public final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener {

    @Override
    public void onSubscriptionsChanged() {
        SDKState.Companion companion = SDKState.Companion;
        // Seeds the SIM slots whenever the stored list is empty, even when the collector reports
        // no subscription update.
        if (companion.getInstance().getSimSlots$m2sdk_release().isEmpty()) {
            companion.getInstance().setSimSlots$m2sdk_release(CellInfoProvider.getSimSlots((Context) owner.contextLazy.getValue()));
        }

        // Builders are rebuilt only when the collector asks for it; clearing first drops builders
        // for subscriptions that are gone.
        if (NetworkCollector.shouldUpdateSubscriptions(owner)) {
            NetworkCollectionManager manager = (NetworkCollectionManager) owner.collectionManagerLazy.getValue();
            manager.builders.clear();
            for (SubInfo sub : CellInfoProvider.getSubscriptions(manager.context)) {
                MnsiBuilder builder = MnsiBuilderFactory.create(manager.context, sub.getId(), sub.getSimSlot());
                // Builders are keyed by their own key, so two subscriptions with the same key keep
                // only the last one.
                manager.builders.put(builder.getKey(), builder);
            }
            // The refresh runs synchronously before the update task is launched; the launch
            // returns at once, and the mask 3 leaves context and start at their defaults.
            owner.refresh();
            BuildersKt.launch$default(CoroutineScopes.collectionScope, null,
                    null, new SubscriptionUpdateTask(owner, null), 3, null
            );
            // SIM slots are read again after the rebuild, so the stored list matches the new
            // subscription set.
            companion.getInstance().setSimSlots$m2sdk_release(CellInfoProvider.getSimSlots((Context) owner.contextLazy.getValue()));
        }

    }

    public final NetworkCollector owner;

    public SubscriptionChangeListener(NetworkCollector owner) {
        this.owner = owner;
    }
}
