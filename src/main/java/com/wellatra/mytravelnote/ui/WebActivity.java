/*
 * Opens a web page in a WebView, taking the address from a url extra or, for a VIEW intent, from a
 * url query value that names one of three remote-config pages.
 */
package com.wellatra.mytravelnote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PlanUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;

public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A non-empty url extra takes precedence; the intent data is read only when the extra is
        // missing or empty.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            try {
                // The values pp, tc and ads map to remote_url_pp, remote_url_tc and
                // remote_url_ads; any other value loads nothing, and a missing Uri or parameter
                // throws into the catch, which only logs.
                String param = uri.getQueryParameter("url");
                if (param.equals("pp")) {
                    String pp = FirebaseRemoteConfig.getInstance().getString("remote_url_pp");
                    webView.loadUrl(pp);
                } else if (param.equals("tc")) {
                    String tc = FirebaseRemoteConfig.getInstance().getString("remote_url_tc");
                    webView.loadUrl(tc);
                } else if (param.equals("ads")) {
                    webView.loadUrl(FirebaseRemoteConfig.getInstance().getString("remote_url_ads"));
                }
            } catch (Exception e) {
                PlanUtils.logException("webview", e);
            }
        }
    }
}
