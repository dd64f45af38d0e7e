/*
 * Player engine that hands the shared setup to BasePlayerEngine and leaves player creation to the
 * injected StreamEngineFactory, returning that factory's result unchanged.
 */
package com.cyleren;

import android.app.Application;
import android.os.Looper;

public final class StreamEngineProvider extends BasePlayerEngine {

    public final StreamEngineFactory engineFactory;

    public StreamEngineProvider(Application context, Looper eventLooper, PlayerConfig playerConfig, Clock clock, StreamEngineFactory engineFactory) {
        super(context, eventLooper, playerConfig, clock);
        this.engineFactory = engineFactory;
    }

    @Override
    public SerializedValueWrapper createPlayer(Application context, int[] videoBounds, AdaptiveConfig adaptiveConfig, PlayerConfig playerConfig) {
        return engineFactory.createPlayer(context, videoBounds, adaptiveConfig, playerConfig);
    }
}
