package com.norveza.activity.personal;

/** How a list item draws its bottom line. */
public enum ItemBottomLineType {
    NON
}
