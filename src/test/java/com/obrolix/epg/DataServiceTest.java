/*
 * Builds one guide from four channel maps through DataService.createData and reads it back through
 * EPGDataImpl, checking rows, event fields and index clamping. The fixture is rebuilt for each
 * test instance. Its third channel carries a programme whose start is a string rather than a
 * number, and the tests expect row creation to end there.
 */
package com.obrolix.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.obrolix.epg.data.DataService;
import com.obrolix.epg.data.EPGDataImpl;
import com.obrolix.epg.model.EPGEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    /**
     * The icons array is always empty here, and the programme maps become the channel's "programs"
     * array.
     */
    static JavaOnlyMap channel(int no, String title, JavaOnlyMap... programs) {
        return JavaOnlyMap.of("no", no, "title", title, "icons", new JavaOnlyArray(), "programs", JavaOnlyArray.of((Object[]) programs));
    }

    /**
     * Start is an Object so a test can pass a non-number, as the "Broken" programme does.
     */
    static JavaOnlyMap programme(String title, Object start, int end) {
        return JavaOnlyMap.of("title", title, "start", start, "end", end);
    }

    final EPGDataImpl data = new EPGDataImpl(DataService.createData(JavaOnlyArray.of(
            channel(7, "News", JavaOnlyMap.of("title", "Early", "start", 3600, "end", 7200, "catchup", true), programme("Late", 7200, 10800)),
            channel(9, "Sport", programme("Match", 3600, 9000)),
            channel(3, "Bad", programme("Good", 0, 60), programme("Broken", "soon", 60)),
            channel(4, "After", programme("Never", 0, 60)))));

    @Test
    public void createDataMakesRowsInArrayOrderAndStopsAtAMalformedProgramme() {
        // Two rows, not four: creation stops at the "Broken" programme, so the well-formed "After"
        // channel that follows it is lost as well.
        assertEquals(2, data.getChannelCount());
        assertEquals("Sport", data.getChannel(1).getName());
        assertEquals(9, data.getChannel(1).getNumber());
        EPGEvent early = data.getEvent(0, 0);
        // Start and end arrive in seconds and come out in milliseconds: 3600 s becomes 3,600,000
        // ms.
        assertEquals(3_600_000L, early.getStart());
        assertEquals(7_200_000L, early.getEnd());
        assertTrue(early.isCatchup());
        // Catchup is false when the key is missing, and a missing description reads back as an
        // empty string.
        assertEquals(false, data.getEvent(0, 1).isCatchup());
        assertEquals("", early.getDescription());
        assertSame(data.getChannel(0), early.getChannel());
        assertSame(data.getChannel(0).getEvents(), data.getEvents(0));
    }

    @Test
    public void positionsPastTheEndAreClampedToTheLast() {
        // Past-the-end indexes clamp to the last: event 5 of a two-event row gives index 1,
        // "Late", and channel 8 gives row 1 with its only event.
        assertEquals("Late", data.getEvent(0, 5).getName());
        assertEquals("Match", data.getEvent(8, 8).getName());
        assertEquals("Sport", data.getChannel(2).getName());
        assertEquals(1, data.getEvents(2).size());
    }
}
