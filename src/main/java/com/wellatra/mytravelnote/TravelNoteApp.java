package com.wellatra.mytravelnote;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import app.data.AppConfig;
import app.model.TextPair;
import billing.BillingManager;
import io.realm.Realm;

/**
 * Sets the app going: the store, the settings (storage folder, countries, remote-config defaults), the user id of an
 * earlier start, and the billing connection.
 */
public class TravelNoteApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        FirebaseApp.initializeApp(this);
        AppConfig.getInstance().init(this);

        Realm realm = Realm.getDefaultInstance();
        TextPair textPair = realm.where(TextPair.class).findFirst();
        if (textPair != null) {
            AppConfig.getInstance().setTag(textPair.getValueText());
        }
        realm.close();

        BillingManager.getInstance().init(this).connect();
    }
}
