/*
 * Turns a page URI into an integer page code, and a code into a short name, so callers can branch
 * on which kind of page is showing.
 */
package app.browser;

import android.net.Uri;

public class PageTypes {
    public static int pageTypeFromUri(Uri uri){
        // 7 is the default, named SUB by pageNameOf, for any URI that matches none of the checks
        // below.
        int ret = 7;
        String uri_str = uri.toString();
        // The test runs on the whole URI string and takes priority over the file name, so a URI
        // containing /bbs/index.html gives 6, not 2.
        if (uri_str.contains("/bbs/")){
            ret = 6;
        }else {
            // getLastPathSegment returns null for a URI with no path, which reads as no page name.
            String page = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
            if (page.equals("index.html")) {
                ret = 2;
            } else if (page.equals("maps.html") || page.equals("maps_favorite.html")) {
                ret = 3;
            } else if (page.equals("map_work.html") || page.equals("map.html")) {
                ret = 4;
            } else if (page.equals("help.html")) {
                ret = 8;
            } else if (page.startsWith("user")){
                ret = 5;
            }
        }
        return ret;
    }

    public static String pageNameOf(int page){
        String name ;
        switch (page){
            case 98:
                name = "OTHER";
                break;
            case 7:
                name = "SUB";
                break;
            case 6:
                name = "BBS";
                break;
            case 5:
                name = "USER";
                break;
            case 4:
                name = "MAP";
                break;
            case 3:
                name = "MAPS";
                break;
            case 2:
                name = "HOME";
                break;
            case 1:
                name = "START";
                break;
            // Any code without a case here, including 8 from pageTypeFromUri, maps to NONE.
            default:
                name = "NONE";
        }
        return name;
    }

}
