package com.norveza.model.bean.gson;

/**
 * The shelf's recommend data, as the shelf data holder keeps it (no caller reads its fields yet).
 */
public class BookShelfRecommendData {
}
