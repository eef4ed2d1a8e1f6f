package com.norveza.y4.model.domain;

import com.norveza.y4.view.SettingView;

/**
 * What the settings menu may offer on the current chapter: jumping to other chapters, changing
 * the text size, and what the top bar shows.
 */
public class ChapterBuyState {
    private final boolean chapterJumpEnabled;
    private final boolean textSizeAddEnabled;
    private final boolean textSizeReduceEnabled;
    private final boolean textSizeDefaultEnabled;
    private final SettingView.TopType topType;

    public ChapterBuyState(boolean chapterJumpEnabled, boolean textSizeAddEnabled, boolean textSizeReduceEnabled,
            boolean textSizeDefaultEnabled, SettingView.TopType topType) {
        this.chapterJumpEnabled = chapterJumpEnabled;
        this.textSizeAddEnabled = textSizeAddEnabled;
        this.textSizeReduceEnabled = textSizeReduceEnabled;
        this.textSizeDefaultEnabled = textSizeDefaultEnabled;
        this.topType = topType;
    }

    public boolean isChapterJumpEnabled() { return chapterJumpEnabled; }
    public boolean isTextSizeAddEnabled() { return textSizeAddEnabled; }
    public boolean isTextSizeReduceEnabled() { return textSizeReduceEnabled; }
    public boolean isTextSizeDefaultEnabled() { return textSizeDefaultEnabled; }
    public SettingView.TopType getTopType() { return topType; }
}
