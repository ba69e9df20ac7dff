/*
 * Fixes how TraceUtils writes figures: formatFloatNoRound cuts to two places, formatFloat rounds,
 * and both write a point even under a comma locale.
 */
package com.quarinor.mobilecbb.sport.tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TraceUtilsTest {

    @Test
    public void kilometres_keepTwoPlaces_cutNotRounded() {
        assertEquals("2.1", "" + TraceUtils.formatFloatNoRound(2100 / 1000.0f));
        assertEquals("6.7", "" + TraceUtils.formatFloatNoRound((2500 + 4200) / 1000.0f));
        // 3.459 becomes 3.45, not 3.46, and the 2.1 case shows that no trailing zero is added.
        assertEquals("3.45", "" + TraceUtils.formatFloatNoRound(3.459f));
    }

    @Test
    public void figures_readBackWhereTheLocaleWritesACommaForThePoint() {
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            assertEquals("3.45", "" + TraceUtils.formatFloatNoRound(3.459f));
            assertEquals("12.35", "" + TraceUtils.formatFloat(12.349f));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }
}
