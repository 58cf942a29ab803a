package com.norritia.app.employeeshuttleapp.modal;

import android.widget.RadioButton;

import com.norritia.app.employeeshuttleapp.entities.DateObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Data the screens share: the bookings list, the bulk booking times and the route selection.
 */
public class AppCommon {
    private static AppCommon theInstance = null;

    private ArrayList<DateObject> dateObjectList = new ArrayList<>();
    private ArrayList<String> pickTimeList = new ArrayList<>();
    private ArrayList<String> dropTimeList = new ArrayList<>();
    private ArrayList<RadioButton> radioButtonsList = new ArrayList<>();
    /**
     * Row key ("3P" for the pickup group of row 3, "3D" for its drop group) to the checked route_seq.
     */
    private LinkedHashMap<String, String> radioCheckedMap = new LinkedHashMap<>();

    public static synchronized AppCommon getTheInstance() {
        if (theInstance == null) {
            theInstance = new AppCommon();
        }
        return theInstance;
    }

    /**
     * Drops the shared data; the next getTheInstance starts empty.
     */
    public void resetInstance() {
        theInstance = null;
    }

    public ArrayList<DateObject> getDateObjectList() {
        return dateObjectList;
    }

    public void setDateObjectList(ArrayList<DateObject> dateObjectList) {
        this.dateObjectList = dateObjectList;
    }

    public ArrayList<String> getPickTimeList() {
        return pickTimeList;
    }

    public void setPickTimeList(ArrayList<String> pickTimeList) {
        this.pickTimeList = pickTimeList;
    }

    public ArrayList<String> getDropTimeList() {
        return dropTimeList;
    }

    public void setDropTimeList(ArrayList<String> dropTimeList) {
        this.dropTimeList = dropTimeList;
    }

    public void addRadioButtonsInList(RadioButton radioButton) {
        radioButtonsList.add(radioButton);
    }

    public ArrayList<RadioButton> getRadioButtonsList() {
        return radioButtonsList;
    }

    public LinkedHashMap<String, String> getRadioCheckedMap() {
        return radioCheckedMap;
    }
}
