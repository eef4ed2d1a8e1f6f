package com.norveza.developer;

import com.norveza.developer.DebugItemAdapter.DebugItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug screen's functions tab: rows that open the account dump, the shelf bookmark dump and
 * the local skin test screen.
 */
public class DebugPanel extends BaseDebugListActivity {

    /** Told the text the developer typed into an edit dialog. */
    public interface TextInputCallback {
        void onTextEntered(String text);
    }

    private static final String ACCOUNTS_ID = "id_fn_accounts";
    private static final String BOOKMARKS_ID = "id_fn_bookmarks";
    private static final String SKIN_TEST_ID = "id_fn_skin_test";

    @Override
    protected List<DebugItem> loadItems() {
        List<DebugItem> items = new ArrayList<DebugItem>();
        items.add(new DebugItem("查看账户数据库", null, ACCOUNTS_ID));
        items.add(new DebugItem("查看书架书签", null, BOOKMARKS_ID));
        items.add(new DebugItem("本地皮肤测试", null, SKIN_TEST_ID));
        return items;
    }

    @Override
    protected void onItemChosen(DebugItem item) {
        if (ACCOUNTS_ID.equals(item.id)) {
            AccountInfoDisplayActivity.launch(getContext());
        } else if (BOOKMARKS_ID.equals(item.id)) {
            BookMarkInfoDisplayActivity.launch(getContext());
        } else if (SKIN_TEST_ID.equals(item.id)) {
            DebugSkinTestActivity.launch(getContext());
        }
    }
}
