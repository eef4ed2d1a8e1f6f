/*
 * Keeps the built-in quote card backgrounds behind a lazily created singleton. getBgList fills the
 * cached list on first use, and getBgDrawable loads a fresh drawable by id. release drops both the
 * list and the instance.
 */
package com.norveza.service.share.digest.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds that the quote card offers (ids A1, A2, A3), built in with the app.
 */
public class DigestShareBgManager {

    /**
     * IDS and RES line up by index, so both arrays must change together.
     */
    private static final String[] IDS = {"A1", "A2", "A3"};
    private static final int[] RES = {R.drawable.digest_share_bg_a1, R.drawable.digest_share_bg_a2,
            R.drawable.digest_share_bg_a3};

    private static DigestShareBgManager instance;

    private final List<DigestShareBgData> bgList = new ArrayList<>();

    public static synchronized DigestShareBgManager getInstance() {
        if (instance == null) {
            instance = new DigestShareBgManager();
        }
        return instance;
    }

    /** Fills the list once; later calls keep it. */
    public static void loadBgData() {
        getInstance().getBgList();
    }

    public synchronized List<DigestShareBgData> getBgList() {
        // The list is filled only while it is empty, so repeated calls return the same entries and
        // their selected flags.
        if (bgList.isEmpty()) {
            Context context = AppContext.getContext();
            for (int i = 0; i < IDS.length; i++) {
                bgList.add(new DigestShareBgData(IDS[i], context.getResources().getDrawable(RES[i])));
            }
        }
        return bgList;
    }

    /**
     * Matches the id against IDS and loads a new drawable, separate from the list's thumbnail. For
     * example, "A2" is found at index 1 and loads digest_share_bg_a2. An unknown id or null gives
     * null.
     */
    public Drawable getBgDrawable(DigestShareBgData bgData) {
        if (bgData == null) {
            return null;
        }
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i].equals(bgData.getId())) {
                return AppContext.getContext().getResources().getDrawable(RES[i]);
            }
        }
        return null;
    }


    /**
     * After this call, the next getInstance makes a new manager, whose list refills on first use.
     */
    public void release() {
        synchronized (DigestShareBgManager.class) {
            bgList.clear();
            instance = null;
        }
    }
}
