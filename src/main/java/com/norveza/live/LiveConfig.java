/*
 * Holds shared constants: string keys, integer codes, roles, statuses, levels, action names, and a
 * shared mutable list MEMBER_LIST that LiveHelper empties. Primitive and string fields with
 * literal initializers are compile-time constants, so callers inline them and reading them does
 * not initialize the class. Reading PACKAGE-derived HOST_LEAVE_ACTION, JOIN_TEXT or MEMBER_LIST
 * does initialize it. Initialization calls NorvezaApplication.getInstance() and getContext(), so
 * it must not run before the application object exists.
 */
package com.norveza.live;

import com.norveza.app.NorvezaApplication;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Several fields here are read from the application when the class loads, so NorvezaApplication must
 * already have an instance and context by then.
 */
public class LiveConfig {

    /**
     * 当前APP包名
     */
    private static final String PACKAGE = NorvezaApplication.getInstance().getPackageName();

    public static final String CHANNEL_ID = "channelId";

    public static final String HEAD_IMAGE = "headImg";

    public static final String SIGN = "sign";

    public static final String TIME_STAMP = "timestamp";

    public static final String STRING_ZERO = "0";

    public static final int SDK_CODE_7490 = 7490;

    public static final int SDK_APP_ID = 1400014813;

    public static final int LEVEL_5 = 5;

    public static final int ERROR_10000 = 10000;

    public static final int ERROR_10001 = 10001;

    public static final int ZERO_CODE = 0;

    public static final String EXIT_ACTION = "bd_sxb_exit";

    public static final int STATUS_NONE = 0;

    public static final int STATUS_1 = 1;

    public static final int STATUS_2 = 2;

    public static final int STATUS_INVALID = -1;

    public static final int ROLE_0 = 0;

    public static final int ROLE_1 = 1;

    public static final int ROLE_2 = 2;

    public static final int ROLE_3 = 3;

    public static final int ROLE_4 = 4;

    public static final int ROLE_5 = 5;

    public static final int ROLE_6 = 6;

    public static final int ROLE_7 = 7;

    public static final int ROLE_8 = 8;

    public static final int ROLE_9 = 9;

    public static final String SEPARATOR_SPACE = " ";

    public static final int TYPE_1_ALT = 1;

    public static final int TYPE_2_ALT = 2;

    public static final int TYPE_3_ALT = 3;

    public static final int TYPE_4_ALT = 4;

    public static final int TYPE_5_ALT = 5;

    public static final int TYPE_6_ALT = 6;

    public static final int KIND_1 = 1;

    public static final int KIND_2 = 2;

    /**
     * Same values as KIND_1 and KIND_2, so a single switch cannot list a KIND_n and its KIND_n_ALT
     * as separate cases; Java rejects duplicate case labels.
     */
    public static final int KIND_1_ALT = 1;

    public static final int KIND_2_ALT = 2;


    public static final int CODE_80001 = 80001;

    public static final int CODE_10017 = 10017;

    public static final int CODE_21381 = 21381;

    public static final int CODE_21386 = 21386;

    public static final int CODE_21387 = 21387;

    public static final int CODE_21389 = 21389;

    public static final int CODE_21388 = 21388;

    public static final int CODE_10006 = 10006;

    public static final int CODE_21335 = 21335;

    public static final int CODE_21308 = 21308;


    public static final int OPTION_1 = 1;

    public static final int OPTION_2 = 2;

    public static final String NICK_NAME_KEY = "nickName";

    /**
     * MSG_101 and CODE_101 hold the same value 101, as do MSG_102 and no CODE_ field, so they
     * cannot share one switch either.
     */
    public static final int MSG_101 = 101;

    public static final int MSG_102 = 102;

    public static final int CODE_12 = 12;

    public static final int CODE_13 = 13;

    public static final int CODE_14 = 14;

    public static final int CODE_15 = 15;

    public static final int CODE_100 = 100;

    public static final int CODE_101 = 101;

    public static final int CODE_10 = 10;

    public static final String MEMS_TYPE_KEY = "memsType";

    public static final String ACTION_PARAM_KEY = "actionParam";

    /**
     * Computed once at class initialization by appending to the app's package name, so the action
     * is specific to this package: a package com.example gives com.example.ACTION_HOST_LEAVE.
     */
    public static final String HOST_LEAVE_ACTION = LiveConfig.PACKAGE + ".ACTION_HOST_LEAVE";

    /**
     * Resolved from resources once, when the class initializes, in the locale active at that
     * moment; a later locale change does not update this field.
     */
    public static final String JOIN_TEXT = NorvezaApplication.getContext().getString(R.string.apply_join);

    public static final int CODE_10013 = 10013;

    public static final int MODE_0 = 0;

    public static final int MODE_1 = 1;

    public static final int FLAG_1 = 1;

    public static final String TEXT_KEY = "text";

    public static final String IMG_KEY = "img";

    public static final String DATA_KEY = "data";

    public static final String TOTAL_SDOUS_KEY = "totalSdous";

    public static final String BATCH_ID_KEY = "batchId";

    public static final String TOAST_KEY = "toast";

    public static final String NUM_KEY = "num";

    public static final int LIMIT_500 = 500;

    public static final int LIMIT_550 = 550;

    public static final String SEPARATOR_COLON = ": ";

    public static final String SEPARATOR_SPACES = "   ";

    public static final String LOCAL_ACTION = "live_local_action";

    public static final String LOCAL_DESTROY_ACTION = "live_local_destroy_action";

    public static final String DESTROY_DIALOG_KEY = "intent_live_destroy_dialog_activity_key";

    public static final String DESTROY_DIALOG_VALUE = "intent_live_destroy_dialog_activity_value";

    public static final int CODE_105 = 105;

    /**
     * The reference is final but the contents change at runtime and start empty; ArrayList is not
     * synchronized, so callers on different threads must coordinate access.
     */
    public static final List<String> MEMBER_LIST = new ArrayList<>();

    public static final String BOOK_RECOMMEND_KEY = "book_recommend_list_key";

    public static final String FLIPPER_FIRST_KEY = "key_live_flipper_first";
}
