package com.norveza.writer.collection;

/**
 * 收藏状态监听器
 */
public interface CollectionListener {
    /**
     * 收藏数据变化
     */
    void onDataChanged();

    /**
     * 设置ActionBar是否编辑模式
     */
    void onEditButtonVisibleChanged(boolean show);

    /**
     * 设置selectAll菜单是否可用
     */
    void onAllSelectedChanged(boolean selectAll);

    /**
     * 设置delete菜单是否可用
     */
    void onActionButtonEnabledChanged(boolean enabled);
}
