/*
 * Checks how PageTypes maps a page URL to a type number, and a type number to its name.
 */
package app.browser;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTypesTest {
    private static int type(String url) {
        // Parses the string, so each case below reads as a plain URL.
        return PageTypes.pageTypeFromUri(Uri.parse(url));
    }

    @Test
    public void routesEachPageToItsType() {
        // The query string does not change the type.
        assertEquals(2, type("https://h/android/mobile/index.html?a=1"));
        assertEquals(3, type("https://h/android/mobile/maps_favorite.html"));
        assertEquals(4, type("https://h/android/mobile/map_work.html"));
        assertEquals(5, type("https://h/android/mobile/user_edit.html"));
        assertEquals(8, type("https://h/android/mobile/help.html"));
        // Unknown file names and a URL with no path both fall back to type 7.
        assertEquals(7, type("https://h/android/mobile/other.html"));
        assertEquals(7, type("https://h"));
        // "/bbs/" wins over the file name
        assertEquals(6, type("https://h/bbs/index.html"));
        assertEquals("MAP", PageTypes.pageNameOf(4));
        // Type 8 has no name of its own.
        assertEquals("NONE", PageTypes.pageNameOf(8));
    }
}
