/*
 * Turns a trip's Realm data into CSV rows and writes them out. Each build method returns a header
 * row followed by data rows as string arrays, and writeCsvFile writes any such list to a file. The
 * diary and schedule builders look country names up in AppConfig, so AppConfig.init must have
 * loaded the countries first. Empty text fields become a single space, and commas are stripped
 * from several free-text fields.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import app.format2.MapMarkers;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.TrackedItem;
import app.model.Venue;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import csv.CsvWriterBase;
import csv.QuotingCsvWriter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CsvExporter {

	/**
	 * Returns true only when every row was written and flushed. Any exception is logged and
	 * reported and gives false. The writer and the stream are each closed afterwards even on
	 * failure.
	 */
	public static boolean writeCsvFile(File file, List<String[]> lines) {
		FileOutputStream outputStream = null;
		CsvWriterBase writer = null;
		try {
			file.createNewFile();
			file.setWritable(true);
			outputStream = new FileOutputStream(file);
			// UTF-8 byte order mark
			outputStream.write(0xef);
			outputStream.write(0xbb);
			outputStream.write(0xbf);
			writer = new QuotingCsvWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
			writer.writeRecords(lines);
			// Flushed here, so rows that fail to reach the file give false and not only a trace at close.
			writer.flush();
			return true;
		} catch (Exception e) {
			PlanUtils.logExceptionAndReport(null,e,"csv new file fail",true);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * One row per diary entry of the trip; entries without a country code are skipped. The results
	 * are sorted twice, so the last sort, by day, decides the final order.
	 */
	public static List<String[]> buildDiaryRows(Realm realm, long tripid) {
		List<String[]> lines = new ArrayList<>();
		lines.add(new String[]{"year", "month", "day", "order", "diary", "country", "city"});
		for (DatedEntry record : realm.where(DatedEntry.class).equalTo("planId", tripid).findAll().sort("order").sort("day")) {
			if (TextUtils.isEmpty(record.getCode())) {
				continue;
			}
			String[] date = splitDate(record.getDate());
			String year = date[0];
			String month = date[1];
			String day = date[2];
			String country = AppConfig.getInstance().getCountry((record.getCode())).name;
			String city = TextUtils.isEmpty(record.getName()) ? " " : stripCommas(record.getName());
			String order = String.valueOf(record.getOrder());
			String diary = record.getTitle();
			lines.add(new String[]{year, month, day, order, diary, country, city});
		}
		return lines;
	}

	/**
	 * One row per expense, ordered by date and time, followed by a savetrip_currency_rate marker
	 * row and one row per exchange rate holding 1 plus the rate's currency, the rate and its
	 * street value.
	 */
	public static List<String[]> buildExpenseRows(Context context, Realm realm, long tripId) {
		List<String[]> lines = new ArrayList<>();
		lines.add(new String[]{"year", "month", "day", "time", "category", "method", "title", "memo",
				"origin exp.", "origin cur.", "std exp.", "std cur.", "num of persons", "persons", "latitude", "longitude", "map"});
		RealmResults<WeightedRecord> results = realm.where(WeightedRecord.class).equalTo("planId", tripId).findAll()
				.sort(new String[]{"year", "month", "dayofmonth", "time"},
						new Sort[]{Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING});

		PlanData tripInfo = TripShareUtils.findTrip(realm, tripId);
		// Exchange rates keyed by their currency code, as stored in the venue's city field.
		HashMap<String, Venue> rates = new HashMap<>();
		for (Venue rate : tripInfo.getExchangeRateList()) {
			rates.put(rate.getCity(), rate);
		}

		for (WeightedRecord record : results) {
			String[] date = splitDate(record.getDate());
			String year = date[0];
			String month = date[1];
			String day = date[2];
			String time = null;
			int minutes = record.getTime();
			if (minutes > 0) {
				time = formatTime(minutes);
			} else {
				time = " ";
			}
			// The stored count and score are ordinals into ExpenseCategory and PaymentMethod, so
			// those enums' constant order defines what stored values mean.
			String category =  ExpenseCategory.values()[record.getCount()].getLabelForTrip(context,tripInfo);
			String paymentMethod =  PaymentMethod.values()[record.getScore()].name();
			String title = stripCommas(record.getCode());
			String note = stripCommas(record.getNote());

			String originPrice = NumberFormat.getNumberInstance().format(record.getWeight());
			String originCurrency = record.getName();

			double priceStd;
			// An amount already in the trip's standard currency, compared without case, is copied
			// unchanged. Otherwise it is converted with the matching rate, e.g. 100 at rate 0.75
			// gives 75, and becomes 0 when no rate exists.
			if (record.getName().equalsIgnoreCase(tripInfo.getNotes())) {
				priceStd = record.getWeight();
			} else {
				Venue rate = rates.get(record.getName());
				priceStd = rate != null ?  rate.getScore() * record.getWeight() : 0;
			}
			String stdCurrency = tripInfo.getNotes();
			String stdPrice = PlanUtils.formatCurrency(priceStd, stdCurrency);

			String persons;
			if (record.getLabels().size() != 0) {
				persons = "";
				for (int i = 0; i < record.getLabels().size(); i++) {
					if (i > 0) {
						persons += ", ";
					}
					persons += TripShareUtils.getPersonName(i, record, tripInfo, context);
				}
			} else {
				// An expense with no persons is credited to the traveler labelled as me.
				persons = context.getString(Traveler.ME.nameRes);
			}
			// Zero or one person both give 1; more give the count, e.g. three labels give 3.
			String personNum = record.getLabels().size() > 1 ? String.valueOf(record.getLabels().size()) : "1";

			String latitude=" ";
			String longitude=" ";
			String geoJsonSRC=" ";
			// The latitude, longitude and map columns are filled only when both getLongitude and
			// getLatitude are present. Otherwise they are single spaces.
			if (record.getLongitude() != null && record.getLatitude() != null) {
				latitude = String.valueOf(record.getLatitude());
				longitude = String.valueOf(record.getLongitude());
				geoJsonSRC = MapMarkers.buildScheduleUrl(record);
			}

			lines.add(new String[]{year, month, day, time, category, paymentMethod, title, note, originPrice, originCurrency,
			stdPrice, stdCurrency, personNum, persons, latitude, longitude, geoJsonSRC});
		}
		lines.add(new String[]{"savetrip_currency_rate"});
		for (Venue rate : tripInfo.getExchangeRateList()) {
			lines.add(new String[]{"1 " + rate.getCity(), String.valueOf(rate.getScore()), rate.getStreet()});
		}
		return lines;
	}

	/**
	 * One row per itinerary item, grouped under its day record in day order, with items in their
	 * own order. A day without a country code, or without items, adds no rows.
	 */
	public static List<String[]> buildScheduleRows(Realm realm, long planId) {
		List<String[]> records = new ArrayList<>();
		records.add(new String[]{"year", "month", "day", "time", "plan", "detail", "country", "city", "latitude", "longitude", "map"});
		for (DateRecord record : realm.where(DateRecord.class).equalTo("planId", planId).findAll().sort("day")) {
			// Items are linked to their day by the day record's creation timestamp.
			RealmResults<TrackedItem> itineraryRecords = realm.where(TrackedItem.class).equalTo("dailyPlanid", record.getCreatedAt()).findAll().sort("order", Sort.ASCENDING);
			if (TextUtils.isEmpty(record.getCode())) {
				continue;
			}
			String[] date = splitDate(record.getDate());
			String year = date[0];
			String month = date[1];
			String day = date[2];
			String country = AppConfig.getInstance().getCountry((record.getCode())).name;
			String city = TextUtils.isEmpty(record.getName()) ? " " : stripCommas(record.getName());

			for (TrackedItem itinerary : itineraryRecords) {
				// The item's priority holds its time of day in minutes.
				String time = formatTime(itinerary.getPriority());
				String plan = stripCommas(itinerary.getTitle());
				String detail = stripCommas(itinerary.getSubtitle());
				String latitude;
				String longitude;
				String geoJsonSRC = null;
				if (itinerary.getLongitude() != null && itinerary.getLatitude() != null) {
					latitude = String.valueOf(itinerary.getLatitude());
					longitude = String.valueOf(itinerary.getLongitude());
					geoJsonSRC = MapMarkers.buildItineraryUrl(itinerary);
				} else {
					geoJsonSRC = " ";
					latitude = " ";
					longitude = " ";
				}
				records.add(new String[]{year, month, day, time, plan, detail, country, city, latitude, longitude, geoJsonSRC});
			}
		}
		return records;
	}

	/**
	 * Turns minutes after midnight into HH:mm, e.g. 615 gives 10:15. Values of 24 hours or more
	 * roll into the next day, so 1500 gives 01:00. Zero or negative gives a single space.
	 */
	private static String formatTime(int minutes) {
		if (minutes > 0) {
			Date t = new Date(0, 0, 0, minutes / 60, minutes % 60);
			return new SimpleDateFormat("HH:mm").format(t);
		}
		return " ";
	}

	/**
	 * Gives year, two-digit month and unpadded day, e.g. month 7 and day 5 come out as 07 and 5.
	 */
	private static String[] splitDate(Date date) {
		return new SimpleDateFormat("yyyy,MM,d").format(date).split(",");
	}

	/**
	 * Null or empty becomes a single space. Commas are removed, not replaced, so a, b becomes a b.
	 */
	private static String stripCommas(String value) {
		return TextUtils.isEmpty(value) ? " " : value.replace(",", "");
	}
}
