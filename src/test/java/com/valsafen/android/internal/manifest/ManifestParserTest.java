/*
 * Checks that ManifestParser builds a manifest from JSON and its URI, linking each presentation to
 * the manifest and each presentation's audio and video to that presentation.
 */
package com.valsafen.android.internal.manifest;

import static org.junit.Assert.*;

import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestParserTest {

    private static Manifest parse(String json) {
        return new ManifestParser().parse(Uri.parse("http://localhost/v/main.json"),
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesWithBaseUrlAndBackReferences() {
        // The extra keys x and y must not stop the parse.
        Manifest m = parse("{\"x\":1,\"presentations\":[{\"audio\":{},\"video\":{\"y\":[]}},{\"audio\":{},\"video\":{}}]}");
        // The expected base keeps the file name and appends "/../" without resolving it.
        assertEquals("http://localhost/v/main.json/../", m.getManifestUrl().toString());
        assertEquals(2, m.getPresentations().size());
        for (Presentation p : m.getPresentations()) {
            assertSame(m, p.getParent());
            assertSame(p, p.getAudio().getPresentation());
            assertSame(p, p.getVideo().getPresentation());
        }
    }
}
