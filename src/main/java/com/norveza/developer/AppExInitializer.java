/*
 * In debug builds with the id_debug_appex setting on, loads the AppEx class by reflection and
 * calls its static initializeWithDefaults with the app context; any failure is only printed.
 */
package com.norveza.developer;

import android.content.Context;

import com.norveza.android.AndroidConfig;
import com.norveza.android.app.AppContext;

import java.lang.reflect.Method;

class AppExInitializer {
	public static void init() {
		if (AndroidConfig.DEBUG
				&& DeveloperSettings.getBoolean("id_debug_appex", false)) {
			try {
				Method method = Class.forName("com.pandora.appex.AppEx")
						.getMethod("initializeWithDefaults", Context.class);
				method.invoke(null, AppContext.get());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
