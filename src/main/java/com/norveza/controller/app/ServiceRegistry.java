package com.norveza.controller.app;

import android.content.Context;

/**
 * Lookup contract: resolve a class to a service name, then the name to an instance; either step
 * may return null.
 */
interface ServiceRegistry {

    /**
     * Gets the service instance of the specified service, or null if there isn't one.
     */
    Object getService(Context context, String serviceName);

    /**
     * Gets the name of the service that is represented by the specified class.
     * Returns null if the class is not a supported service.
     */
    String getServiceName(Class<?> serviceClass);

}
