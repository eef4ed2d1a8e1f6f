package com.norveza.database.dao.config;

/**
 * The red dots of the bookshelf screens, by key (see RedDotManager).
 */
public class RedDotConfig {
    public enum Key {
        bookshelf_more_red_dot
    }
}
