package com.norveza.y4.common.contants;

/** Where the reader moves to: pages, chapters, a chosen position, or a move taken back. */
public enum ReaderDirection {
    CURRENT,
    NEXT,
    PREV_PAGE,
    NEXT_CHAPTER,
    PREV_CHAPTER,
    REVERT_NEXT_CHAPTER,
    REVERT_PREV_CHAPTER,
    SPECIFIED,
    SPECIFIED_NEXT,
    SPECIFIED_PRE
}
