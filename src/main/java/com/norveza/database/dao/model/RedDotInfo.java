package com.norveza.database.dao.model;

/**
 * The red dots that mark something new.
 */
public class RedDotInfo {

    public enum RedDotType {
        my_favorite_red_dot
    }
}
