/*
 * Checks GeoTools.pointIntercept against a stub server that serves a gzipped copy of the shared
 * FEATURES JSON from a temporary folder. At zoom 10 the parsed reply keeps two of the three
 * points, with p3 second, and the single polygon. A request for a file the server does not have
 * gives null.
 */
package com.melrovo.ldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melrovo.common.GlobarVar;
import com.melrovo.common.UtilClass;
import com.melrovo.entity.FeatureGeometry;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import stubserver.StubServer;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class GeoToolsTest {
    @Test
    public void interceptedFeaturesComeBackFilteredForTheZoom() throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(new File(root, "features.gz").toPath()))) {
            out.write(JavaScriptinterfaceTest.FEATURES.getBytes(StandardCharsets.UTF_8));
        }
        // The port is taken from Support.HOST so that the URLs built from that host below reach
        // this server.
        StubServer server = new StubServer(root, URI.create(Support.HOST).getPort());
        try {
            // GlobarVar fields are static and outlive a single test, so this one is reset before
            // the call that may read it.
            GlobarVar.ExtendPoiID = "";
            WebResourceResponse response = new GeoTools().pointIntercept(Support.HOST + "/features.gz?zoom=10", "");
            // The response body is parsed back with getFeatureFromJson, so the assertions check
            // what pointIntercept sends out, not the file as stored.
            FeatureGeometry features = new GeoTools().getFeatureFromJson(UtilClass.streamToString(response.getData()));
            assertEquals(2, features.point.size());
            assertEquals("p3", features.point.get(1).feature_id);
            assertEquals(1, features.polygon.size());
            assertNull(new GeoTools().pointIntercept(Support.HOST + "/missing.gz?zoom=10", ""));
        } finally {
            server.stop();
        }
    }
}
