/*
 * Detects a book command in the clipboard text and offers it to the user in a
 * CommandIdentifyDialog. onTabSelected starts a check only for the listed tabs, and only while
 * DialogStateManager reports no showing dialog. identifyCommand then reads the clipboard and
 * extracts and checks a book id with parseBookId. It adds title, book name and author with
 * parseTitleAndAuthor. If the resulting CommandInfo is valid, it clears the clipboard and
 * schedules the dialog. All state is static: the patterns, the marker string and the tab list are
 * fixed when the class loads.
 */
package com.norveza.service.share.command;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.activity.bookshelf.dialog.DialogStateManager;
import com.norveza.android.utils.ClipboardHelper;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.security.M9Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 暗号识别
 */
public class CommandIdentifyManager {

    private final static String TAG = CommonUtils.buildLogTag("CommandIdentifyManager");

    // 暗号特定的标识串
    private final static String validTag = "3ef99efb0d0bf364";

    // 正则表达式
    private final static Pattern hashPattern = Pattern.compile(".*?#(.*?)#.*?"); // 匹配#***#中的内容
    /**
     * Used with find(), so each 【...】 pair in the text yields one group, taken lazily up to the
     * next 】.
     */
    private final static Pattern titlePattern = Pattern.compile(".*?【(.*?)】.*?"); // 匹配【***】中的内容
    /**
     * Accepts only ASCII digits; because of the star it also matches an empty string.
     */
    private final static Pattern digitsPattern = Pattern.compile("[0-9]*"); // 匹配数字

    /**
     * Tab tags for which onTabSelected runs a check; any other tag is ignored.
     */
    private final static List<String> tagList = new ArrayList<>(); // 允许检测暗号时机对应的标识集合

    static {
        tagList.add("tag_bookshelf");
        tagList.add("tag_bookstore");
        tagList.add("tag_searchbook");
        tagList.add("tag_writer");
        tagList.add("tag_personal");
    }

    /**
     * 切换到指定tab时检查是否存在暗号
     * @param activity 上下文
     * @param tag tab对应的标识
     */
    public static void onTabSelected(Activity activity, String tag) {
        if (DialogStateManager.getShowingDialog() <= 0 && tagList.contains(tag)) {
            identifyCommand(activity);
        }
    }

    /**
     * 暗号识别
     * 判断剪切板内容是否符合暗号格式，并解析出bookId
     */
    public static boolean identifyCommand(Activity activity) {
        ClipboardHelper clipboard = ClipboardHelper.getInstance(activity);
        CharSequence text = clipboard.getText();
        if (TextUtils.isEmpty(text)) return false;

        String content = text.toString();

        // Step1: 判断是否包含书籍id信息，包含则返回id
        String bookId = parseBookId(content);
        // parseBookId can return an empty id, so both null and empty end the check here.
        if (TextUtils.isEmpty(bookId)) return false;

        CommandInfo commandInfo = new CommandInfo();
        commandInfo.setBookId(bookId);

        // Step2: 是否包含书名、书籍名信息，包含则解析出来并保存
        parseTitleAndAuthor(content, commandInfo);

        // The clipboard is cleared and the dialog shown only when CommandInfo accepts the parsed
        // fields; otherwise the text stays in the clipboard and false is returned.
        if (commandInfo.isValid()) {
            // 将剪切板清空
            clipboard.clear();

            // 暗号识别弹窗
            showCommandDialog(activity, commandInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析字符串中书籍id信息
     */
    private static String parseBookId(String content) {
        String bookId = "";
        Matcher m = hashPattern.matcher(content);
        // matches() needs the whole text to match, and . does not match line breaks, so text with
        // a line break is rejected. For "see #XYZ# now", group 1 is "XYZ", the text between the
        // first two # signs.
        if(m.matches()){
            bookId = m.group(1);
        }

        if (TextUtils.isEmpty(bookId)) return null;

        // M9解码
        String decodeContent = M9Util.m9decode(bookId);
        if (TextUtils.isEmpty(decodeContent)) return null;

        // split drops trailing empty strings, so "123|" yields one element and is rejected. A
        // decoded value starting with "|" yields an empty first part, which passes the digit check
        // and returns an empty id.
        String [] arr = decodeContent.split("\\|");
        if (arr == null || arr.length != 2) return null;

        bookId = arr[0];
        // The second part must equal validTag exactly, or the text is not treated as a command.
        if (!TextUtils.equals(validTag, arr[1])) return null;

        if (!digitsPattern.matcher(bookId).matches()) return null; // 不是全数字，返回无效
        return bookId;
    }

    /**
     * 解析字符串中书籍、作者信息
     */
    private static void parseTitleAndAuthor(String content, CommandInfo commandInfo) {
        List<String> groups = new ArrayList<>();
        Matcher m = titlePattern.matcher(content);
        while (m.find()) {
            groups.add(m.group(1));
        }

        // 包含2组【】时，依次为标题、书籍名|作者
        if (groups.size() == 2) {
            // With exactly two groups, the first is the title and the second holds book name and
            // author split by |. For "【Hi】 ... 【Book|Ann】" that gives title "Hi", book name "Book"
            // and author "Ann". Any other group count leaves all three unset.
            commandInfo.setTitle(groups.get(0));

            String authorAndName = groups.get(1);
            if (!TextUtils.isEmpty(authorAndName)) {
                String []arr = authorAndName.split("\\|");
                // A second group without exactly one | separator leaves book name and author unset
                // while the title is kept.
                if (arr != null && arr.length == 2) {
                    String bookname = arr[0];
                    String author = arr[1];
                    commandInfo.setBookName(bookname);
                    commandInfo.setAuthor(author);
                }
            }
        }
    }

    /**
     * 弹出暗号确认的弹窗
     * @param activity 上下文
     * @param commandInfo 目标书籍内容
     */
    private static void showCommandDialog(final Activity activity, CommandInfo commandInfo) {
        if (commandInfo == null || activity == null) return;
        final CommandIdentifyDialog dialog = new CommandIdentifyDialog(activity, commandInfo);
        // The type is recorded before the 400 ms delay; onTabSelected consults getShowingDialog()
        // before starting another check.
        DialogStateManager.setShowingDialog(dialog.getDialogType());

        // 延时400ms后弹出
        NorvezaApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity may have finished during the delay, in which case showing is
                    // skipped; any exception from show is logged and not rethrown.
                    if (!activity.isFinishing()) dialog.show();
                } catch (Exception e) {
                    LogUtils.error(TAG,e.getMessage());
                }
            }
        }, 400);
    }
}
