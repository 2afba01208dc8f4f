/*
 * Mutable pairing of an hours string with a list of PointsModel, through two constructors and
 * getter and setter pairs. The no-argument constructor leaves both fields null.
 */
package com.bm.entity;

import java.util.List;

public class TimeModel {

    public TimeModel() {
        super();
    }

    public TimeModel(String hours, List<PointsModel> pointsList) {
        super();
        this.hours = hours;
        this.pointsList = pointsList;
    }

    private String hours;
    private List<PointsModel> pointsList;

    /**
     * getName and setName read and write the hours field; no separate name field exists.
     */
    public String getName() {
        return hours;
    }

    public void setName(String name) {
        this.hours = name;
    }

    public List<PointsModel> getPointsList() {
        return pointsList;
    }

    public void setPointsList(List<PointsModel> pointsList) {
        this.pointsList = pointsList;
    }

    @Override
    public String toString() {
        // Prints the field as hours, and the list appears through its own toString, or "null" when
        // unset.
        return "TimeModel [hours=" + hours + ", pointsList=" + pointsList + "]";
    }

}
