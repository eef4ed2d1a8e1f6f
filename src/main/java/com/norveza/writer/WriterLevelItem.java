/*
 * Builds the four display rows of the writer level strip, each with a color, caption, upgrade
 * text, level code and alpha. buildLevelList fills the rows from WriterConstants.levelItems and
 * highlights the row whose code equals the writer's level.
 */
package com.norveza.writer;

import android.content.res.Resources;
import android.text.TextUtils;

import com.norveza.app.NorvezaApplication;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 写手等级，描述
 */

public class WriterLevelItem {

    /**
     * 每级的用于标识不同颜色
     */
    private int color;

    /**
     * 等级名称
     */
    private String notice;

    /**
     * 升级说明
     */
    private String upgradeInfo;

    /**
     * 等级数字
     */
    private int level;

    /**
     * 每个级别的透明度
     */
    private float alpha;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * 等级item，用于界面显示改变，字体和图标颜色
     *
     * @param writerLevel     等级数值
     * @param level           第几级
     * @param upgradeInfoText 升级说明
     */
    public static List<WriterLevelItem> buildLevelList(int writerLevel, int level, String upgradeInfoText) {
        List<WriterLevelItem> datas = new ArrayList<>();

        Resources res = NorvezaApplication.getContext().getResources();
        // Blank items are added first so that setting each entry at its slot works whatever order
        // the map iterates in; a slot with no entry stays blank.
        for (int i = WriterConstants.NUM_ZERO_A; i < WriterConstants.LEVEL_SLOT_COUNT; i++) {
            datas.add(new WriterLevelItem());
        }

        for (Map.Entry<Integer, WriterThemeItem> entry : WriterConstants.levelItems.entrySet()) {
            WriterLevelItem item = new WriterLevelItem();
            StringBuilder n = new StringBuilder();
            // Example: writerLevel 102 and level 5 put at slot 1 the text_top_name_head text +
            // "认证作者" + "Lv5", with the background color and full alpha. If writerLevel matches no
            // key, every row is dimmed and none gets an upgrade text.
            if (writerLevel == entry.getKey()) {
                item.setColor(entry.getValue().getBgColor());
                item.setAlpha(WriterConstants.FULL_ALPHA);
                n.append(res.getString(R.string.text_top_name_head)).
                        append(entry.getValue().getName()).
                        append(WriterConstants.LEVEL_SUFFIX + level);

                // 没有升级说明时，按级别取默认提示
                if (TextUtils.isEmpty(upgradeInfoText)) {
                    // get returns a primitive int that is boxed here, so tip is never null. A
                    // level missing from levelTipStrings yields 0, which leads to an empty upgrade
                    // text.
                    Integer tip = WriterConstants.levelTipStrings.get(level);
                    if (tip != null && tip != 0) {
                        item.setUpgradeInfo(res.getString(tip));
                    } else {
                        item.setUpgradeInfo("");
                    }
                } else {
                    item.setUpgradeInfo(upgradeInfoText);
                }
            } else {
                item.setColor(entry.getValue().getFontColor());
                item.setAlpha(WriterConstants.DIM_ALPHA);
                n.append(entry.getValue().getName());
            }
            item.setNotice(n.toString());
            item.setLevel(entry.getKey());
            // Two entries with the same slot would overwrite each other.
            datas.set(entry.getValue().getPosition(), item);
        }
        return datas;
    }
}
