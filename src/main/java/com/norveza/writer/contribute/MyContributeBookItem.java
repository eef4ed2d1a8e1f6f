/*
 * Holds the content of one row in a contribution list together with its checked and expanded
 * flags. Every accessor reads or writes its field directly, with no checks or copying. The nested
 * item type tells Header rows from Normal ones, and the bottom line type starts as NON.
 */
package com.norveza.writer.contribute;

import com.norveza.activity.personal.ItemBottomLineType;

public class MyContributeBookItem {
   

    /**
     * Stays null until setItemType is called.
     */
    private MyContributeBookItemType itemType;

    private String mTitle;

    private String description;

    /**
     * The numeric fields start at 0 and are stored as given, with no range checks.
     */
    private int mStatus;

    private int prizeStatus;

    private String time;
    
    private int prizeLevel;

    private int sortIndex;

    /**
     * Rank, sort index and the prize values are plain ints; this class never derives one from
     * another.
     */
    private int mRank;
    
    private String prizeName;

    private String prizeIntro;

    private String activityId;

    private int prizePublishType;

    private String failReason;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean checked;
    
    private boolean expanded;

    /**
     * Starts as NON, so a row with no explicit setting returns NON rather than null.
     */
    private ItemBottomLineType bottomLineType = ItemBottomLineType.NON;

    public MyContributeBookItemType getItemType() {
        return itemType;
    }

    public void setItemType(MyContributeBookItemType type) {
        this.itemType = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ItemBottomLineType getBottomLineType() {
        return bottomLineType;
    }

    public void setBottomLineType(ItemBottomLineType bottomLineType) {
        this.bottomLineType = bottomLineType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        this.mRank = rank;
    }

    public int getPrizeStatus() {
        return prizeStatus;
    }

    public void setPrizeStatus(int prizeStatus) {
        this.prizeStatus = prizeStatus;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public int getPrizeLevel() {
        return prizeLevel;
    }

    public void setPrizeLevel(int prizeLevel) {
        this.prizeLevel = prizeLevel;
    }

    public String getPrizeIntro() {
        return prizeIntro;
    }

    public void setPrizeIntro(String prizeIntro) {
        this.prizeIntro = prizeIntro;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getPrizePublishType() {
        return prizePublishType;
    }

    public void setPrizePublishType(int prizePublishType) {
        this.prizePublishType = prizePublishType;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /**
     * The type is package-private, so only code in this package can name it when calling
     * setItemType or reading getItemType.
     */
    enum MyContributeBookItemType {
        Header, Normal
    }
}
