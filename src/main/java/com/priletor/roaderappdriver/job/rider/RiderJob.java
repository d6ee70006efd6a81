/*
 * Holds one delivery job for the rider: booking reference, schedule, status, price, customer
 * details and coordinates, promo, order tag and meals. The date and time setters pass their input
 * through Utils before storing it, so those getters return the converted text rather than what was
 * set. The other setters store values unchanged. RiderJobAdapter reads these fields to draw a job
 * row and to fill the extras for RiderJobDetailsActivity.
 */
package com.priletor.roaderappdriver.job.rider;

import com.priletor.roaderappdriver.utils.Utils;

import java.util.ArrayList;

public class RiderJob {
    public String bookingRef;
    public String deliveryDate;
    public String deliveryTime;
    public String status;
    public String totalPrice;
    public String custAdress;
    public String custLat;
    public String custLong;
    public String custName;
    public String custPhone;
    public String promo;
    public String order_tag;
    /**
     * A new Utils replaces this on each call to setDeliveryDate or setDeliveryTime. Nothing else
     * in the class reads it.
     */
    public Utils utils;
    public ArrayList<MealItem> mealList;

    public String getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(String bookingRef) {
        this.bookingRef = bookingRef;
    }

    public String getCustAdress() {
        return custAdress;
    }

    public void setCustAdress(String custAdress) {
        this.custAdress = custAdress;
    }

    public String getOrderTag() {
        return order_tag;
    }

    public void setOrderTag(String order_tag) {
        this.order_tag = order_tag;
    }


    public String getCustPhone() {
        return custPhone;
    }

    public void setCustPhone(String custPhone) {
        this.custPhone = custPhone;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        // Writing the public field directly skips this step, so only values set through this
        // method are formatted by Utils.DateFormat.
        utils=new Utils();
        this.deliveryDate = utils.DateFormat(deliveryDate);
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        utils=new Utils();
        // Stores the output of Utils.Time12hrs. This converted value is what the list row and the
        // details extras show.
        this.deliveryTime = utils.Time12hrs(deliveryTime);
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCustLat() {
        return custLat;
    }

    public void setCustLat(String custLat) {
        this.custLat = custLat;
    }

    public String getCustLong() {
        return custLong;
    }

    public void setCustLong(String custLong) {
        this.custLong = custLong;
    }

    public ArrayList getMealList() {
        return mealList;
    }

    public void setMealList(ArrayList<MealItem> mealList) {
        this.mealList = mealList;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }


}
