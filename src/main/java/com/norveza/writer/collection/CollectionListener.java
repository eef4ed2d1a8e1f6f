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
    void setEditMode(boolean editMode);

    /**
     * 设置selectAll菜单是否可用
     */
    void setSelectAllEnabled(boolean enabled);

    /**
     * 设置delete菜单是否可用
     */
    void setDeleteEnabled(boolean enabled);
}
