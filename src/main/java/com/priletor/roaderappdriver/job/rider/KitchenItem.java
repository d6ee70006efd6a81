/*
 * Holds one kitchen's contact details, map coordinates, a note and its ordered meals as public
 * fields with matching getters and setters. KitchenListAdapter shows the name, address and phone,
 * joins the coordinates into a maps destination and passes the meal list to a nested
 * MealListAdapter.
 */
package com.priletor.roaderappdriver.job.rider;

import java.util.ArrayList;

public class KitchenItem {
    public String kitchenName;
    public String kitchenPhone;
    public String kitchenAddress;
    /**
     * Coordinates are kept as text and joined unchanged into the maps link, so their format is
     * whatever the source supplied.
     */
    public String kitchenLat;
    public String kitchenLong;
    public String note;
    /**
     * Must be non-null before the kitchen is shown, because MealListAdapter throws
     * IllegalArgumentException on a null list.
     */
    public ArrayList<MealItem> mealList;

    public String getKitchenAddress() {
        return kitchenAddress;
    }

    public void setKitchenAddress(String kitchenAddress) {
        this.kitchenAddress = kitchenAddress;
    }

    public String getKitchenLat() {
        return kitchenLat;
    }

    public void setKitchenLat(String kitchenLat) {
        this.kitchenLat = kitchenLat;
    }

    public String getKitchenLong() {
        return kitchenLong;
    }

    public void setKitchenLong(String kitchenLong) {
        this.kitchenLong = kitchenLong;
    }

    public String getKitchenName() {
        return kitchenName;
    }

    public void setKitchenName(String kitchenName) {
        this.kitchenName = kitchenName;
    }

    public String getKitchenPhone() {
        return kitchenPhone;
    }

    public void setKitchenPhone(String kitchenPhone) {
        this.kitchenPhone = kitchenPhone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<MealItem> getMealList() {
        return mealList;
    }

    public void setMealList(ArrayList<MealItem> mealList) {
        this.mealList = mealList;
    }


}
