/*
 * Gives static access to services. init stores a single ServiceLocator holding the context and a
 * ServiceRegistry, and the lookup methods forward to that registry with the stored context. init
 * must run before any lookup, because getInstance returns the field unchecked and a null instance
 * throws. Only the first init takes effect; later calls are ignored even when they pass another
 * registry.
 */
package com.norveza.controller.app;

import android.content.Context;
import android.support.annotation.NonNull;

public class ServiceLocator {

    public static final String ACCOUNT_SERVICE = "account";
    public static final String LIVE_SERVICE = "live";
    public static final String AUDIO_SERVICE = "audio";

    private final ServiceRegistry registry;

    private final Context mContext;

    private static ServiceLocator sInstance;

    public static Object get(@NonNull String name) {
        final ServiceLocator locator = getInstance();
        return locator.registry.getService(locator.mContext, name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(@NonNull Class<T> type) {
        final ServiceLocator locator = getInstance();
        // The class is first mapped to its name; with ServiceRegistryInternal an unregistered
        // class yields a null name and then a null service.
        return (T) locator.registry.getService(locator.mContext, getServiceName(type));
    }

    public static String getServiceName(Class<?> type) {
        return getInstance().registry.getServiceName(type);
    }

    private ServiceLocator(Context context, ServiceRegistry registry) {
        this.mContext = context;
        this.registry = registry;
    }

    private static ServiceLocator getInstance() {
        return sInstance;
    }

    /**
     * Installs the app's own registry; called once at start (AppInstaller).
     */
    public static void init(Context context) {
        init(context, new ServiceRegistryInternal(context));
    }

    static void init(Context context, ServiceRegistry registry) {
        if (sInstance == null) {
            synchronized (ServiceLocator.class) {
                if (sInstance == null) {
                    // The first caller's context and registry are kept for the life of the
                    // process.
                    sInstance = new ServiceLocator(context, registry);
                }
            }
        }
    }

}
