/*
 * Checks MainActivity against a running MainService through AppHost: the seeded thirty-day list,
 * the month totals, the list reload after a new total, the policy menu item and the rating prompt
 * on back.
 */
package com.ralrotor.test3g;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrotor.test3g.activity.MainActivity;
import com.ralrotor.test3g.mamager.DatabaseManager;
import com.ralrotor.test3g.model.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Same pattern as the date labels the tests compare against, and it uses the default locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");

    @Test
    public void launchSeedsThirtyDaysAndListsThem() {
        AppHost host = new AppHost().launch();
        assertEquals("Internet Speed Meter",
                ((Toolbar) host.activity.get().findViewById(R.id.toolbar)).getTitle().toString());
        // Launch on an empty database leaves thirty rows, newest first, with Today on top.
        assertEquals(30, host.service.get().getDatabaseManager().getArraySpeed().size());
        assertEquals(30, host.list().getCount());
        assertEquals("Today", host.row(0, R.id.txt_date));
        Calendar oldest = Calendar.getInstance();
        // Row 29 is 29 days back, because today plus 29 older days make the thirty rows.
        oldest.add(Calendar.DAY_OF_YEAR, -29);
        assertEquals(format.format(oldest.getTime()), host.row(29, R.id.txt_date));
    }

    @Test
    public void monthTotalsAddThisMonthsDaysByUnit() {
        AppHost host = new AppHost();
        // Rows are written at version 1 before launch, so the service finds them already there.
        DatabaseManager days = new DatabaseManager(host.app, DatabaseManager.DATABASE_NAME, null, 1);
        Calendar otherMonth = Calendar.getInstance();
        otherMonth.add(Calendar.MONTH, -6);
        // Expected totals: the other-month row is left out; Wi-Fi is 1 GB plus 1024 MB plus 0 MB,
        // which is 2 GB; mobile is 2 MB plus 1024 KB, which is 3 MB, and the 900000 B row adds
        // less than one more MB.
        days.addSpeed(new BaseModel(0, "Today", "2 MB", "1 GB", "-"));
        days.addSpeed(new BaseModel(1, format.format(new Date()), "1024 KB", "1024 MB", "-"));
        days.addSpeed(new BaseModel(2, format.format(otherMonth.getTime()), "5 MB", "5 GB", "-"));
        days.addSpeed(new BaseModel(3, format.format(new Date()), "900000 B", "0 MB", "-"));
        host.launch();
        assertEquals("3 MB", text(host, R.id.txt_total_mobile));
        assertEquals("2 GB", text(host, R.id.txt_total_wifi));
        assertEquals("2 GB", text(host, R.id.txt_total_total));
    }

    @Test
    public void listReloadsWhenServiceSavesNewTotal() throws Exception {
        final AppHost host = new AppHost().network(ConnectivityManager.TYPE_WIFI, true).launch();
        // Received bytes rise from 8 MiB to 20 MiB with Wi-Fi up, so row 0 should show 20 MB once
        // the service saves and the list reloads.
        ShadowTrafficStats.setTotalRxBytes(20 << 20);
        assertTrue(host.await(() -> host.row(0, R.id.txt_total).equals("20 MB")));
    }

    @Test
    public void privacyPolicyOpensInBrowser() {
        AppHost host = new AppHost().launch();
        // The click records a started activity on the app, read back here as the next one.
        shadowOf(host.activity.get()).clickMenuItem(R.id.item_policy);
        Intent browse = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://privacy-policy.example/android-privacy-policy/", browse.getDataString());
    }

    @Test
    public void backAsksForStarsUntilRated() {
        MainActivity screen = new AppHost().launch().activity.get();
        // The first back with no rating shows the dialog and keeps the activity open.
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        RatingBar stars = (RatingBar) shadowOf(dialog).getView();
        // A right key press raises the bar to one star as a user change, which the dialog stores
        // as rated, so the second back finishes the activity.
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads a view of the activity's layout as text, such as the month total fields.
     */
    private static String text(AppHost host, int id) {
        return ((TextView) host.activity.get().findViewById(id)).getText().toString();
    }
}
