/*
 * Each service interface maps to one proxy in a concurrent map, created on first request from the
 * shared Retrofit of RetrofitProvider.
 */
package com.valvivel.encryptnet.net;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the Retrofit services of the app server, one instance per service interface.
 */
public final class RepositoryManager {
    public static final RepositoryManager INSTANCE = new RepositoryManager();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private RepositoryManager() {
    }

    public <T> T getService(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null) {
            instance = RetrofitProvider.getRetrofit().create(service);
            // Racing threads may each create a proxy; putIfAbsent keeps the first one stored, so
            // all callers share one.
            Object prior = services.putIfAbsent(service, instance);
            if (prior != null) {
                instance = prior;
            }
        }
        return service.cast(instance);
    }
}
