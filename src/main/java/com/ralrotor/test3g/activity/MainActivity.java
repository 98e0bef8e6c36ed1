/*
 * Shows one row of mobile and Wi-Fi usage per day, read from MainService's database, and totals
 * for the current month. onCreate starts and binds MainService. When the binder arrives, initData
 * loads the rows, works out the totals with updateMonth and attaches the adapter. If the database
 * has no rows, updateMonth seeds 30 zero rows instead. While the activity is started, a local
 * broadcast receiver reloads the list on each MainService.COPA_RESULT broadcast.
 */
package com.ralrotor.test3g.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotor.test3g.MainService;
import com.ralrotor.test3g.R;
import com.ralrotor.test3g.adapter.MainAdapter;
import com.ralrotor.test3g.model.BaseModel;
import com.lib.rose.hope.comon.ConnectionNet;

import company.librate.DialogFiveStars;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity{
    private ListView listView;
    private Toolbar toolbar;
    private TextView txtTotalMobile, txtTotalWifi, txtTotal;
    /**
     * Set in onServiceConnected, so it stays null until the bind completes.
     */
    private MainService mService;
    private BroadcastReceiver receiver;
    private ArrayList<BaseModel> arraySpeed;
    private MainAdapter mainAdapter;
    /**
     * mobileAmount and wifiAmount hold the numeric part of the row updateMonth is counting, and
     * checkSize reads them.
     */
    private long mobileAmount = 0;
    private long wifiAmount = 0;
    private DialogFiveStars fiveStarsDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fiveStarsDialog = new DialogFiveStars(this, "");
        ConnectionNet.runSer(this);
        // Binding is asynchronous and its callback runs on the main thread after onCreate returns,
        // so initView has found listView before initData uses it.
        initService();
        initView();

    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        txtTotalMobile = findViewById(R.id.txt_total_mobile);
        txtTotalWifi = findViewById(R.id.txt_total_wifi);
        txtTotal = findViewById(R.id.txt_total_total);
        listView = findViewById(R.id.list_view);
        // Refills the same list object the adapter holds, so notifyDataSetChanged shows the new
        // rows without making a new adapter.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                arraySpeed.clear();
                arraySpeed.addAll(mService.getDatabaseManager().getArraySpeed());
                mainAdapter.notifyDataSetChanged();
            }
        };
        toolbar.setTitle("Internet Speed Meter");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_policy:
                privacyPolicy("https://privacy-policy.example/android-privacy-policy/");
                break;
            default:
                break;
        }

        // The super result is returned for every item, including the policy item.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the list only refreshes while the activity is
        // visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(MainService.COPA_RESULT));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the bind from initService. The service was also started with startService, so
        // it keeps running after this.
        unbindService(connection);
        super.onDestroy();
    }


    private void privacyPolicy(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the binder that MainService returns in this process.
            MainService.MyBinderMedia binder = (MainService.MyBinderMedia) service;
            mService = binder.getServiceMedia();
            initData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private void initService() {
        Intent intent = new Intent();
        intent.setClass(this, MainService.class);
        // Starting the service before binding keeps it alive beyond this activity's bind.
        // BIND_AUTO_CREATE creates it if it is not running.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }
    private void initData() {
        // The list must exist before updateMonth, because addEmptyDays appends to it when the
        // database is empty.
        arraySpeed = new ArrayList<BaseModel>();
        arraySpeed.addAll(mService.getDatabaseManager().getArraySpeed());
        updateMonth();
        mainAdapter = new MainAdapter(arraySpeed, this);
        listView.setAdapter(mainAdapter);
    }

    /**
     * Each amount is stored as "<number> <unit>", so splitting on a space gives the count and the
     * unit. Example: a mobile value of "12 MB" sets mobileAmount to 12, and checkSize adds 12 ×
     * 1024 × 1024 = 12582912 to mobileTotalBytes.
     */
    public void updateMonth() {
        String[] mobileSplit;
        String[] wifiSplit;
        if(mService.getDatabaseManager().getArraySpeed().size() != 0 && mService.getDatabaseManager().getArraySpeed() != null) {
            for (int i = 0; i < arraySpeed.size(); i++) {
                mobileSplit = arraySpeed.get(i).getMobile().split(" ");
                wifiSplit = arraySpeed.get(i).getWifi().split(" ");
                // Row 0 is counted without a date check. addEmptyDays dates it "Today", which never
                // matches a month name.
                if (i == 0) {
                    mobileAmount = Long.parseLong(mobileSplit[0]);
                    wifiAmount = Long.parseLong(wifiSplit[0]);
                    checkSize(mobileSplit[1], wifiSplit[1]);
                }
                if (i != 0) {
                    String[] split = arraySpeed.get(i).getDate().split(" ");
                    // Compares the first word of the stored date, the MMM month from the
                    // "MMM dd, yyyy" format, with the current month. Rows where both amounts are 0
                    // are skipped.
                    if (getMonth().equals(split[0])) {
                        long mobileValue = Long.parseLong(mobileSplit[0]);
                        long wifiValue = Long.parseLong(wifiSplit[0]);
                        if (mobileValue != 0 || wifiValue != 0) {
                            mobileAmount = mobileValue;
                            wifiAmount = wifiValue;
                            checkSize(mobileSplit[1], wifiSplit[1]);
                        }
                    }
                }
            }
            // Totals are shown only after every row has been counted, formatted by
            // MainService.convertBytes.
            txtTotalMobile.setText(MainService.convertBytes(mobileTotalBytes));
            txtTotalWifi.setText(MainService.convertBytes(wifiTotalBytes));
            txtTotal.setText(MainService.convertBytes(mobileTotalBytes + wifiTotalBytes));
        }else {
            // Reached when the database has no rows.
            addEmptyDays();
        }
    }
    /**
     * Running byte totals that checkSize adds to and updateMonth displays.
     */
    long wifiTotalBytes = 0;
    long mobileTotalBytes = 0;
    /**
     * Converts with 1024 per step. Any unit other than KB, MB or GB adds nothing. The arithmetic
     * runs in long, so 2 GB gives 2147483648 without wrapping.
     */
    public void checkSize(String mobile, String wifi) {
        if (mobile.equals("KB")) {
            mobileTotalBytes += mobileAmount * 1024;
        } else if (mobile.equals("MB")) {
            mobileTotalBytes += mobileAmount * 1024 * 1024;
        } else if (mobile.equals("GB")) {
            mobileTotalBytes += mobileAmount * 1024 * 1024 * 1024;
        }
        if (wifi.equals("KB")) {
            wifiTotalBytes += wifiAmount * 1024;
        } else if (wifi.equals("MB")) {
            wifiTotalBytes += wifiAmount * 1024 * 1024;
        } else if (wifi.equals("GB")) {
            wifiTotalBytes += wifiAmount * 1024 * 1024 * 1024;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    public String getMonth() {
        Calendar c = Calendar.getInstance();
        long todayMillis = c.getTimeInMillis();
        // Its first token is the same MMM abbreviation, in the default locale, that addEmptyDays
        // writes as the first word of each date.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
        String str = formatter.format(todayMillis);
        return str.split(" ")[0];
    }
    public void addEmptyDays() {
        Calendar c = Calendar.getInstance();
        long todayMillis = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        // Formatting today and parsing it back gives today's date with the time of day dropped.
        String str = formatter.format(todayMillis);


        for (int i = 0; i < 30 ; i++) {
            Date myDate = null;
            try {
                myDate = formatter.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String date;
            if(i == 0) {
                date = MainService.TO_DAY;
            }else {
                // The calendar is reset to today on every pass, so the subtraction counts from
                // today rather than building on the previous step. At i = 3 it yields the date
                // three days ago.
                c.setTime(myDate);
                c.add(Calendar.DAY_OF_YEAR, -i);
                Date newDate = c.getTime();
                date = formatter.format(newDate);
            }
            // The id is the day offset, and all three amounts start at "0 MB". Each row goes both
            // to the displayed list and to the database.
            BaseModel baseModel = new BaseModel(i, date, "0 MB", "0 MB", "0 MB");
            arraySpeed.add(baseModel);
            mService.getDatabaseManager().addSpeed(baseModel);
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the rating dialog each time until isRate reports true, and only then leaves
        // the activity.
        if(!fiveStarsDialog.isRate()) {
            fiveStarsDialog.show();
        }else {
            super.onBackPressed();
        }
    }
}
