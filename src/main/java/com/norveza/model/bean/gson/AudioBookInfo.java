package com.norveza.model.bean.gson;

/**
 * The audio book facts that the discount check returns beside a book: play count and the
 * provider's introduction.
 */
public class AudioBookInfo {
    private int playCount;
    private String cpIntro;

    public int getPlayCount() {
        return playCount;
    }

    public String getCpIntro() {
        return cpIntro;
    }
}
