/*
 * A static table maps service names and interface types to factories, filled once by the static
 * block with the account, live and audio services. getService finds the factory by name and calls
 * create on every lookup. The cached factories build their object on the first successful call and
 * return that same instance afterwards. getServiceName maps an interface class back to its name.
 */
package com.norveza.controller.app;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.norveza.controller.account.AccountServiceImpl;
import com.norveza.controller.audio.AudioControllerImpl;
import com.norveza.controller.api.player.PlaybackController;
import com.norveza.controller.api.navigation.NavigationHandler;
import com.norveza.controller.api.account.UserProvider;
import com.norveza.controller.live.LiveNavigationHandler;

import java.util.HashMap;

final class ServiceRegistryInternal implements ServiceRegistry {

    private static final String TAG = "ServiceRegistry";

    /**
     * Static maps shared by all instances; each register call writes one entry to both.
     */
    private static final HashMap<Class<?>, String> typeToServiceName = new HashMap<Class<?>, String>();
    private static final HashMap<String, ServiceFactory<?>> nameToFactory = new HashMap<String, ServiceFactory<?>>();

    private final Context mContext;

    ServiceRegistryInternal(Context context) {
        this.mContext = context;
    }

    @Override
    public Object getService(Context context, String serviceName) {
        ServiceFactory<?> factory = nameToFactory.get(serviceName);
        // An unknown name, null included, gives null rather than an exception.
        return factory != null ? factory.create(context) : null;
    }

    @Override
    public String getServiceName(Class<?> type) {
        return typeToServiceName.get(type);
    }

    /**
     * Registering a name again replaces its factory, while the earlier type keeps mapping to that
     * name.
     */
    private static <T> void register(String serviceName, Class<T> type, ServiceFactory<T> serviceFactory) {
        typeToServiceName.put(type, serviceName);
        nameToFactory.put(serviceName, serviceFactory);
    }

    public static void logError(ServiceNotFoundException e) {
        // Processes with uids below FIRST_APPLICATION_UID log through wtf; app processes only log
        // a warning.
        if (Process.myUid() < Process.FIRST_APPLICATION_UID) {
            // System uids report this as a severe failure.
            Log.wtf(TAG, e.getMessage(), e);
        } else {
            Log.w(TAG, e.getMessage());
        }
    }

    static {
        // These literals equal ServiceLocator's ACCOUNT_SERVICE, LIVE_SERVICE and AUDIO_SERVICE,
        // so get(name) and getService(type) reach the same factory.
        register("account", UserProvider.class, new CachedServiceFactory<UserProvider>() {
            @Override
            public UserProvider createService() throws ServiceNotFoundException {
                return new AccountServiceImpl();
            }
        });

        register("live", NavigationHandler.class, new CachedServiceFactory<NavigationHandler>() {
            @Override
            public NavigationHandler createService() throws ServiceNotFoundException {
                return new LiveNavigationHandler();
            }
        });

        register("audio", PlaybackController.class, new CachedServiceFactory<PlaybackController>() {
            @Override
            public PlaybackController createService() throws ServiceNotFoundException {
                return new AudioControllerImpl();
            }
        });
    }

    public static class ServiceNotFoundException extends Exception {

        public ServiceNotFoundException(String serviceName) {
            super("No service published for: " + serviceName);
        }
    }

    abstract static class ServiceFactoryBase<T> implements ServiceFactory<T> {

    }

    /**
     * Override this class when the service should be cached on non-null value.
     */
    abstract static class CachedServiceFactory<T> implements ServiceFactory<T> {

        private T cachedService;

        @Override
        public T create(Context context) {
            // Locking on the factory makes concurrent first calls build one instance. If
            // createService throws or returns null, the field stays null, null is returned, and
            // the next call tries again.
            synchronized (this) {
                if (cachedService == null) {
                    try {
                        cachedService = createService();
                    } catch (ServiceNotFoundException e) {
                        logError(e);
                    }
                }
                return cachedService;
            }
        }

        /**
         * A ServiceNotFoundException thrown here is logged by create and becomes a null result.
         */
        public abstract T createService() throws ServiceNotFoundException;
    }

    /**
     * A service fetcher.
     */
    interface ServiceFactory<T> {

        /**
         * Returns the service instance.
         */
        T create(Context context);
    }

}
