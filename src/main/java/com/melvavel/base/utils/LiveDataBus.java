package com.melvavel.base.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** App-wide events: one live value per key that screens post to and observe. */
public final class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> channels = new ConcurrentHashMap<>();

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    public MutableLiveData<Object> with(String key) {
        // computeIfAbsent makes exactly one channel per key even when threads ask at once, so
        // poster and observer share it. A new observer first gets the last posted value.
        return channels.computeIfAbsent(key, k -> new MutableLiveData<>());
    }
}
