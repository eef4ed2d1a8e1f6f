package com.norveza.model.bean.gson;

/**
 * One shelf banner, as the shelf data holder keeps it (no caller reads its fields yet).
 */
public class GenerAndBannerInfo {
}
