package com.norveza.skin.manager;

import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;

/**
 * Builds the requests that SkinManager applies.
 */
public class SkinRequestBuilder {

    /** A skin to put in use for one part of the app; a day request also ends night mode. */
    public static class SkinRequest {
        final SkinMetafileBuildInfo.TYPE type;
        final SkinUnit unit;
        final boolean day;

        SkinRequest(SkinMetafileBuildInfo.TYPE type, SkinUnit unit, boolean day) {
            this.type = type;
            this.unit = unit;
            this.day = day;
        }
    }

    /** Store skins skin the whole app; lower ids are the reader's page themes. */
    public static SkinRequest build(SkinUnit unit) {
        SkinMetafileBuildInfo.TYPE type = SkinConfig.isNetSkin(unit.getSkinId())
                ? SkinMetafileBuildInfo.TYPE.COMMON : SkinMetafileBuildInfo.TYPE.READ;
        return new SkinRequest(type, unit, false);
    }

    public static SkinRequest buildRequest(SkinUnit unit) {
        return build(unit);
    }

    /** Back to the built-in skin of the app's screens. */
    public static SkinRequest buildDefault() {
        return new SkinRequest(SkinMetafileBuildInfo.TYPE.COMMON, new SkinUnit(SkinConfig.DEFAULT_SKIN_ID, 0), false);
    }

    /** The built-in skin in day mode. */
    public static SkinRequest buildDayRequest() {
        return new SkinRequest(SkinMetafileBuildInfo.TYPE.COMMON, new SkinUnit(SkinConfig.DEFAULT_SKIN_ID, 0), true);
    }
}
