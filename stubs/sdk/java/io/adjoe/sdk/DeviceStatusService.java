// Stand-in for the Adjoe SDK's internal device-status service (io.adjoe.sdk.DeviceStatusService), which no registry serves: while running it records in preference "p" whether the screen is off.
package io.adjoe.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class DeviceStatusService extends Service {

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContentValues values = new ContentValues();
            values.put("p", Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
            SharedPreferencesProvider.o(context);
            context.getContentResolver().insert(SharedPreferencesProvider.b.get().buildUpon().appendPath("insert").build(), values);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    /** The connection that keeps the service bound. */
    public static class b_2 implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
