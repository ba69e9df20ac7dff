/*
 * Stand-in for AndBase's com.ab.util.AbMathUtil (no registry serves AndBase): only round(), as the app calls it.
 */
package com.ab.util;

import java.math.BigDecimal;

public class AbMathUtil {
    /** Rounds half up to the given number of decimals. */
    public static BigDecimal round(double number, int decimals) {
        return new BigDecimal(Double.toString(number)).setScale(decimals, BigDecimal.ROUND_HALF_UP);
    }
}
