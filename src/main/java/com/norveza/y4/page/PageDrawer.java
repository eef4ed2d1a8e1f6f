package com.norveza.y4.page;

import android.graphics.Canvas;

/**
 * Page的抽象接口
 */
public interface PageDrawer {

    /**
     * 初始化画笔
     */
    void initPaint();


    /**
     * 画封面
     * @param canvas
     */
    void drawPage(Canvas canvas);


    /**
     * 是否横屏
     * 控制当前Page状态
     * @param isHorizontal
     */
    void setHorizontal(boolean isHorizontal);


}
