package com.priletor.roaderappdriver.job.rider;

/**
 * One meal of a kitchen's order: name, quantity and price as the server sends them.
 */
public class MealItem {
    private String mealName, mealQuantity, mealPrice;

    public MealItem() {
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getMealQuantity() {
        return mealQuantity;
    }

    public void setMealQuantity(String mealQuantity) {
        this.mealQuantity = mealQuantity;
    }

    public String getMealPrice() {
        return mealPrice;
    }

    public void setMealPrice(String mealPrice) {
        this.mealPrice = mealPrice;
    }
}
