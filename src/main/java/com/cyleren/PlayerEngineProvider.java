/*
 * Player engine that hands the shared setup to BasePlayerEngine and leaves player creation to the
 * injected EngineFactory, returning that factory's result unchanged.
 */
package com.cyleren;

import android.app.Application;
import android.os.Looper;

public final class PlayerEngineProvider extends BasePlayerEngine {

    public final EngineFactory engineFactory;

    public PlayerEngineProvider(Application context, Looper eventLooper, PlayerConfig playerConfig, Clock clock, EngineFactory engineFactory) {
        super(context, eventLooper, playerConfig, clock);
        this.engineFactory = engineFactory;
    }

    @Override
    public SerializedValueWrapper createPlayer(Application context, int[] videoBounds, AdaptiveConfig adaptiveConfig, PlayerConfig playerConfig) {
        return engineFactory.createPlayer(context, videoBounds, adaptiveConfig, playerConfig);
    }
}
