/*
 * Holds one permission-name string constant, grouped under a nested PermissionNames class.
 */
package com.norveza.controller;

public final class PushConstants {

	public static final class PermissionNames {
		public static final String MIPUSH_RECEIVE_PERMISSION = "com.norveza.controllerpad.permission.MIPUSH_RECEIVE";
	}
}
