/*
 * Checks ID3Frame constructors: which frame ids each frame type accepts, with
 * IllegalArgumentException for the rest, and when an attached picture exposes a URL.
 */
package com.valsafen.android.api.player.track.texttrack.id3;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ID3FrameTest {

    private static final byte[] DATA = "https://a.invalid/p.jpg".getBytes(StandardCharsets.UTF_8);

    @Test
    public void attachedPictureUrlOnlyForLinkMimeType() {
        // MIME type "-->" marks the picture data as a link, read as UTF-8 text; any other MIME
        // type gives no URL.
        assertEquals("https://a.invalid/p.jpg", new ID3Frame.AttachedPicture("APIC", "-->", (byte) 0, "", DATA).getUrl());
        assertNull(new ID3Frame.AttachedPicture("PIC", "image/jpeg", (byte) 0, "", DATA).getUrl());
    }

    @Test
    public void idRules() {
        assertEquals("COM", new ID3Frame.Comments("COM", "eng", "", "t").getId());
        assertEquals("GEO", new ID3Frame.GeneralEncapsulatedObject("GEO", "m", "f", "d", DATA).getId());
        assertEquals("TIT", new ID3Frame.Text("TIT", null, "t").getId());
        assertEquals("WCOM", new ID3Frame.Url("WCOM", null, "u").getId());
        for (String id : new String[] {"YMID", "YSEQ", "YTYP", "YDUR", "YPRG"}) {
            assertEquals(id, new ID3Frame.Yospace(id, "v").getId());
        }
        refused(() -> new ID3Frame.AttachedPicture("APIX", "-->", (byte) 0, "", DATA));
        refused(() -> new ID3Frame.Comments("TXXX", "eng", "", "t"));
        refused(() -> new ID3Frame.GeneralEncapsulatedObject("GEOX", "m", "f", "d", DATA));
        refused(() -> new ID3Frame.Text("WXXX", null, "t"));
        refused(() -> new ID3Frame.Text("TXXXX", null, "t"));
        refused(() -> new ID3Frame.Url("TXXX", null, "u"));
        refused(() -> new ID3Frame.Url("WX", null, "u"));
        refused(() -> new ID3Frame.Yospace("YXXX", "v"));
    }

    private static void refused(ThrowingRunnable r) {
        assertThrows(IllegalArgumentException.class, r);
    }
}
