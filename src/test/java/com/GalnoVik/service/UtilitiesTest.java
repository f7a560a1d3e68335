/*
 * Pins how Utilities turns milliseconds into a clock string and how it maps playback positions to
 * seek-bar percentages and back, including values beyond the int range.
 */
package com.GalnoVik.service;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilitiesTest {
    private final Utilities utilities = new Utilities();

    @Test
    public void timerShowsMinutesAndSecondsAndHoursFromOneHourOn() {
        // The leftover below one second is dropped, so 999 ms still shows 0:00.
        assertEquals("0:00", utilities.milliSecondsToTimer(999));
        assertEquals("0:59", utilities.milliSecondsToTimer(59999));
        assertEquals("1:05", utilities.milliSecondsToTimer(65000));
        assertEquals("59:59", utilities.milliSecondsToTimer(3599999));
        // From exactly one hour on, an hours field is added and the minutes are padded to two
        // digits.
        assertEquals("1:00:00", utilities.milliSecondsToTimer(3600000));
        assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
        assertEquals("12:00:09", utilities.milliSecondsToTimer(43209000L));
    }

    @Test
    public void seekBarPositionsAndTimesConvertBothWays() {
        // A zero duration must give 0 rather than fail on the division.
        assertEquals(0, utilities.getProgressPercentage(5000, 0));
        assertEquals(7, utilities.getProgressPercentage(5000, 65000));
        // 65100 * 100 / 65000 is 100.15, and the expected result is 100.
        assertEquals(100, utilities.getProgressPercentage(65100, 65000));
        // Both arguments exceed the int range, so the long parameters must be kept through the
        // arithmetic.
        assertEquals(50, utilities.getProgressPercentage(18000000000L, 36000000000L));
        assertEquals(32500, utilities.progressToTimer(50, 65000));
        // a 10 hour video: progress * duration passes the int range
        assertEquals(35640000, utilities.progressToTimer(99, 36000000));
    }
}
