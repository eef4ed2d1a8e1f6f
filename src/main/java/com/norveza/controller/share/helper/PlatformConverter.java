/*
 * Translates the app's PLATFORM values to the share SDK's SHARE_MEDIA values and back, and builds
 * the platform array a share panel displays. It also checks whether the client a platform needs is
 * installed, and shortens text with a suffix. isPlatformAvailable relies on AppInstallChecker and
 * shows a toast through ShareUtils when the client is missing, so it has a visible side effect
 * besides its return value. Both single-value conversions return null for a null input or an
 * unmapped value.
 */
package com.norveza.controller.share.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.R;
import com.norveza.android.app.AppContext;
import com.norveza.controller.share.api.ShareAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台转换器
 */
public class PlatformConverter {

    /**
     * 根据平台转换成分享SDK的平台
     */
    public static SHARE_MEDIA toShareMedia(PLATFORM platform) {
        // Stays null when platform is null or falls into the default branch; the six named values
        // map one-to-one onto their SDK counterparts.
        SHARE_MEDIA shareMedia = null;
        if (platform != null) {
            switch (platform) {
                case WEIXIN:
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    break;
                case WEIXIN_CIRCLE:
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case QQ:
                    shareMedia = SHARE_MEDIA.QQ;
                    break;
                case QZONE:
                    shareMedia = SHARE_MEDIA.QZONE;
                    break;
                case SINA:
                    shareMedia = SHARE_MEDIA.SINA;
                    break;
                case MORE:
                    shareMedia = SHARE_MEDIA.MORE;
                    break;
                default:
                    // An unmapped value is logged only when ShareAgent.DEBUG is on, and null is
                    // returned either way.
                    if(ShareAgent.DEBUG)
                        Log.e("ShareAgent", "convertPlatform error: " + platform);
                    break;
            }
        }
        return shareMedia;
    }

    /**
     * 根据分享SDK的平台转换平台
     */
    public static PLATFORM toPlatform(SHARE_MEDIA shareMedia) {
        // Mirror of toShareMedia: the same six values map back, and anything else, or null, yields
        // null.
        PLATFORM platform = null;
        if (shareMedia != null) {
            switch (shareMedia) {
                case WEIXIN:
                    platform = PLATFORM.WEIXIN;
                    break;
                case WEIXIN_CIRCLE:
                    platform = PLATFORM.WEIXIN_CIRCLE;
                    break;
                case QQ:
                    platform = PLATFORM.QQ;
                    break;
                case QZONE:
                    platform = PLATFORM.QZONE;
                    break;
                case SINA:
                    platform = PLATFORM.SINA;
                    break;
                case MORE:
                    platform = PLATFORM.MORE;
                    break;
                default:
                    if (ShareAgent.DEBUG)
                        Log.e("ShareAgent", "convertPlatform error: " + shareMedia);

                    break;
            }
        }
        return platform;
    }

    /**
     * 根据平台列表转化为分享的平台列表
     */
    public static SHARE_MEDIA[] toShareMediaArray(List<PLATFORM> configPlatformList) {
        SHARE_MEDIA[] displayedPlatforms;
        if (configPlatformList != null && !configPlatformList.isEmpty()) {
            // An entry that toShareMedia cannot map is added as null, so the result keeps the
            // input's length and may hold null elements.
            List<SHARE_MEDIA> shareMediaList = new ArrayList<SHARE_MEDIA>();
            for (PLATFORM item : configPlatformList) {
                SHARE_MEDIA platform = PlatformConverter.toShareMedia(item);
                shareMediaList.add(platform);
            }

            // toArray fills this presized array in place and returns it, so displayedPlatforms
            // keeps the converted entries in input order.
            displayedPlatforms = new SHARE_MEDIA[shareMediaList.size()];
            shareMediaList.toArray(displayedPlatforms);
            if (displayedPlatforms != null && displayedPlatforms.length > 0) {
                return displayedPlatforms;
            }
        }

        // 默认分享平台：微信好友和朋友圈，新浪微博，QQ好友和QQ空间
        displayedPlatforms = new SHARE_MEDIA[]{ SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE };
        return displayedPlatforms;
    }

    /**
     * 检查指定平台是否可以使用进行分享 微信好友、朋友圈，需要安装微信客户端
     * QQ好友、QQ空间，需要安装QQ客户端
     */
    public static boolean isPlatformAvailable(PLATFORM platform) {
        // Starts true, so SINA, MORE and null are reported available without any check.
        boolean isAvailable = true;

        // Uses the global application context, so no Activity has to be supplied.
        Context context = AppContext.getContext();
        if (platform == PLATFORM.WEIXIN || platform == PLATFORM.WEIXIN_CIRCLE) {
            if (!AppInstallChecker.isWeixinAvailable(context)) {
                // The not-installed toast is shown here as part of the check, before false is
                // returned.
                ShareUtils.showToast(context.getString(R.string.umeng_socialize_text_weixin_no_install));
                isAvailable = false;
            }
        } else if (platform == PLATFORM.QQ || platform == PLATFORM.QZONE) {
            if (!AppInstallChecker.isQqInstalled(context)) {
                ShareUtils.showToast(context.getString(R.string.umeng_socialize_text_qq_no_install));
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    /**
     * 截取content当中指定长度的字符
     *
     * @param content 要截取的字符串内容
     * @param firstN  截取的长度
     * @param suffix  如果截取之后，追加的字符串
     */
    public static String truncateWithSuffix(String content, int firstN, String suffix) {
        // Null or empty content is returned unchanged. Example: ("abcdef", 4, "...") gives
        // "abcd...", while ("abc", 4, "...") returns "abc". The suffix is added after the cut, so
        // a shortened result is firstN plus the suffix length long. A negative firstN makes
        // substring throw for any non-empty content.
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > firstN) {
                content = content.substring(0, firstN) + suffix;
            }
        }
        return content;
    }
}
