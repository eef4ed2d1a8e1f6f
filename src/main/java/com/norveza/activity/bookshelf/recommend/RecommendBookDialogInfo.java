package com.norveza.activity.bookshelf.recommend;

/**
 * The shelf's recommend-book dialog, as the shelf data holder keeps it (no caller reads its fields yet).
 */
public class RecommendBookDialogInfo {
}
