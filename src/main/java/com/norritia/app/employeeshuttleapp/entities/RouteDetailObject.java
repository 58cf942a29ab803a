/*
 * Holds one route entry as eight string fields, with a getter and a setter for each. Every field
 * starts as an empty string, but the constructor replaces all eight with the values passed in,
 * including nulls. No setter checks or converts its value, so callers must keep the formats
 * consistent themselves.
 */
package com.norritia.app.employeeshuttleapp.entities;

public class RouteDetailObject {
    private String route_seq = "";
    private String route_time = "";
    private String route_name = "";
    private String route_from = "";
    private String booked = "";
    private String booking_seq = "";
    private String status = "";
    private String action = "";

    /**
     * The arguments are taken in the same order as the fields are declared, and all of them are
     * strings, so swapping two arguments compiles without error and stores the values under the
     * wrong fields.
     */
    public RouteDetailObject(String route_seq, String route_time, String route_name, String route_from, String booked, String booking_seq, String status, String action) {
        this.route_seq = route_seq;
        this.route_time = route_time;
        this.route_name = route_name;
        this.route_from = route_from;
        this.booked = booked;
        this.booking_seq = booking_seq;
        this.status = status;
        this.action = action;

    }

    public String getRoute_seq() {
        return route_seq;
    }

    public void setRoute_seq(String route_seq) {
        this.route_seq = route_seq;
    }

    public String getRoute_time() {
        return route_time;
    }

    public void setRoute_time(String route_time) {
        this.route_time = route_time;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public String getRoute_from() {
        return route_from;
    }

    public void setRoute_from(String route_from) {
        this.route_from = route_from;
    }

    public String getBooked() {
        return booked;
    }

    public void setBooked(String booked) {
        this.booked = booked;
    }

    public String getBooking_seq() {
        return booking_seq;
    }

    public void setBooking_seq(String booking_seq) {
        this.booking_seq = booking_seq;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
