package com.norveza.database.dao.impl;

/**
 * The keys of the app's one-time flags (red dots, guides) that RedDotManager and SettingsStore keep.
 */
public class FlagStore {

    public enum Flag {
        my_book_bag_red_dot, personal_center_red_dot, new_pull_version_red_dot, view_help_bookshelf_more
    }
}
