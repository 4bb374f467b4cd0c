/*
 * Parses a theme map at xhdpi and checks the static Theme values it leaves: colours as ARGB ints,
 * sizes as pixels at twice the given number, defaults for keys left out, the channel image switch
 * and a named font family.
 */
package com.obrolix.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Paint;

import com.facebook.react.bridge.JavaOnlyMap;
import com.obrolix.epg.model.Config;
import com.obrolix.epg.model.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "xhdpi")
public class ThemeTest {
    @Test
    public void parseThemeTurnsColoursNumbersAndFontsIntoTheLook() {
        Config.setExpandOnFocus(true);
        EPG epg = new EPG(RuntimeEnvironment.getApplication());
        assertEquals(300, Theme.ChannelLine.getWidth());
        Theme.parseTheme(JavaOnlyMap.of(
                "channelLine", JavaOnlyMap.of("width", 110, "fontFamily", "DejaVuSans", "channelDisplay", "text"),
                "timeline", new JavaOnlyMap(),
                "cell", JavaOnlyMap.of("backgroundColor", "#123", "height", 40),
                "cellLive", new JavaOnlyMap(), "marker", new JavaOnlyMap(), "catchupTag", new JavaOnlyMap(),
                "liveTag", JavaOnlyMap.of("color", "#ff0000cc"),
                "daySelector", JavaOnlyMap.of("height", 20)));
        // Three-digit #123 doubles each digit and gets full alpha.
        assertEquals(0xFF112233, Theme.Cell.getBackgroundColor());
        // In an eight-digit colour the last pair is alpha, moved to the top byte of the ARGB int.
        assertEquals(0xCCFF0000, Theme.LiveTag.color);
        // An empty timeline map falls back to white text.
        assertEquals(0xFFFFFFFF, Theme.TimeLine.getTextColor());
        // Sizes scale by the xhdpi density of 2: width 110 is 220 px, day selector 20 is 40 px,
        // and the 40 cell height is 80 px, doubled to 160 when focused with expandOnFocus on.
        assertEquals(220, Theme.ChannelLine.getWidth());
        assertEquals(160, Theme.Cell.getSelectedHeight());
        assertEquals(14, Theme.LiveTag.fontSize);
        assertEquals(40, Theme.getDaySelectorHeight());
        // channelDisplay "text" turns channel images off.
        assertFalse(Theme.ChannelLine.isImageEnabled());
        Paint font = new Paint();
        font.setTypeface(FontCache.get(Theme.ChannelLine.getFontFamily(), "normal", epg.getContext()));
        // The loaded font must measure this text differently from the default typeface, by more
        // than half a pixel.
        assertNotEquals(new Paint().measureText("Programme guide"), font.measureText("Programme guide"), 0.5f);
    }
}
