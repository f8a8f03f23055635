/*
 * Checks which page WebActivity loads, and that the local AdServer serves the pages the
 * remote-config settings point to. shown builds the activity from an intent and reads the last URL
 * its WebView was asked to load. The second test starts the server on a free port and fetches each
 * page by the path of its setting. It stops the server in finally, so a failed assertion does not
 * leave the server running.
 */
package com.wellatra.mytravelnote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static String shown(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void showsThePageNamedByTheLinkOrTheExtra() {
        // A view intent names the page by a short code in its url query parameter. An intent with
        // a url extra loads that address as given.
        assertEquals("http://localhost:18091/terms", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("savetrip://param?url=tc"))));
        assertEquals("http://localhost:18091/privacy", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("savetrip://param?url=pp"))));
        assertEquals("http://localhost:18091/ads", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("savetrip://param?url=ads"))));
        assertEquals("https://pages.example/other", shown(new Intent().putExtra("url", "https://pages.example/other")));
    }

    @Test
    public void theLocalServerServesEachPageTheSettingsName() throws Exception {
        // Port 0 lets the system choose a free port, and server.url() then reports the base
        // address to use.
        AdServer server = AdServer.start(0);
        try {
            String[][] pages = {{"remote_url_pp", "Privacy policy"}, {"remote_url_tc", "Terms of use"},
                    {"remote_url_ads", "Ads information"}, {"remote_url_osln", "Open-source licences"}};
            for (String[] page : pages) {
                String path = new URL(FirebaseRemoteConfig.getInstance().getString(page[0])).getPath();
                // The setting's path starts with a slash, which is dropped because it is appended
                // directly to server.url(). This assumes that base ends with a slash.
                HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
                assertEquals(200, connection.getResponseCode());
                // Each page must answer 200 and carry its heading in an h1 element, read as UTF-8.
                assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + page[1] + "</h1>"));
            }
        } finally {
            server.stop();
        }
    }
}
