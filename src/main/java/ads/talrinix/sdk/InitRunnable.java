package ads.talrinix.sdk;

import android.app.Application;
import android.content.Context;

import app.timing.AppContext;
import lib.timing.sdk.util.store.DbAccess;
import lib.timing.sdk.util.store.DbHelper;
import lib.timing.sdk.util.store.KeyValueStore;
import lib.timing.sdk.util.store.StoreLoadTask;

/**
 * The SDK's start with the application (BTSdkManager.initAsync, on its own thread): sets the SDK's
 * application and loads its saved values, so that they are there when the launcher activity reads
 * them (the VPN check's advertising id) before its own init.
 */
public final class InitRunnable implements Runnable {
    public final Context context;

    public InitRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AppContext.application = (Application) context.getApplicationContext();
        KeyValueStore store = KeyValueStore.Holder.INSTANCE;
        DbAccess dbAccess = DbAccess.Holder.INSTANCE;
        synchronized (DbHelper.class) {
            if (DbHelper.instance == null) {
                DbHelper.instance = new DbHelper(context, "talrinixDB.db", 1);
            }
            dbAccess.helper = DbHelper.instance;
        }
        dbAccess.helper.exec(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s)",
                "table_core", "KEY VARCHAR(30),VALUE VARCHAR"));
        // the store writes through once its table is there (values put before stay in its cache)
        store.dbAccess = dbAccess;
        new StoreLoadTask(store).run();
    }
}
