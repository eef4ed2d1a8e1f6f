package com.norveza.android;

/**
 * Marks a class whose names must survive code shrinking (reflection, JavaScript bridges).
 */
public interface INoProguard {
}
