/*
 * Launches with Wi-Fi up and lets three ticks run. Then it prints what a user would see: the
 * toolbar title, the month totals, each day row and the notification fields.
 */
package com.ralrotor.test3g;

import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().network(ConnectivityManager.TYPE_WIFI, true).launch();
        for (int tick = 1; tick <= 3; tick++) {
            // Received bytes go to 9, 10, then 11 MiB, one MiB more per tick, so each tick has
            // traffic to report.
            ShadowTrafficStats.setTotalRxBytes((8 + tick) << 20);
            host.tick();
        }
        System.out.println(((Toolbar) host.activity.get().findViewById(R.id.toolbar)).getTitle());
        for (int id : new int[]{R.id.txt_total_mobile, R.id.txt_total_wifi, R.id.txt_total_total}) {
            System.out.println(((TextView) host.activity.get().findViewById(id)).getText());
        }
        // One line per day row: date, mobile, Wi-Fi and total, separated by two spaces.
        for (int row = 0; row < host.list().getCount(); row++) {
            System.out.println(host.row(row, R.id.txt_date) + "  " + host.row(row, R.id.txt_mobile) + "  "
                    + host.row(row, R.id.txt_wifi) + "  " + host.row(row, R.id.txt_total));
        }
        // The notification texts print on one line, each followed by a space.
        for (int id : new int[]{R.id.txt_speed, R.id.txt_upload, R.id.txt_hai, R.id.txt_name, R.id.txt_signal,
                R.id.txt_mobile_noti, R.id.txt_wifi_noti}) {
            System.out.print(host.notification(id) + " ");
        }
        System.out.println();
    }
}
