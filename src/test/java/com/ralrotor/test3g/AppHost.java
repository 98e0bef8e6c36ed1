/*
 * Drives the app in Robolectric for the tests. The constructor fixes the traffic counters and
 * Wi-Fi info, and network sets each connection's state; both must come before launch so that the
 * first connectivity pass sees them. After launch, connectivityChange, tick and await are how
 * later changes reach the service, whose ticks post work that runs only when the main looper is
 * idled. notification, list and row read back what the user would see.
 */
package com.ralrotor.test3g;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.ralrotor.test3g.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for StartApp and the tests: sets the traffic counters, Wi-Fi info and network
 * state, launches MainActivity with MainService created, started and bound, delivers connectivity
 * broadcasts and started intents, and lets the service's one-second ticks run.
 */
class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller for the service, so the binder handed to the activity and the service that
     * receives start commands are the same object.
     */
    final ServiceController<MainService> service = Robolectric.buildService(MainService.class);
    ActivityController<MainActivity> activity;

    AppHost() {
        // Counters are in MiB (3 << 20 is 3145728 bytes): mobile receives 3 and sends 1, all
        // networks receive 8 and send 2.
        ShadowTrafficStats.setMobileRxBytes(3 << 20);
        ShadowTrafficStats.setMobileTxBytes(1 << 20);
        ShadowTrafficStats.setTotalRxBytes(8 << 20);
        ShadowTrafficStats.setTotalTxBytes(2 << 20);
        // A known SSID and an RSSI of -60 give the service a network name and a signal level to
        // show when Wi-Fi is the chosen network.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf(wifiInfo).setRssi(-60);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    AppHost network(int type, boolean connected) {
        // Builds a NetworkInfo for that type, marked available, with the detailed and coarse
        // states both set to CONNECTED or both to DISCONNECTED; returning the host lets calls
        // chain before launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return this;
    }

    AppHost launch() {
        // Registered before the activity exists, so a bind request for MainService is answered
        // with this controller's binder instead of one from a fresh service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), service.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).create();
        service.create();
        activity.start().postCreate(null).resume().visible();
        // The first connectivity pass lets the service handle the network state set before launch.
        connectivityChange();
        return this;
    }

    void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast; Robolectric only records startService calls, so the loop
        // feeds each recorded intent, such as UpdateReceiver's, to onStartCommand until none are
        // left.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(started).startCommand(0, 1);
        }
    }

    void tick() throws InterruptedException {
        // Sleeps past one one-second tick, then runs what that tick posted to the main looper.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service's ticks until done holds, for at most five seconds. */
    boolean await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms, idling the looper each time; the check after the loop is the answer,
        // so a timeout returns false rather than throwing.
        for (int wait = 0; wait < 100 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    String notification(int id) {
        // Inflates the last foreground notification's RemoteViews so that the text of one view can
        // be read.
        View views = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
        return ((TextView) views.findViewById(id)).getText().toString();
    }

    ListView list() {
        return (ListView) activity.get().findViewById(R.id.list_view);
    }

    String row(int position, int id) {
        // Builds a fresh row with no view to recycle, so each read reflects the adapter's current
        // data.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
