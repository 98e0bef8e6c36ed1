/*
 * Exercises MainService through AppHost and by direct calls: the per-tick notification, how the
 * chosen network type follows connectivity changes, when a result is saved and broadcast, the
 * shift to a new day, the end of sampling on destroy, the database upgrade and byte formatting.
 * Counters are changed before awaiting, and the expected speeds are the change since the previous
 * tick, e.g. 8 to 9 MiB received reads 1 MB/s.
 */
package com.ralrotor.test3g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrotor.test3g.mamager.DatabaseManager;
import com.ralrotor.test3g.model.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    @Test
    public void tickShowsSpeedAndTotalsAndSavesToday() throws Exception {
        final AppHost host = new AppHost().network(ConnectivityManager.TYPE_WIFI, true).launch();
        // Received goes from 8 to 9 MiB and sent from 2 MiB to 2 MiB plus 2048, so a tick reads 1
        // MB/s down and 2 KB/s up; mobile received stays at 3 MiB, which leaves 6 of the 9 for
        // Wi-Fi.
        ShadowTrafficStats.setTotalRxBytes(9 << 20);
        ShadowTrafficStats.setTotalTxBytes((2 << 20) + 2048);
        assertTrue(host.await(() -> host.notification(R.id.txt_speed).equals("Speed: 1 MB/s")));
        assertEquals("2", host.notification(R.id.txt_upload));
        assertEquals("KB/s", host.notification(R.id.txt_hai));
        // The signal text is compared with the service's own getSignal, not with a fixed number.
        assertEquals(" " + host.service.get().getSignal() + "%", host.notification(R.id.txt_signal));
        assertEquals("Mobile: 3 MB", host.notification(R.id.txt_mobile_noti));
        assertEquals("WiFi: 6 MB", host.notification(R.id.txt_wifi_noti));
        // Today's total is 9 MB, the received count, even though 2 MiB were also sent.
        assertEquals("9 MB", host.service.get().getDatabaseManager().getArraySpeed().get(0).getTotal());
    }

    @Test
    public void networkChangeToMobileShowsMobileSpeed() throws Exception {
        final AppHost host = new AppHost().network(ConnectivityManager.TYPE_WIFI, true)
                .network(ConnectivityManager.TYPE_MOBILE, true).launch();
        // Wi-Fi drops while mobile stays up, so this pass picks mobile.
        host.network(ConnectivityManager.TYPE_WIFI, false).connectivityChange();
        assertEquals(MainService.OF_MOBILE, MainService.ofWho);
        // Mobile and total received both rise by 1 MiB, read as 1 MB/s; off Wi-Fi the name and
        // signal stay blank.
        ShadowTrafficStats.setMobileRxBytes(4 << 20);
        ShadowTrafficStats.setTotalRxBytes(9 << 20);
        assertTrue(host.await(() -> host.notification(R.id.txt_speed).equals("Speed: 1 MB/s")));
        assertEquals("", host.notification(R.id.txt_name));
        assertEquals("", host.notification(R.id.txt_signal));
    }

    @Test
    public void wifiWinsOverMobileAndNobodyClearsNameAndSignal() throws Exception {
        final AppHost host = new AppHost().network(ConnectivityManager.TYPE_WIFI, true)
                .network(ConnectivityManager.TYPE_MOBILE, true).launch();
        // With both networks connected, Wi-Fi is the chosen type.
        assertEquals(MainService.OF_WIFI, MainService.ofWho);
        assertTrue(host.notification(R.id.txt_name).contains("HomeNet"));
        host.network(ConnectivityManager.TYPE_WIFI, false).network(ConnectivityManager.TYPE_MOBILE, false)
                .connectivityChange();
        assertEquals(MainService.NOBODY, MainService.ofWho);
        assertEquals("", host.notification(R.id.txt_name));
        assertEquals("", host.notification(R.id.txt_signal));
        // The counters stand still, so the speed settles at 0 B/s.
        assertTrue(host.await(() -> host.notification(R.id.txt_speed).equals("Speed: 0 B/s")));
    }

    @Test
    public void handlingResultSavesTodayAndBroadcastsOnlyWhenTotalChanges() {
        AppHost host = new AppHost().launch();
        // Actions are recorded in delivery order, so a single COPA_RESULT before the done marker
        // means the second call sent nothing.
        final List<String> heard = new ArrayList<>();
        BroadcastReceiver ear = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(host.app);
        local.registerReceiver(ear, new IntentFilter(MainService.COPA_RESULT));
        local.registerReceiver(ear, new IntentFilter("done"));
        MainService service = host.service.get();
        // Both calls total 10 MiB (3 plus 7, then 4 plus 6); the total is unchanged, so today's
        // row keeps the first call's 3 MB mobile.
        service.handlingResult(totals(3 << 20, 7 << 20), MainService.OF_WIFI);
        service.handlingResult(totals(4 << 20, 6 << 20), MainService.OF_WIFI);
        // delivers the broadcasts sent so far, without running the service's next ticks
        local.sendBroadcastSync(new Intent("done"));
        assertEquals(Arrays.asList(MainService.COPA_RESULT, "done"), heard);
        BaseModel today = service.getDatabaseManager().getArraySpeed().get(0);
        assertEquals("3 MB", today.getMobile());
        assertEquals("10 MB", today.getTotal());
    }

    @Test
    public void newDayShiftsHistoryAndKeepsThirtyRows() throws Exception {
        TimeZone home = TimeZone.getDefault();
        // Pago Pago is UTC-11 and Kiritimati UTC+14, so switching the default zone moves the local
        // date forward without waiting for midnight; the JVM-wide default is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        try {
            AppHost host = new AppHost().launch();
            final DatabaseManager days = host.service.get().getDatabaseManager();
            // Waits for today's row to hold the 8 MiB launch total before the day changes.
            assertTrue(host.await(() -> days.getArraySpeed().get(0).getTotal().equals("8 MB")));
            List<BaseModel> before = days.getArraySpeed();
            // Formatted in the old zone, this is the date that should label row 1 after the shift.
            final String yesterday = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            assertTrue(host.await(() -> days.getArraySpeed().get(1).getDate().equals(yesterday)));
            List<BaseModel> after = days.getArraySpeed();
            // Still thirty rows: a new Today goes on top, each older row moves down one, and the
            // oldest row from before is dropped.
            assertEquals(30, after.size());
            assertEquals("Today", after.get(0).getDate());
            assertEquals("8 MB", after.get(1).getTotal());
            assertEquals(before.get(1).getDate(), after.get(2).getDate());
            assertEquals(before.get(28).getDate(), after.get(29).getDate());
        } finally {
            TimeZone.setDefault(home);
        }
    }

    @Test
    public void destroyStopsSampling() throws Exception {
        // Threads that exist before launch are taken out, so only the service's new sampler is
        // checked.
        final Set<Thread> before = samplers();
        AppHost host = new AppHost().launch();
        final List<Thread> started = new ArrayList<>();
        assertTrue(host.await(() -> {
            started.addAll(samplers());
            started.removeAll(before);
            return !started.isEmpty();
        }));
        host.service.destroy();
        // Waits up to three seconds for the sampler to end after destroy.
        started.get(0).join(3000);
        assertFalse(started.get(0).isAlive());
    }

    @Test
    public void upgradeRecreatesTheTable() {
        AppHost host = new AppHost();
        BaseModel day = new BaseModel(1, "Today", "1 MB", "2 MB", "3 MB");
        // The day is written at version 1; opening at version 2 and adding the same day again must
        // leave one row, so the upgrade cleared the old table.
        new DatabaseManager(host.app, DatabaseManager.DATABASE_NAME, null, 1).addSpeed(day);
        DatabaseManager upgraded = new DatabaseManager(host.app, DatabaseManager.DATABASE_NAME, null, 2);
        upgraded.addSpeed(day);
        assertEquals(1, upgraded.getArraySpeed().size());
    }

    /** The live threads that run the service's sampling loop. */
    private static Set<Thread> samplers() {
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                // Matches nested or anonymous classes of MainService by the "$" in their binary
                // name, anywhere on the thread's stack.
                if (frame.getClassName().startsWith(MainService.class.getName() + "$")) {
                    found.add(entry.getKey());
                }
            }
        }
        return found;
    }

    @Test
    public void convertBytesPicksTheUnit() {
        // Zero reads "0 MB", and 1536 bytes (1.5 KB) reads "2 KB", so the value is rounded to a
        // whole number of the chosen unit.
        assertEquals("0 MB", MainService.convertBytes(0));
        assertEquals("500 B", MainService.convertBytes(500));
        assertEquals("2 KB", MainService.convertBytes(1536));
        assertEquals("1 MB", MainService.convertBytes(1 << 20));
        assertEquals("3 GB", MainService.convertBytes(3L << 30));
    }

    /**
     * Builds the Message that handlingResult reads, with the mobile and Wi-Fi byte totals in its
     * data Bundle.
     */
    private static Message totals(long mobile, long wifi) {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_TOTAL_MOBILE", mobile);
        bundle.putLong("KEY_TOTAL_WIFI", wifi);
        Message message = new Message();
        message.setData(bundle);
        return message;
    }
}
