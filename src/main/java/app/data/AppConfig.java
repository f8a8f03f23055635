/*
 * Holds app-wide state as a single lazily created instance: a country table parsed from an XML
 * resource, an analytics tracker, and the directory where files are saved. init is the entry point
 * and must run before getCountry, getTracker or getStorageDir return useful values; it builds the
 * tracker, fills the country map, picks the storage directory by SDK level, then starts a
 * remote-config fetch and an NTP time sync that finish in the background. CsvExporter reads the
 * country map through getInstance.
 */
package app.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.wellatra.mytravelnote.R;

import app.util.PlanUtils;
import app.util.TripShareUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfig {

	/**
	 * Keyed by the country code with underscores removed; a later entry with the same code
	 * replaces an earlier one.
	 */
	private Map<String, Country> countries = new HashMap<>();
	/**
	 * Stays null until initTracker runs from init.
	 */
	private Tracker tracker;
	/**
	 * Null until init picks a directory; on some failure paths it points at a directory that could
	 * not be created.
	 */
	private File storageDir;
	private String tag;

	private AppConfig() {
	}

	/**
	 * Returns null when the locale has no name for the code, which Locale signals by echoing the
	 * code back as the display country; the caller then falls back to a name from the XML.
	 */
	private String getCountryDisplayName(Context context, String code) {
		try {
			Locale defaultLocale = context.getResources().getConfiguration().locale;
			Locale location = new Locale(defaultLocale.getLanguage(), code);
			if (code.equals(location.getDisplayCountry())) {
				return null;
			} else {
				return location.getDisplayCountry();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static AppConfig getInstance() {
		return InstanceHolder.getInstance();
	}

	private void fetchRemoteConfig() {
		FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3600) // 3600 seconds = 1 hour
				.build();
		// Both settings calls are asynchronous and are not awaited before fetchAndActivate starts.
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		FirebaseRemoteConfig.getInstance().fetchAndActivate()
				.addOnCompleteListener(new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(@NonNull Task<Boolean> task) {
						if (task.isSuccessful()) {
							FirebaseRemoteConfig.getInstance().activate();
						} else {
							PlanUtils.logDebug("get remote config failed");
						}
					}
				});
	}

	/**
	 * Builds the tracker once; later calls keep the existing one.
	 */
	private void initTracker(Context context) {
		if (tracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
			if (PlanUtils.isDebug()) {
				// In debug builds analytics hits are built but not sent.
				googleAnalytics.setDryRun(true);
			}
			tracker = googleAnalytics.newTracker(context.getString(R.string.ga_id));
			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(false);
			tracker.setAnonymizeIp(true);
		}
	}

	private void syncTrueTime() {
		// Runs off the calling thread so the network time request does not block init; a failed
		// request is only logged.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					com.instacart.library.truetime.TrueTime.build()
							.withNtpHost("time.google.com")
							.initialize();
				} catch (IOException e) {
					PlanUtils.logException("trutime", e);
				}

			}
		});
	}

	/**
	 * Reads each country element into a Country and stores it in the map. An XML or IO error is
	 * logged and reported, parsing stops there, and countries read so far stay in the map. The
	 * parser is closed after the loop either way.
	 */
	private void loadCountries(Context context) {
		XmlResourceParser xmlParser = context.getResources().getXml(R.xml.countries);
		// Chooses which XML name attribute is used when the locale gives no display name: kr for a
		// Korean locale country, us otherwise.
		boolean isKr = context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("kr");
		int event = 0;
		try {
			event = xmlParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name;
				event = xmlParser.next();
				switch (event) {
					case XmlPullParser.START_TAG:
						name = xmlParser.getName();
						if (name.equals("country")) {
							Country country = new Country();
							String code = xmlParser.getAttributeValue(null, "iso2cc");
							if (code.startsWith("_")) {
								country.code = (code.replace("_", "").trim());
							} else {
								country.code = code;
							}
							country.iso3Code = (xmlParser.getAttributeValue(null, "iso3cc"));

							country.isoNumber = (Integer.valueOf(xmlParser.getAttributeValue(null, "isonum")));

							// Passes the attribute value as read, before any underscore is
							// removed.
							String localizedName = getCountryDisplayName(context, code);
							country.name = localizedName == null ? xmlParser.getAttributeValue(null, isKr ? "kr" : "us") : localizedName;

							country.continent = (Integer.valueOf(xmlParser.getAttributeValue(null, "continent")));

							country.timezone = (xmlParser.getAttributeValue(null, "timezone"));

							country.priority = (Integer.valueOf(xmlParser.getAttributeValue(null, "priority")));

							country.latitude = (Double.valueOf(xmlParser.getAttributeValue(null, "lat")));

							country.longitude = (Double.valueOf(xmlParser.getAttributeValue(null, "lng")));

							countries.put(country.code, country);
						}
						break;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			PlanUtils.logExceptionAndReport("xmlparsing", e, "xml parsing error", true);
		}
		xmlParser.close();
	}


	/**
	 * Builds a 32-character id by drawing 16 fresh random bytes per character, reducing them to a
	 * long and taking the absolute remainder against the alphabet length, which always lands in 0
	 * to length minus one.
	 */
	public String generateId() {
		String characters = "0123456789abcdefghizklmnopqrstuvwxyzABCDEFGHIZKLMNOPQRStUVWXYZ";
		SecureRandom random = new SecureRandom();
		byte bytes[] = new byte[16];
		StringBuilder builder = new StringBuilder(32);
		for (int m = 0; m < 32; m++) {
			random.nextBytes(bytes);
			try {
				long l = new BigInteger(bytes).longValue();
				builder.append(characters.charAt((int) Math.abs(l % characters.length())));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return builder.toString();
	}


	public File getStorageDir() {
		return storageDir;
	}

	public Country getCountry(String code) {
		Country output = getCountries().get(code);
		// For example, a lookup for 7 that misses is tried again as 07.
		if (output == null) { // retry with a leading zero
			output = getCountries().get("0" + code);
		}
		return output;
	}

	public Map<String, Country> getCountries() {
		return countries;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Order matters: countries must be loaded before any export looks them up, and the storage
	 * directory is chosen before anything is saved. The remote-config fetch and the time sync
	 * complete after init returns.
	 */
	public void init(Context context) {
		initTracker(context);
		loadCountries(context);
		int sdkVer = Build.VERSION.SDK_INT;
		PlanUtils.logDebug("sdk version " + sdkVer);
		if (sdkVer >= Build.VERSION_CODES.R) {
			prepareScopedStorageDir(context);
		} else {
			prepareLegacyStorageDir(context);
		}
		fetchRemoteConfig();
		syncTrueTime();
	}

	/**
	 * Uses the public SaveTrip directory. When a new directory is made, an empty .nomedia file is
	 * added to it. If that directory can neither be found nor made, it switches to SaveTrip under
	 * the app's own Pictures directory and logs whether that worked and, if not, whether external
	 * storage reports read and write access.
	 */
	public void prepareLegacyStorageDir(Context context) {
		storageDir = new File(Environment.getExternalStorageDirectory() + "/SaveTrip");
		if (!storageDir.exists()) {
			if (storageDir.mkdir()) {
				PlanUtils.logDebug("make ext dir:" + storageDir.getAbsolutePath());
				//미디어 스캔에서 제외
				File nomedia = new File(storageDir, ".nomedia");
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					PlanUtils.logErrorEvent("ext dir write fail\n" + PlanUtils.stackTraceToString(e));
				}
			} else {
				PlanUtils.logError("make save dir error");
				storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/SaveTrip");
				if (!storageDir.exists()) {
					String extErr = "";
					if (storageDir.mkdir()) {
						extErr = "make save dir fail change to:" + storageDir.getAbsolutePath();
					} else {
						extErr = "make save dir fail";
						if (TripShareUtils.isExternalStorageWritable()) {
							extErr += " write ok";
						}
						if (TripShareUtils.isExternalStorageAvailable()) {
							extErr += " read ok";
						}
					}
					PlanUtils.logErrorEvent(extErr);
				}
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	public void prepareScopedStorageDir(Context context) {
		storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/SaveTrip");
		if (!storageDir.exists()) {
			File oldDir = new File(Environment.getExternalStorageDirectory() + "/SaveTrip");
			if (oldDir.exists()) {
				if (!oldDir.renameTo(storageDir)) {
					PlanUtils.logDebug("move dir fail. DO COPY");
					try {
						FileUtils.copyDirectory(oldDir, storageDir);
					} catch (Exception e) {
						PlanUtils.logException("src copy failed", e);
					}
				}
			} else {
				if (!storageDir.mkdir()) {
					PlanUtils.logToDatabase("dir err", "make fail", storageDir.getAbsolutePath());
				}
			}
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The instance is created once, when getInstance first loads this holder class, using the
	 * JVM's class initialization.
	 */
	private static class InstanceHolder{
		private static final AppConfig INSTANCE = new AppConfig();
		static AppConfig getInstance() {return INSTANCE;}
	}
}
