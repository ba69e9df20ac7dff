/*
 * Two callbacks, each handed the CalorieInfoValue whose frequency or calorie value changed.
 */
package com.quarinor.mobilecbb.sport.service;

import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

public interface OnCalorieValueEventListener {
    void onFrequencyChange(CalorieInfoValue calorieInfoValue);

    void onCalorieChange(CalorieInfoValue calorieInfoValue);
}
