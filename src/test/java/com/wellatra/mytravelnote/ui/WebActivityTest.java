package com.wellatra.mytravelnote.ui;

import static org.junit.Assert.assertEquals;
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

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static String shown(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void showsThePageNamedByTheLinkOrTheExtra() {
        Map<String, Object> urls = new HashMap<>();
        urls.put("remote_url_pp", "https://pages.example/privacy");
        urls.put("remote_url_tc", "https://pages.example/terms");
        urls.put("remote_url_ads", "https://pages.example/ads");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(urls);

        assertEquals("https://pages.example/terms", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("savetrip://param?url=tc"))));
        assertEquals("https://pages.example/privacy", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("savetrip://param?url=pp"))));
        assertEquals("https://pages.example/ads", shown(new Intent(Intent.ACTION_VIEW, Uri.parse("savetrip://param?url=ads"))));
        assertEquals("https://pages.example/other", shown(new Intent().putExtra("url", "https://pages.example/other")));
    }
}
