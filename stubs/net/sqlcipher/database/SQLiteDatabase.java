// Stand-in for SQLCipher's database entry: the app's databases run on Android's own SQLite, which
// needs no native library; loading the "libraries" only keeps the app for the storage-full dialog.
package net.sqlcipher.database;

import android.app.Application;
import android.content.Context;

import net.sqlcipher.SQLiteFullExceptionDialog;

public class SQLiteDatabase {
    public static void loadLibs(Context context) {
        SQLiteFullExceptionDialog.getInstance().attach((Application) context.getApplicationContext());
    }
}
