/*
 * Plain container for the pieces the bookshelf shows: recommendation data, the banner list,
 * check-in info, update info and a nested recommendation result. Every field starts null and is
 * read and written only through getters and setters, with no checks or copies, so callers share
 * the same list instances they set. The nested result groups bean groups, a recommend dialog and
 * notices under an int type taken from the TYPE_ constants.
 */
package com.norveza.model;

import com.norveza.activity.bookshelf.recommend.RecommendBookDialogInfo;
import com.norveza.checkin.data.CheckInInfo;
import com.norveza.douticket.DouTicketFetchManager;
import com.norveza.model.bean.NoticeBean;
import com.norveza.model.bean.gson.BookShelfRecommendData;
import com.norveza.model.bean.gson.GenerAndBannerInfo;
import com.norveza.service.update.UpdateInfo;

import java.util.List;

public class BookshelfDataHolder {
    /**
     * Type codes for BookshelfRecommendResult.type; TYPE_NONE marks a result whose kind has not
     * been set.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_BANNER = 3;

    private BookShelfRecommendData recommendData;
    private List<GenerAndBannerInfo> bannerInfos;

    private CheckInInfo checkInInfo;

    private UpdateInfo updateInfo;

    private BookshelfRecommendResult recommendResult;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public BookShelfRecommendData getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(BookShelfRecommendData recommendData) {
        this.recommendData = recommendData;
    }

    public List<GenerAndBannerInfo> getBannerInfos() {
        return bannerInfos;
    }

    public void setBannerInfos(List<GenerAndBannerInfo> bannerInfos) {
        this.bannerInfos = bannerInfos;
    }

    public CheckInInfo getCheckInInfo() {
        return checkInInfo;
    }

    public void setCheckInInfo(CheckInInfo checkInInfo) {
        this.checkInInfo = checkInInfo;
    }

    public BookshelfRecommendResult getRecommendResult() {
        return recommendResult;
    }

    public void setRecommendResult(BookshelfRecommendResult recommendResult) {
        this.recommendResult = recommendResult;
    }


    /**
     * Nothing here ties type to which of the three fields is filled; a result can carry any mix of
     * them, so readers must check each one for null.
     */
    public static class BookshelfRecommendResult {
        private List<DouTicketFetchManager.BeanGroup> results;
        private RecommendBookDialogInfo recommendDialog;
        private List<NoticeBean> notices;

        /**
         * Defaults to TYPE_NONE (-1) rather than 0, so a result that is never given a type is not
         * taken for TYPE_NORMAL.
         */
        private int type = TYPE_NONE;

        public List<DouTicketFetchManager.BeanGroup> getResults() {
            return results;
        }

        public void setResults(List<DouTicketFetchManager.BeanGroup> results) {
            this.results = results;
        }

        public RecommendBookDialogInfo getRecommendDialog() {
            return recommendDialog;
        }

        public void setRecommendDialog(RecommendBookDialogInfo recommendDialog) {
            this.recommendDialog = recommendDialog;
        }

        public List<NoticeBean> getNotices() {
            return notices;
        }

        public void setNotices(List<NoticeBean> notices) {
            this.notices = notices;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
