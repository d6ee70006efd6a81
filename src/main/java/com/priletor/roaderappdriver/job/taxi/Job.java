/*
 * Holds one taxi booking as plain strings for the job list and its detail screen. Every setter
 * stores its argument unchanged except setPickupDate and setPickupTime, which convert the value
 * through Utils before storing it. Because of that, getPickupDate and getPickupTime return the
 * converted form and the raw input is not kept. JobAdapter reads the fields through the getters
 * and copies several of them into the details Intent.
 */
package com.priletor.roaderappdriver.job.taxi;

import com.priletor.roaderappdriver.utils.Utils;

public class Job {

    /**
     * The fields are public as well as wrapped by accessors, so assigning pickupDate or pickupTime
     * directly skips the conversion the setters apply.
     */
    public String bookingRef;
    public String fromPoint;
    public String destPoint;
    public String phone;
    public String pickupDate;
    public String pickupTime;
    public String note;
    public String tips;
    public String serviceType;
    public String timeTag;
    public String latPickup;
    public String longPickup;
    public String status;
    public String taxiTypeID;
    public String distance;
    public String booking_tag;
    public String tab_count;
    public String promo;
    public String est_fare;
    public String est_fare_max;

    /**
     * Stays null until setPickupDate or setPickupTime runs, and each of those calls replaces it
     * with a new Utils; no getter reads it.
     */
    public Utils utils;

    public void setBookingRef(String bookingRef) {
        this.bookingRef = bookingRef;
    }

    public String getBookingRef() {
        return bookingRef;
    }

    public void setFromPoint(String fromPoint) {
        this.fromPoint = fromPoint;
    }

    public String getFromPoint() {
        return fromPoint;
    }

    public void setDestPoint(String destPoint) {
        this.destPoint = destPoint;
    }

    public String getDestPoint() {
        return destPoint;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }


    /**
     * The stored value is whatever Utils.DateFormat returns for the input, so JobAdapter shows and
     * forwards that result rather than the original string.
     */
    public void setPickupDate(String pickupDate) {
        utils = new Utils();
        this.pickupDate = utils.DateFormat(pickupDate);
    }

    public String getPickupDate() {
        return pickupDate;
    }

    /**
     * Same pattern as setPickupDate: Utils.Time12hrs converts the input, and only its result is
     * stored.
     */
    public void setPickupTime(String pickupTime) {
        utils = new Utils();
        this.pickupTime = utils.Time12hrs(pickupTime);
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setLatPickup(String latPickup) {
        this.latPickup = latPickup;
    }

    public String getLatPickup() {
        return latPickup;
    }

    public void setLongPickup(String longPickup) {
        this.longPickup = longPickup;
    }

    public String getLongPickup() {
        return longPickup;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTaxiTypeID(String taxiTypeID) {
        this.taxiTypeID = taxiTypeID;
    }

    public String getTaxiTypeID() {
        return taxiTypeID;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * JobAdapter colours the row's date area yellow when this is "0" and white for any other
     * value, and it calls a method on the value, so it must not be null by bind time.
     */
    public void setBookingTag(String booking_tag) {
        this.booking_tag = booking_tag;
    }

    public String getBookingTag() {
        return booking_tag;
    }

    public void setEstFare(String est_fare) {
        this.est_fare = est_fare;
    }

    public String getEstFare() {
        return est_fare;
    }

    public void setEstFareMax(String est_fare_max) {
        this.est_fare_max = est_fare_max;
    }

    public String getEstFareMax() {
        return est_fare_max;
    }

    public void setTabCount(String tab_count) {
        this.tab_count = tab_count;
    }

    public String getTabCount() {
        return tab_count;
    }

    /**
     * JobAdapter hides the promo row when this equals the empty string and calls equalsIgnoreCase
     * on it, so a job without a promo needs "" here rather than null.
     */
    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getPromo() {
        return promo;
    }
}
