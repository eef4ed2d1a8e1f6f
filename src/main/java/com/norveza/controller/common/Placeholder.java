package com.norveza.controller.common;

/**
 * 占位类
 */
public final class Placeholder {
}
