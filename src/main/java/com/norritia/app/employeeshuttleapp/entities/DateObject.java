package com.norritia.app.employeeshuttleapp.entities;

import java.util.ArrayList;

/**
 * One day of the bookings list: the date (yyyy-MM-dd) and its routes.
 */
public class DateObject {
    private String date = "";
    private ArrayList<RouteDetailObject> routeList = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<RouteDetailObject> getRouteList() {
        return routeList;
    }

    public void setRouteList(ArrayList<RouteDetailObject> routeList) {
        this.routeList = routeList;
    }
}
