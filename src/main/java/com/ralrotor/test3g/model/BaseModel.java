package com.ralrotor.test3g.model;

/**
 * One day of usage as stored in DatabaseManager: id, date label and the mobile, Wi-Fi and total
 * amounts as "<number> <unit>" text.
 */
public class BaseModel {
    private int id;
    private String date;
    private String mobile;
    private String wifi;
    private String total;

    public BaseModel(int id, String date, String mobile, String wifi, String total) {
        this.id = id;
        this.date = date;
        this.mobile = mobile;
        this.wifi = wifi;
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWifi() {
        return wifi;
    }

    public String getTotal() {
        return total;
    }
}
