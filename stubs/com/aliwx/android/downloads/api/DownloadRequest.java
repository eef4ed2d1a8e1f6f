// Stand-in for the maker's downloads library: what to download and where to put it.
package com.aliwx.android.downloads.api;

import android.net.Uri;

import java.io.File;

public class DownloadRequest {

    final String url;
    final File file;
    final String category;
    final String groupId;

    private DownloadRequest(Builder b) {
        url = b.url;
        file = new File(b.dir, b.fileName);
        category = b.category;
        groupId = b.groupId;
    }

    public static Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    public static class Builder {
        private String url;
        private String dir;
        private String fileName;
        private String category;
        private String groupId;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDestination(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        /** Groups downloads of one business (see DownloadState.getGroupId). */
        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        /** This manager shows no notification of its own: the app draws its own. */
        public Builder hideNotification() {
            return this;
        }

        DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
