/*
 * Lets a tester apply skin packages found on disk under the cache root's skin directory. onCreate
 * scans that directory, treats each entry whose name parses as an integer as a skin id, reads its
 * buildinfo metafile, and lists the parsed skins with an apply button each. Applying saves a
 * SkinInfo that points at the skin's data.zip through NetSkinFileManager and then asks SkinManager
 * to apply it; the reset button applies the day request instead. The apply callbacks refresh the
 * adapter so the "in use" label follows SkinConfig's current skin id.
 */
package com.norveza.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.metafile.SkinMetafileParser;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤使用测试
 *
 */
public class DebugSkinTestActivity extends ActionBarActivity {

    /**
     * Static and reassigned in each onCreate; the apply buttons build file paths from it.
     */
    private static String skinDir;

    TextView tipsView;

    Button resetDayButton;

    ListView skinListView;

    List<SkinTestItem> skinItems;

    SkinTestAdapter skinAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_skin_test_layout);
        tipsView = (TextView) findViewById(R.id.tips_tv);
        resetDayButton = (Button) findViewById(R.id.reset_day_btn);
        skinListView = (ListView) findViewById(R.id.skin_test_listview);

        // Example: with a cache root of /x, skins are read from /x/skin, and skin 12 uses
        // /x/skin/12/buildinfo and /x/skin/12/data.zip.
        skinDir = CacheDirUtils.getCacheRootPath() + "/skin";
        tipsView.setText("展示 " + skinDir + " 下的皮肤文件");

        resetDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the day skin and refreshes the list labels once it is applied.
                SkinManager.applySkin(SkinRequestBuilder.buildDayRequest(), new SkinManager.SkinApplyCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        skinAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        skinItems = new ArrayList<>();
        File skinRoot = new File(skinDir);
        // A missing skin directory leaves the list empty.
        if (skinRoot.exists()) {
            for (File file : skinRoot.listFiles()) {
                // An entry whose name is not an integer throws at parseInt, as does a buildinfo
                // parse that throws; either is printed and the entry is left out of the list.
                try {
                    SkinTestItem testItem = new SkinTestItem();
                    testItem.skinId = Integer.parseInt(file.getName());
                    String buildInfoPath = skinDir + "/" + testItem.skinId + "/buildinfo";
                    testItem.buildInfo =
                            SkinMetafileParser.getInstance().parse(buildInfoPath);
                    skinItems.add(testItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        skinAdapter = new SkinTestAdapter();
        skinListView.setAdapter(skinAdapter);
    }

    class SkinTestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skinItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SkinTestItem item = skinItems.get(position);
            // Rows are inflated only when there is no recycled view; the child views are looked up
            // again on every call, since no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(DebugSkinTestActivity.this).inflate(R.layout.item_skin_test, null);
            }
            TextView displayNameTv = (TextView) convertView.findViewById(R.id.skin_display_name_tv);
            Button applyBtn = (Button) convertView.findViewById(R.id.skin_apply_btn);
            displayNameTv.setText(item.buildInfo.getDisplayName());

            // The label compares this row's id with SkinConfig's current id at bind time, which is
            // why both apply callbacks call notifyDataSetChanged.
            if (item.skinId == SkinConfig.getCurrentSkinId()) {
                applyBtn.setText("使用中");
            } else {
                applyBtn.setText("应用");
            }

            // A new listener is set on each bind and captures this row's item, so a recycled row
            // applies the skin it now shows.
            applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = skinDir + "/" + item.skinId + "/data.zip";
                    SkinUnit skinUnit = new SkinUnit(item.skinId, item.buildInfo.getVersion());
                    SkinInfo info = new SkinInfo();
                    info.setName(item.buildInfo.getDisplayName());
                    info.setVersion(item.buildInfo.getVersion());
                    info.setDownloadPath(path);
                    // The skin's info is saved before the apply request, with name and version
                    // from buildinfo and the local data.zip as its download path.
                    NetSkinFileManager.saveSkinInfo(skinUnit, info);

                    SkinManager.applySkin(SkinRequestBuilder.buildRequest(skinUnit), new SkinManager.SkinApplyCallback() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            ToastUtils.show("应用成功");
                            skinAdapter.notifyDataSetChanged();
                        }

                        // A failure also refreshes the list, so each label is recomputed against
                        // whichever skin is current.
                        @Override
                        public void onFailed() {
                            super.onFailed();
                            ToastUtils.show("应用失败");
                            skinAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * One scanned skin: its directory name as id and its parsed buildinfo.
     */
    public static class SkinTestItem {
        int skinId;

        SkinMetafileBuildInfo buildInfo;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DebugSkinTestActivity.class);
        ActivityNavigator.startActivity(context, intent);
    }
}
