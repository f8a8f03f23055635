/*
 * Shows a map fragment centered on a start point from the launching intent and optionally draws
 * saved markers. A positive map mode makes the screen display-only; otherwise the user can pan,
 * search for a place and return the map center as the result. createIntent builds the extras that
 * onCreate reads, onCreate requests the map asynchronously, and onMapReady places the markers and
 * moves the camera. Place search opens the Places autocomplete screen, gated by a purchase, a
 * daily free quota from remote config or an ad-reward expiry stored in preferences. Saving writes
 * the center and country to preferences so that moveToInitialPosition can reopen at the last
 * selection for the same country.
 */
package com.wellatra.mytravelnote.ui.planning.map;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.ui.BaseActivity;

import app.api.AdApi;

import billing.BillingManager;
import billing.Product;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.server.vo.CommonResponse;

import app.data.AppConfig;

import app.format2.MapMarkers;
import app.format2.MarkerData;

import app.util.PlanUtils;
import app.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GoogleMapActivity extends BaseActivity implements OnMapReadyCallback {
	/**
	 * Request code for the autocomplete screen, matched in onActivityResult.
	 */
	private static final int REQ_FIND_PLACE = 100;

	private MapFragment mapFragment;
	private GoogleMap googleMap;

	/**
	 * Markers to draw. Stays null when the intent has no poi bundle.
	 */
	private MarkerData poiData;
	private String country;

	/**
	 * Start coordinates from the intent. They stay 0 when the extras or the keys are absent.
	 */
	private double latitude = 0, longitude = 0;
	/**
	 * createIntent sets 15 when it receives an explicit location and 7 for a country default, and
	 * onMapReady branches on 15.
	 */
	private int zoom = 7;
	/**
	 * Set only after a successful place search, and returned as place_name on save.
	 */
	private String placeName;
	/**
	 * Written by canSearchPlaces and read by the save button only to label the analytics event.
	 */
	private boolean rewardAvailable = false;
	/**
	 * A positive value means display-only mode, and 4 also disables camera animation. getInt
	 * without a default gives 0 when the key is missing, which selects the editing mode.
	 */
	private int mapMode;

	private static final int REQ_LOCATION_PERMISSION = 30001;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);

		Bundle extras = getIntent().getExtras();
		String title = "";
		if (extras != null) {
			latitude = extras.getDouble("lat", 0);
			longitude = extras.getDouble("lng", 0);
			country = extras.getString("country", "");
			zoom = extras.getInt("zoom", 7);
			Bundle poiBundle = extras.getBundle("poi_bundle");

			if (poiBundle != null) {
				poiData = new MarkerData();
				poiData.fromBundle(poiBundle);
			}

			mapMode = extras.getInt("map_mode");
			title = extras.getString("map_title");
		}

		// showNoLocationsMessage toasts only in display mode, so editing mode with no markers
		// stays silent.
		if (poiData == null || poiData.isEmpty()) {
			showNoLocationsMessage();
		}

		// Get the MapFragment instance and get notified when the map is ready to be used.
		mapFragment = MapFragment.newInstance();
		// The callback arrives later, so googleMap stays null until onMapReady runs, which is why
		// the camera helpers check it.
		mapFragment.getMapAsync(this);

		android.app.FragmentTransaction ftransaction = getFragmentManager().beginTransaction();
		ftransaction.add(R.id.map_container, mapFragment);
		ftransaction.commit();

		Button searchButton = findViewById(R.id.search);
		Button saveButton = findViewById(R.id.save);
		Button previousButton = findViewById(R.id.previous);
		Button deleteButton = findViewById(R.id.delete);
		TextView titleView = findViewById(R.id.title);

		// Display mode hides the center marker and every editing button and shows the passed title
		// instead.
		if (isValidMapMode(mapMode)) {
			findViewById(R.id.center).setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);

			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// A purchase skips the quota. Otherwise canSearchPlaces may use up one free
					// search or accept an active reward, and failing both, a confirm dialog offers
					// the purchase screen.
					if (BillingManager.getInstance().hasPlaceSearchPurchase()) {
						startPlaceAutocomplete();
					} else {
						if (canSearchPlaces()) {
							startPlaceAutocomplete();
						} else {
							String msg = getPurchaseQueryMessage();
							UiUtils.createConfirmDialog(GoogleMapActivity.this, msg, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									BillingManager.getInstance().openPurchaseActivity(GoogleMapActivity.this);
								}
							}).show();
						}
					}
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// finish() does not stop this listener, so the analytics event below is still
					// sent after the result is set.
					returnSelectedLocation();

					if (BillingManager.getInstance().getPurchase(Product.PlaceSearchShort) != null) {
						PlanUtils.sendEventWithLabel("mapAct", "select_by_buy_type", "short");
					} else if (BillingManager.getInstance().getPurchase(Product.PlaceSearchLong) != null) {
						PlanUtils.sendEventWithLabel("mapAct", "select_by_buy_type", "long");
					} else if (rewardAvailable) {
						PlanUtils.sendEventWithLabel("mapAct", "select_by_buy_type", "reward");
					} else {
						// Without any purchase or reward, the label carries today's used
						// free-search count, for example "none 2".
						PlanUtils.sendEventWithLabel("mapAct", "select_by_buy_type", "none " + PlanUtils.getPlanPrefs(GoogleMapActivity.this).getInt("free_search_count", 0));
					}
				}
			});

			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					moveToInitialPosition();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					finishWithoutSelection();
				}
			});
		}

		// Places must be initialized before startPlaceAutocomplete builds its intent.
		if (!Places.isInitialized()) {
			Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
		}

		setStatusBarColor(R.color.fragment_background);
	}

	@Override public void onMapReady(final GoogleMap map) {
		googleMap = map;

		// Without the permission the my-location layer stays off; onRequestPermissionsResult turns
		// it on if the user grants it.
		if (!PlanUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			map.setMyLocationEnabled(false);
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQ_LOCATION_PERMISSION);
		} else {
			map.setMyLocationEnabled(true);
			// Settings.Secure.LOCATION_MODE exists only from KitKat, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
					@Override public boolean onMyLocationButtonClick() {
						try {
							int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
							if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
								UiUtils.showToast(GoogleMapActivity.this, getString(R.string.msg_turn_on_gps), true);
							}
						} catch (Settings.SettingNotFoundException e) {
							PlanUtils.logException("gmap", e);
						}
						// Returning false keeps the default behavior of moving the camera to the
						// user's location.
						return false;
					}
				});
			}
		}

		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);

		if (poiData != null && !poiData.isEmpty()) {
			// A zoom of 15 means the caller passed an explicit location, so the camera goes to
			// that point instead of fitting all the markers.
			if (zoom == 15) {
				MapMarkers.addMarkers(this, map, poiData, mapMode);
				animateToLocation(new LatLng(latitude, longitude), zoom);
				PlanUtils.showDebugToast(getApplicationContext(), "go already saved position");
			} else {
				// A bounds update made without a view size needs the map laid out, so fitting
				// waits for the map-loaded callback.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override public void onMapLoaded() {
						LatLngBounds bound = MapMarkers.addMarkers(GoogleMapActivity.this, map, poiData, mapMode);

						// A null bound falls back to the start position and shows the no-locations
						// toast, which appears only in display mode.
						if (bound != null) {
							animateToBounds(bound);
							PlanUtils.showDebugToast(getApplicationContext(), "go already saved plans bound");
						} else {
							moveToInitialPosition();
							PlanUtils.showDebugToast(getApplicationContext(), "go one point with marker");
							showNoLocationsMessage();
						}
					}
				});
			}
		} else {
			moveToInitialPosition();
			PlanUtils.showDebugToast(getApplicationContext(), "go one point");
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_LOCATION_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// setMyLocationEnabled needs the permission actually held, so it is checked again
				// besides the grant result.
				if (googleMap != null && PlanUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					googleMap.setMyLocationEnabled(true);
				}
			}
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_FIND_PLACE) {
			if (resultCode == RESULT_OK) {
				// Only a successful pick stores the name, zooms to 15 and reports the place. A
				// cancel does nothing, and an error is only logged.
				Place place = Autocomplete.getPlaceFromIntent(data);
				PlanUtils.logDebugTagged("Place", "Place: " + place.getName() + ", " + place.getId());
				placeName = place.getName();
				animateToLocation(place.getLatLng(), 15);
				addPlaceToServer(place);
			} else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				Status status = Autocomplete.getStatusFromIntent(data);
				PlanUtils.logDebugTagged("Place", "Status: " + status.getStatusMessage());
			}
		}
	}

	/**
	 * Returns true when a free daily search or an active reward allows a search, and consumes one
	 * free search when it does. With a limit of 3 and a stored count of 2 on the same day, the
	 * count becomes 3 and the call returns true. The next call finds 3 not below 3 and falls
	 * through to the reward check. A stored time of 0 is never the same day as now, so the first
	 * call resets the counter.
	 */
	private boolean canSearchPlaces() {
		long lastSearchTime = PlanUtils.getPlanPrefs(this).getLong("last_free_search_time", 0);
		int count = PlanUtils.getPlanPrefs(this).getInt("free_search_count", 0);

		// If the feature is enabled, a limited number of free searches is allowed per day.
		if (FirebaseRemoteConfig.getInstance().getBoolean("remote_free_try_place_search")) {
			if (!PlanUtils.isSameDay(new Date(lastSearchTime), PlanUtils.getCurrentTime())) {
				// Next day. Reset count and time.
				PlanUtils.getPrefsEditor(this).putInt("free_search_count", 0).apply();
				PlanUtils.getPrefsEditor(this).putLong("last_free_search_time", PlanUtils.getCurrentTime().getTime()).apply();
				count = 0;
			}

			if (count < getFreeSearchCount()) {
				PlanUtils.getPrefsEditor(this).putInt("free_search_count", count + 1).apply();
				return true;
			}
		}

		// 광고로 무료 사용 된 경우.
		if (PlanUtils.getPlanPrefs(this).getLong("last_reward_place_search_time", 0) > PlanUtils.getCurrentTime().getTime()) {
			rewardAvailable = true;
			return true;
		} else {
			rewardAvailable = false;
			return false;
		}
	}

	private void animateToLocation(LatLng location, int zoom) {
		if (googleMap != null) {
			// A zoom of 0 or less keeps the current zoom level and only recenters.
			CameraUpdate update = zoom > 0 ? CameraUpdateFactory.newLatLngZoom(location, zoom) : CameraUpdateFactory.newLatLng(location);
			applyCameraUpdate(update);
		}
	}

	private void animateToBounds(LatLngBounds bound) {
		if (googleMap != null) {
			// Pixels kept free between the bounds and the map edges.
			int padding = 100;
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bound, padding);
			applyCameraUpdate(update);
		}
	}

	private boolean isValidMapMode(int mode) {
		// Any positive mode is display-only, and 0 or negative is the editing mode.
		return mode > 0;
	}

	private void finishWithoutSelection() {
		Intent intent = new Intent();
		intent.putExtra("lat", 0.0);
		intent.putExtra("lng", 0.0);
		// The custom code -100, with 0,0 coordinates, lets callers tell an explicit delete from
		// RESULT_OK (-1) and RESULT_CANCELED (0).
		setResult(-100, intent);
		finish();
	}

	public static Intent createIntent(Context context, LatLng initLocation, String title, String country, MarkerData poiData, int mapMode) {
		Intent intent = new Intent(context, GoogleMapActivity.class);
		try {
			// With no location the country's default coordinates are used. If that lookup throws,
			// it is reported and both coordinate extras are left out, so onCreate reads 0.
			intent.putExtra("lat", initLocation == null ? AppConfig.getInstance().getCountry(country).latitude : initLocation.latitude);
			intent.putExtra("lng", initLocation == null ? AppConfig.getInstance().getCountry(country).longitude : initLocation.longitude);
		} catch (Exception e) {
			PlanUtils.logExceptionAndReport("gmap", e, "cc:" + country, true);
		}
		intent.putExtra("country", country);
		// 15 signals an explicit location to onMapReady and 7 a country-wide view.
		intent.putExtra("zoom", initLocation == null ? 7 : 15);
		if (poiData != null) {
			intent.putExtra("poi_bundle", poiData.toBundle());
		}

		intent.putExtra("map_mode", mapMode);
		intent.putExtra("map_title", title);
		return intent;
	}

	/** 최종 맵이 센터가 된 위경도 좌표를 리턴한다 **/
	private LatLng getCameraTarget() {
		try {
			// Before onMapReady googleMap is null, so the resulting exception is caught and 0,0 is
			// returned.
			CameraPosition camera = googleMap.getCameraPosition();
			return camera.target;
		} catch (Exception e) {
			// 방어적 로직. 그냥 캔슬 처리처럼
			return new LatLng(0.0, 0.0);
		}
	}

	private String getPurchaseQueryMessage() {
		if (FirebaseRemoteConfig.getInstance().getBoolean("remote_free_try_place_search")) {
			// The remote-config limit is inserted into the message as a string.
			return String.format(getString(R.string.msg_place_search_purchase_query_with_free), String.valueOf(getFreeSearchCount()));
		} else {
			return getString(R.string.msg_place_search_purchase_query);
		}
	}

	private long getFreeSearchCount() {
		// A long from remote config; canSearchPlaces compares the int count against it.
		return FirebaseRemoteConfig.getInstance().getLong("remote_free_place_search_count");
	}

	private void moveToInitialPosition() {
		// If the last saved country matches, the map reopens at the last saved point at zoom 15,
		// with the intent coordinates as the fallback when nothing is stored. Otherwise it uses
		// the intent point and zoom.
		if (country.equalsIgnoreCase(PlanUtils.getPlanPrefs(this).getString("last_select_map_cc", ""))) {
			double lastLat = PlanUtils.getDouble(PlanUtils.getPlanPrefs(this), "last_select_latitude", latitude);
			double lastLng = PlanUtils.getDouble(PlanUtils.getPlanPrefs(this), "last_select_longitude", longitude);
			animateToLocation(new LatLng(lastLat, lastLng), 15); // lat,lng,zoom
		} else {
			animateToLocation(new LatLng(latitude, longitude), zoom); // lat,lng,zoom
		}
	}

	private void startPlaceAutocomplete() {
		// Set the fields to specify which types of place data to
		// return after the user has made a selection.
		List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
		// Only the ID, name and coordinates are requested, which is all that onActivityResult and
		// addPlaceToServer read.
		Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(this);
		startActivityForResult(intent, REQ_FIND_PLACE);
	}

	private void returnSelectedLocation() {
		// This gives 0,0 when the map never became ready.
		LatLng camera = getCameraTarget();
		Intent intent = new Intent();
		intent.putExtra("lat", camera.latitude);
		intent.putExtra("lng", camera.longitude);
		if (!TextUtils.isEmpty(placeName)) {
			intent.putExtra("place_name", placeName);
		}
		// Persisted so that moveToInitialPosition can reopen here the next time the same country
		// is shown.
		PlanUtils.getPrefsEditor(this).putString("last_select_map_cc", country).apply();
		PlanUtils.putDouble(PlanUtils.getPrefsEditor(this), "last_select_latitude", camera.latitude).apply();
		PlanUtils.putDouble(PlanUtils.getPrefsEditor(this), "last_select_longitude", camera.longitude).apply();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void addPlaceToServer(Place place) {
		try {
			String url = FirebaseRemoteConfig.getInstance().getString("remote_stserver");
			// A new client is built on each call, with the base URL from remote config. A
			// malformed URL throws and is caught below.
			AdApi api = new Retrofit.Builder().baseUrl(url).client(new OkHttpClient()).addConverterFactory(GsonConverterFactory.create()).build().create(AdApi.class);
			// The three-letter ISO language code and the locale's country code, both sent in
			// lowercase.
			String lang3Code = Locale.getDefault().getISO3Language();
			String countryCode = Locale.getDefault().getCountry();
			api.addPlace(
				place.getName(),
				place.getLatLng().latitude,
				place.getLatLng().longitude,
				lang3Code.toLowerCase(),
				countryCode.toLowerCase(),
				country.toLowerCase()
			).enqueue(
				new Callback<CommonResponse>() {
					// Lives on the single callback object that is reused for each clone, so it
					// limits retries across all attempts, with at most two retries.
					private int retryCount = 0;

					// Retries the request up to 2 times.
					@Override public void onFailure(Call<CommonResponse> call, Throwable t) {
						if (retryCount < 2) {
							retryCount++;
							// A Retrofit call cannot be enqueued twice, so a clone carrying the
							// same request is sent.
							Call<CommonResponse> clone = call.clone();
							clone.enqueue(this);

							PlanUtils.showDebugToast(GoogleMapActivity.this, "add place failed retry");
						}

						PlanUtils.showDebugToast(GoogleMapActivity.this, "add place failed");
					}

					@Override public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
						// The body is null for non-2xx responses, so the toast then shows "null".
						PlanUtils.showDebugToast(GoogleMapActivity.this, "add place " + response.body());
					}
				}
			);
		} catch (Exception e) {
			// 크리티컬 하지 않음. 로그만 남긴다.
			PlanUtils.logException("fail place log", e);
		}
	}

	private void showNoLocationsMessage() {
		// Only display mode reports missing locations.
		if (isValidMapMode(mapMode)) {
			UiUtils.showToast(this, getString(R.string.msg_there_are_no_locations_to_display), true);
		}
	}

	/**
	 * Callers must make sure googleMap is non-null; animateToLocation and animateToBounds check it
	 * before calling this.
	 */
	private void applyCameraUpdate(CameraUpdate update) {
		// Map mode 4 moves the camera without animation.
		if (mapMode == 4) {
			googleMap.moveCamera(update);
		} else {
			googleMap.animateCamera(update);
		}
	}
}
