/*
 * Empty class with no fields or methods.
 */
package com.norveza.y4.view;

public class ReadViewPlaceholder {
}
