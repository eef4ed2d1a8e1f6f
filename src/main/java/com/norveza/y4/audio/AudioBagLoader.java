package com.norveza.y4.audio;

import com.norveza.y4.audio.bean.AudioBagInfo;

/**
 * Asks the book server for the audio bag of an audio book's chapter (its address, size, length
 * and, when asked, the intro) for the current account. Runs on the calling thread.
 */
public class AudioBagLoader {

    /** The chapter's bag, or null when the server has none. */
    public static AudioBagInfo requestBagInfo(String userId, String bookId, String chapterId, boolean withIntro) {
        return AudioBagManager.getBagInfoOnline(bookId, chapterId, withIntro);
    }
}
