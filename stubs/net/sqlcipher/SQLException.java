// Stand-in for SQLCipher's error type: the app's databases run on Android's own SQLite here, so
// this is Android's SQLException under SQLCipher's name.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String message) {
        super(message);
    }
}
