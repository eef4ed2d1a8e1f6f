/*
 * Callback that hands back the chapter count chosen in the privilege selection dialog.
 */
package com.norveza.payment.memberprivilege;

public interface PrivilegeSelectListener {

    /**
     * 章节权限选择监听
     */
    void onSelected(int privilegeNum);

}
