/*
 * Plain mutable record that does not implement Serializable. Several fields start with preset
 * values, so new instances are non-zero until those values are overwritten.
 */
package com.bm.entity;

import java.util.List;

public class Model {

    public String id;
    public String name;
    public String context;
    public String degree;
    public String time;
    public String imageUrl = "";
    public double lat;
    public double lng;
    public String propertyOne = "";

    public String isAdd;
    public int starsCount;
    public int number = 0;
    public boolean flag = true;
    /**
     * Every new Model starts with price 23.5 and totalPrice 70.5 rather than zero.
     */
    public float price = 23.5F;
    public float totalPrice = 70.5F;
    public int progress = 0;
    public boolean tag = true;

    /**
     * Each entry in mlist is itself a Model, so instances can nest.
     */
    public List<Model> mlist;
    public String[] imgArrr;

    public boolean isSelected;

}
