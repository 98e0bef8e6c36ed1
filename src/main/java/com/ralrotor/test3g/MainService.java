/*
 * Keeps a foreground notification showing live network traffic and records the received totals in
 * a database row labelled "Today". A background thread reads the TrafficStats counters once a
 * second and posts deltas and running counters to a Handler on the thread that built it. The
 * Handler rolls the stored history over when the day of the month changes, then refreshes the
 * notification views and the Today row. onStartCommand picks whether Wi-Fi, mobile or neither is
 * shown through the static ofWho, and bound clients reach the service and its DatabaseManager
 * through MyBinderMedia.
 */
package com.ralrotor.test3g;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.ralrotor.test3g.activity.MainActivity;
import com.ralrotor.test3g.mamager.DatabaseManager;
import com.ralrotor.test3g.model.BaseModel;
import com.ralrotor.test3g.util.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainService extends Service {

    /**
     * The what value of the sampling messages; it shares the number 1 with OF_WIFI, but the two
     * are read in different places.
     */
    public static final int CHANGE_DOWNLOAD = 1;
    public static final int OF_WIFI = 1;
    public static final int OF_MOBILE = 2;
    public static final int NOBODY = 3;
    /**
     * Set only in onStartCommand and read on every sample; while it keeps its initial 0, which
     * matches no constant, the notification shows a zero speed.
     */
    public static int ofWho;
    public static final String TO_DAY = "Today";
    public static final String KEY_CHANGE_DISPLAY = "KEY_CHANGE_DISPLAY";

    private RemoteViews smallViews;
    private Notification mNotification;
    private NotificationCompat.Builder builder;
    /**
     * Counter readings from the previous sample, written by the sampling thread so that each new
     * reading becomes a one-second delta.
     */
    private long lastDownloadWifi, lastUploadWifi;
    private long lastUploadMobile, lastDownloadMobile;
    /**
     * Date text captured when the current day began; at rollover it becomes the date label of the
     * day being closed.
     */
    private String time;
    private long xMobile = 0;
    private long yWifi = 0;
    private Handler handler;
    private Thread samplingThread;
    private UpdateReceiver updateReceiver;
    /**
     * Every startForeground call uses this id, so each call replaces the same notification.
     */
    private static final int ID_NO_MEDIA = 29;
    private DatabaseManager databaseManager;
    private BaseModel baseModel;
    private long valuesWhenShutDown;
    /**
     * Day of the month of the current Today row, compared against getDay on each sample.
     */
    private int day;
    private String valuesWifi;
    private String valuesMobile;
    private String valuesTotal;
    private LocalBroadcastManager localBroadcastManager;

    private static final String KEY_SPEED_WIFI = "KEY_SPEED_WIFI";
    private static final String KEY_SPEED_MOBILE = "KEY_SPEED_MOBILE";
    private static final String KEY_TOTAL_WIFI = "KEY_TOTAL_WIFI";
    private static final String KEY_TOTAL_MOBILE = "KEY_TOTAL_MOBILE";
    private static final String KEY_UPLOAD_WIFI = "KEY_UPLOAD_WIFI";
    private static final String KEY_UPLOAD_MOBILE = "KEY_UPLOAD_MOBILE";
    public static final String COPA_RESULT = "COPA_RESULT";
    /**
     * Per-day saved counters, both reset to zero at each day rollover.
     */
    private static final String KEY_SAVE_MOBILE = "KEY_SAVE_MOBILE";
    public static final String KEY_SAVE_WIFI = "KEY_SAVE_WIFI";
    private static final String KEY_SIGNAL = "signal";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that hands back this service instance.
        return new MyBinderMedia();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The notification must exist first, because getDownloadUpload calls startForeground with
        // mNotification and later results write into smallViews.
        createNotification();
        day = getDay();
        time = getTime();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        handlingBroadCast();
        // The database opens after sampling has started, but handler messages run on the main
        // looper only after onCreate returns, so databaseManager is set before the first result is
        // handled.
        initDatabase();

    }

    private void initDatabase() {
        databaseManager = new DatabaseManager(this, DatabaseManager.DATABASE_NAME, null, 1);

    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    private void handlingBroadCast() {
        updateReceiver = new UpdateReceiver();
        // Creates the handler on the calling thread and starts the sampling thread.
        getDownloadUpload(ofWho);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // onDestroy unregisters this same receiver instance.
        registerReceiver(updateReceiver, intentFilter);
    }

    public class MyBinderMedia extends Binder {
        public MainService getServiceMedia() {
            return MainService.this;
        }
    }

    private void createNotification() {
        smallViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
        Intent intentNotification = new Intent();
        intentNotification.setClass(this, MainActivity.class);
        // Tapping the notification opens MainActivity as the root of a fresh task, clearing any
        // task it already had.
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so repeated
        // creation does not pile up intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(this);
        builder.setContent(smallViews);
        builder.setSmallIcon(R.drawable.wkb000);
        builder.setContentIntent(pendingIntent);
        mNotification = builder.build();
        startForeground(ID_NO_MEDIA, mNotification);
    }

    public String getNameWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns the SSID of the current connection as WifiInfo reports it.
        return wifiInfo.getSSID();
    }

    public int getSignal() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Asking for 101 levels maps the RSSI onto 0 to 100, which the notification shows as a
        // percentage.
        int level = 101;
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), level);
    }

    public void getDownloadUpload(int who) {
        startForeground(ID_NO_MEDIA, mNotification);
        // A Handler built without a looper binds to the calling thread's looper, so handleMessage
        // runs there (the main thread when called from onCreate) and not on the sampling thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CHANGE_DOWNLOAD: {

                        // on a new day, shift the stored history by one entry and start a fresh "Today"
                        if (getDay() != day) {
                            SharedPreUtil.getInstance().putLong(KEY_SAVE_MOBILE, 0L);
                            SharedPreUtil.getInstance().putLong(KEY_SAVE_WIFI, 0L);
                            if (databaseManager.getArraySpeed().size() != 0 && databaseManager != null) {
                                ArrayList<BaseModel> models = databaseManager.getArraySpeed();
                                for (int j = 0; j < models.size(); j++) {
                                    databaseManager.delete(models.get(j).getId());
                                }
                                // Dropping the last entry keeps the history length fixed once the
                                // new Today row is added below.
                                models.remove(models.size() - 1);
                                for (int j = 0; j < models.size(); j++) {
                                    if (j == 0) {
                                        models.get(j).setDate(time);
                                    }
                                    models.get(j).setId(j + 1);
                                }
                                // Example with rows Today (id 0), A (id 1), B (id 2): all three
                                // are deleted, B is dropped, the old Today takes the closing date
                                // and id 1, A gets id 2, and a fresh Today with id 0 and zero
                                // totals is inserted, so three rows remain.
                                models.add(0, new BaseModel(0, TO_DAY, "0MB", "0MB", "0MB"));
                                for (int j = 0; j < models.size(); j++) {
                                    databaseManager.addSpeed(models.get(j));
                                }
                                // Updated only inside the non-empty branch; with an empty table
                                // the day check fires again on the next sample.
                                day = getDay();
                                time = getTime();
                            }
                        }
                        // Runs on every sample, after any rollover, with the static ofWho.
                        handlingResult(msg, ofWho);
                    }
                    default:
                        break;
                }
            }
        };
        // Sampling starts only after the handler is assigned, because the sampling thread posts to
        // it.
        handlingGetData();
    }

    /**
     * Reads one sample's bundle, rewrites the notification text for the active network, and writes
     * the formatted totals into the Today row when they change.
     */
    public void handlingResult(Message msg, int ofWho) {
        Bundle bundle = msg.getData();
        long speedWifi = bundle.getLong(KEY_SPEED_WIFI);
        long speedMobile = bundle.getLong(KEY_SPEED_MOBILE);
        long values_wifi = bundle.getLong(KEY_TOTAL_WIFI);
        long values_mobile = bundle.getLong(KEY_TOTAL_MOBILE);
        long upload_wifi = bundle.getLong(KEY_UPLOAD_WIFI);
        long upload_mobile = bundle.getLong(KEY_UPLOAD_MOBILE);
        int signal = bundle.getInt(KEY_SIGNAL);
        if (ofWho == OF_WIFI) {
            smallViews.setTextViewText(R.id.txt_speed, "Speed: " + convertBytes(speedWifi) + "/s");
            // Upload deltas from 1 to 1023 bytes match neither check, so the view keeps its
            // previous upload text.
            if (upload_wifi == 0) {
                smallViews.setTextViewText(R.id.txt_upload, "0");
                smallViews.setTextViewText(R.id.txt_hai, "KB/s");
            }
            if (upload_wifi >= 1024) {
                String upload = convertBytes(upload_wifi);
                // convertBytes returns a number and a unit separated by one space; 2048 gives "2
                // KB", shown as "2" and "KB/s".
                String[] split = upload.split(" ");
                smallViews.setTextViewText(R.id.txt_upload, split[0]);
                smallViews.setTextViewText(R.id.txt_hai, split[1] + "/s");
            }
            smallViews.setTextViewText(R.id.txt_signal, " " + signal + "%");
        } else if (ofWho == OF_MOBILE) {
            smallViews.setTextViewText(R.id.txt_speed, "Speed: " + convertBytes(speedMobile) + "/s");
            if (upload_mobile == 0) {
                smallViews.setTextViewText(R.id.txt_upload, "0");
                smallViews.setTextViewText(R.id.txt_hai, "KB/s");
            }
            if (upload_mobile >= 1024) {
                String upload = convertBytes(upload_mobile);
                String[] split = upload.split(" ");
                smallViews.setTextViewText(R.id.txt_upload, split[0]);
                smallViews.setTextViewText(R.id.txt_hai, split[1] + "/s");
            }
        } else smallViews.setTextViewText(R.id.txt_speed, "Speed: 0 B/s");

        // These totals are the raw receive counters, not deltas, and upload bytes are not
        // included.
        valuesWifi = convertBytes(values_wifi);
        valuesMobile = convertBytes(values_mobile);
        long values_total = values_wifi + values_mobile;
        valuesTotal = convertBytes(values_total);

        // Because the formatted text is compared, the row and the broadcast change only when the
        // rounded value changes; 1.4 MB to 1.6 MB turns "1 MB" into "2 MB". Row 0 must exist.
        if (!databaseManager.getArraySpeed().get(0).getTotal().equals(valuesTotal)) {
            baseModel = new BaseModel(0, TO_DAY, valuesMobile, valuesWifi, valuesTotal);
            databaseManager.update(baseModel);
            Intent intent = new Intent(COPA_RESULT);
            intent.putExtra(KEY_CHANGE_DISPLAY, true);
            // Local broadcast on COPA_RESULT tells in-app listeners that the displayed totals
            // changed.
            localBroadcastManager.sendBroadcast(intent);
        }
        smallViews.setTextViewText(R.id.txt_mobile_noti, "Mobile: " + valuesMobile);
        smallViews.setTextViewText(R.id.txt_wifi_noti, "WiFi: " + valuesWifi);
        // Re-posting the notification makes the changed RemoteViews text visible.
        startForeground(ID_NO_MEDIA, mNotification);
    }

    /**
     * Picks the largest unit not above the value: 1536 gives floor(log 1536 / log 1024) = 1, and
     * 1.5 rounds to "2 KB". Zero is handled first because log(0) is negative infinity.
     */
    public static String convertBytes(long bytes) {
        String[] array = {"B", "KB", "MB", "GB", "TB"};
        if (bytes == 0) {
            return "0 MB";
        }
        int index = (int) Math.floor(Math.log(bytes) / Math.log(1024));
        return Math.round(bytes / Math.pow(1024, index)) + " " + array[index];
    }

    /**
     * Formats the date and parses the second token, the day of the month; any change of this
     * number, as at midnight, triggers the rollover.
     */
    public int getDay() {
        Calendar cal = Calendar.getInstance();
        long date = cal.getTimeInMillis();
        SimpleDateFormat sfd = new SimpleDateFormat("MMM dd yyyy");
        String day_public = sfd.format(date);
        String arr[] = day_public.split(" ");
        return Integer.parseInt(arr[1]);
    }

    /**
     * Date label written onto the closing Today row at rollover.
     */
    public String getTime() {
        Calendar cal = Calendar.getInstance();
        long date = cal.getTimeInMillis();
        SimpleDateFormat sfd = new SimpleDateFormat("MMM dd, yyyy");
        return sfd.format(date);
    }

    public void handlingGetData() {
        // samples the traffic counters once per second and posts the deltas to the handler
        // The previous-sample fields start at the counters of the service's start, so the first
        // result is the traffic of the first second and not the whole counter since boot.
        lastDownloadMobile = TrafficStats.getMobileRxBytes();
        lastUploadMobile = TrafficStats.getMobileTxBytes();
        // Wi-Fi traffic is taken as the total counters minus the mobile counters.
        lastDownloadWifi = TrafficStats.getTotalRxBytes() - lastDownloadMobile;
        lastUploadWifi = TrafficStats.getTotalTxBytes() - lastUploadMobile;
        samplingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (; ; ) {
                    long downloadMobile = TrafficStats.getMobileRxBytes();
                    long uploadMobile = TrafficStats.getMobileTxBytes();
                    long downloadTotal = TrafficStats.getTotalRxBytes();
                    long uploadTotal = TrafficStats.getTotalTxBytes();
                    long downloadWifi = downloadTotal - downloadMobile;
                    long uploadWifi = uploadTotal - uploadMobile;
                    // Each result is the difference from the previous sample.
                    long resultUploadMobile = uploadMobile - lastUploadMobile;
                    long resultUploadWifi = uploadWifi - lastUploadWifi;
                    long resultSpeedMobile = downloadMobile - lastDownloadMobile;
                    long resultSpeedWifi = downloadWifi - lastDownloadWifi;
                    lastDownloadWifi = downloadWifi;
                    lastDownloadMobile = downloadMobile;
                    lastUploadMobile = uploadMobile;
                    lastUploadWifi = uploadWifi;
                    Message message = new Message();
                    message.what = CHANGE_DOWNLOAD;
                    Bundle bundle = new Bundle();
                    bundle.putLong(KEY_SPEED_WIFI, resultSpeedWifi);
                    // Total entries carry the current receive counters, while the speed and upload
                    // entries carry one-second deltas.
                    bundle.putLong(KEY_TOTAL_WIFI, downloadWifi);
                    bundle.putLong(KEY_SPEED_MOBILE, resultSpeedMobile);
                    // The signal is read on the sampling thread once per second.
                    bundle.putInt(KEY_SIGNAL, getSignal());
                    bundle.putLong(KEY_TOTAL_MOBILE, downloadMobile);
                    bundle.putLong(KEY_UPLOAD_WIFI, resultUploadWifi);
                    bundle.putLong(KEY_UPLOAD_MOBILE, resultUploadMobile);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    try {
                        // A one-second pause makes each delta a bytes-per-second rate. The loop
                        // ends when onDestroy interrupts the thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        samplingThread.start();
    }

    @Override
    public void onDestroy() {
        // The interrupt wakes the sleep and ends the loop; pending messages are then dropped so no
        // sample is handled after destruction.
        samplingThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Only this custom action updates the network choice; other start intents leave ofWho as
        // it is.
        if ("ACTION_UPDATE_RECEIVER".equals(action)) {
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            }
            ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo gprs = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isHasMobileConnected = gprs != null && gprs.isConnectedOrConnecting();
            boolean isHasWifiConnected = wifi != null && wifi.isConnectedOrConnecting();

            // Wi-Fi takes precedence when both networks report connected or connecting.
            if (isHasWifiConnected) {
                ofWho = OF_WIFI;
                smallViews.setTextViewText(R.id.txt_name, getNameWifi());
                smallViews.setTextViewText(R.id.txt_signal, " " + getSignal() + "%");
            } else {
                smallViews.setTextViewText(R.id.txt_name, "");
                smallViews.setTextViewText(R.id.txt_signal, "");
                if (isHasMobileConnected) {
                    ofWho = OF_MOBILE;
                } else ofWho = NOBODY;
            }
        }
        // START_NOT_STICKY: after the system kills the service, it is not recreated unless a new
        // start intent arrives.
        return START_NOT_STICKY;
    }
}
