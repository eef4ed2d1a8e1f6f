/*
 * Shows every stored account as one text row in a plain list screen, with the account summary
 * added to the last row. onCreate reads the account list once from the account DAO into userList
 * and only then installs the adapter, which reads that list for its count and its rows. The list
 * is not reloaded on resume, so the screen shows the snapshot taken at creation. Rows reuse a
 * single inflated layout whose TextView is cached in a holder on the view's tag.
 */
package com.norveza.developer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;

import java.util.List;

/**
 * 账户信息展示界面
 *
 */
public class AccountInfoDisplayActivity extends ListActivity {
    /**
     * Snapshot of all accounts read in onCreate; the adapter indexes into it on every call, so it
     * must be set before setListAdapter.
     */
    List<UserInfo> userList;

    /**
     * Starts this screen through ActivityNavigator with an explicit intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AccountInfoDisplayActivity.class);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userList = AccountDao.getInstance().getALLDBAccount();

        setListAdapter(new AccountInfoAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static class AccountInfoViewHolder {
        TextView textView;
    }

    private class AccountInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountInfoViewHolder viewHolder;
            // A null convertView means there is no recycled row, so one is inflated and its
            // TextView is cached in a holder on the tag; a recycled row gets its holder back from
            // the tag instead of searching the layout again.
            if (convertView == null) {
                viewHolder = new AccountInfoViewHolder();
                convertView = LayoutInflater.from(AccountInfoDisplayActivity.this).inflate(
                        R.layout.item_dbinfo_view, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.contenttext);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AccountInfoViewHolder) convertView.getTag();
            }

            UserInfo currentInfo = userList.get(position);
            String userInfoStr = currentInfo.toFormatString();
            String textViewStr = userInfoStr;
            // Only the final row gets the summary. With three accounts, position 2 shows its own
            // text, a blank line, then AccountUtils.getAccountSummary(). With no accounts there
            // are no rows, so the summary does not appear.
            if (position == userList.size() - 1) {
                textViewStr += "\n\n" + AccountUtils.getAccountSummary();
            }
            viewHolder.textView.setText(textViewStr);
            return convertView;
        }
    }
}
