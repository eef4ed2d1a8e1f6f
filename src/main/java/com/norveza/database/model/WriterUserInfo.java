/*
 * Maps one row of the writer_user_info table through ORMLite, with each field bound to a
 * C_-prefixed column and read or written only by its plain getter and setter. Every value is held
 * as a String, income, level and score included, so any parsing into numbers is left to the code
 * that reads them. The user id is the table's key, so the table holds at most one row per user.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A writer's profile as the account database keeps it.
 */
@DatabaseTable(tableName = "writer_user_info")
public class WriterUserInfo {
    @DatabaseField(columnName = "C_BEAN_INCOME")
    private String beanIncome;
    @DatabaseField(columnName = "C_LEVEL")
    private String level;
    @DatabaseField(columnName = "C_LEVEL_SECOND")
    private String levelSecond;
    @DatabaseField(columnName = "C_PEN_NAME")
    private String penName;
    @DatabaseField(columnName = "C_PEN_NAME_FAIL_REASON")
    private String penNameFailReason;
    @DatabaseField(columnName = "C_PEN_NAME_STATUS")
    private String penNameStatus;
    /**
     * ORMLite binds this column through the field itself, so the getter and setter name
     * getSDouIncome and setSDouIncome has no effect on the mapping.
     */
    @DatabaseField(columnName = "C_S_DOU_INCOME")
    private String sDouIncome;
    @DatabaseField(columnName = "C_SCORE")
    private String score;
    @DatabaseField(columnName = "C_UPGRADE_INFO")
    private String upgradeInfo;
    /**
     * The primary key; it is not generated, so it has to be set before the object is stored, and
     * ORMLite finds, updates and deletes the row by it.
     */
    @DatabaseField(columnName = "C_USER_ID", id = true)
    private String userId;

    public String getBeanIncome() {
        return beanIncome;
    }

    public void setBeanIncome(String beanIncome) {
        this.beanIncome = beanIncome;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelSecond() {
        return levelSecond;
    }

    public void setLevelSecond(String levelSecond) {
        this.levelSecond = levelSecond;
    }

    public String getPenName() {
        return penName;
    }

    public void setPenName(String penName) {
        this.penName = penName;
    }

    public String getPenNameFailReason() {
        return penNameFailReason;
    }

    public void setPenNameFailReason(String penNameFailReason) {
        this.penNameFailReason = penNameFailReason;
    }

    public String getPenNameStatus() {
        return penNameStatus;
    }

    public void setPenNameStatus(String penNameStatus) {
        this.penNameStatus = penNameStatus;
    }

    public String getSDouIncome() {
        return sDouIncome;
    }

    public void setSDouIncome(String sDouIncome) {
        this.sDouIncome = sDouIncome;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
