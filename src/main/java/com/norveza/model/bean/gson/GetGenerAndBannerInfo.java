package com.norveza.model.bean.gson;

import com.norveza.android.INoProguard;

import java.io.Serializable;
import java.util.List;

/**
 * The server's general activities and banners, as Gson reads them; handed to the caller's
 * handler as they come.
 */
public class GetGenerAndBannerInfo implements INoProguard, Serializable {

    public List<Entry> gener;
    public List<Entry> banner;

    public static class Entry implements INoProguard, Serializable {
        public String id;
        public String title;
        public String imgUrl;
        public String jumpUrl;
    }
}
