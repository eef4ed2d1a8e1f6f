package com.norveza.database.dao.impl;

/** The keys under which SettingsStore remembers the help guides that were shown. */
public class HelpDao {

    public enum HelpKey {
        view_help_shenma_search
    }
}
