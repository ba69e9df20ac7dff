package com.quarinor.mobilecbb.sport.tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TraceUtilsTest {

    @Test
    public void kilometres_keepTwoPlaces_cutNotRounded() {
        assertEquals("2.1", "" + TraceUtils.formatFloatNoRound(2100 / 1000.0f));
        assertEquals("6.7", "" + TraceUtils.formatFloatNoRound((2500 + 4200) / 1000.0f));
        assertEquals("3.45", "" + TraceUtils.formatFloatNoRound(3.459f));
    }
}
