package com.norveza.skin.data.metafile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads a skin package's buildinfo file: "key=value" lines giving displayName and version.
 */
public class SkinMetafileParser {

    private static final SkinMetafileParser sInstance = new SkinMetafileParser();

    public static SkinMetafileParser getInstance() {
        return sInstance;
    }

    /** Fails when the file can't be read or lacks a display name or an integer version. */
    public SkinMetafileBuildInfo parse(String path) throws IOException {
        Properties props = new Properties();
        Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try {
            props.load(reader);
        } finally {
            reader.close();
        }
        String name = props.getProperty("displayName");
        if (name == null || name.trim().isEmpty()) {
            throw new IOException("no displayName in " + path);
        }
        return new SkinMetafileBuildInfo(name.trim(), Integer.parseInt(props.getProperty("version", "").trim()));
    }
}
