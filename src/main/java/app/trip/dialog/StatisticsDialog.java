/*
 * Builds a statistics dialog for one trip that totals its expenses in the trip's currency and
 * draws them as a pie by category, bars by payment method, bars by day, rows per paid currency and
 * bars per person. onCreate resolves the trip and its currency from the plan id argument.
 * onCreateView first fills ratesByCode from the trip's exchange rates and then runs
 * calculateTotals. That pass fills the shared total arrays and maps that every bind method reads,
 * so the rates must be in place before it runs.
 */
package app.trip.dialog;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import app.format.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.wellatra.mytravelnote.R;

import app.data.ExpenseCategory;
import app.data.PaymentMethod;
import app.data.Traveler;
import app.model.PlanData;
import app.model.Venue;
import app.model.WeightedRecord;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsDialog extends BaseDialogFragment<Void> {

	public static StatisticsDialog newInstance(long id) {
		StatisticsDialog dialog = new StatisticsDialog();
		Bundle bundle = new Bundle();
		bundle.putLong("planid", id);
		dialog.setArguments(bundle);
		return dialog;
	}

	private long planId;
	private Currency currency;
	private PlanData plan;
	/**
	 * Maps a currency code (Venue.getCity) to its rate record; getScore is the multiplier into the
	 * trip currency.
	 */
	private HashMap<String, Venue> ratesByCode = new HashMap<>();
	/**
	 * The total arrays are indexed by enum ordinal: category by getCount, payment method by
	 * getScore and person by each label value.
	 */
	private double[] categoryTotals = new double[ExpenseCategory.values().length];
	private double[] paymentMethodTotals = new double[PaymentMethod.values().length];
	private double[] personTotals = new double[Traveler.values().length];
	private HashMap<Integer, Double> dayTotals = new HashMap<>();
	private HashMap<String, Double> currencyTotals = new HashMap<>();
	private double totalExpense;

	/**
	 * Converts each expense into the trip currency. The amount is kept as is when getName matches
	 * the trip code; otherwise it is multiplied by the rate's score, so 100 at rate 0.5 adds 50,
	 * and it counts as 0 when no rate exists. The converted value is added to the day, payment,
	 * person and grand totals. Each currency total keeps the raw unconverted amounts, and
	 * categories only receive positive values.
	 */
	private double calculateTotals() {
		double total = 0;
		List<WeightedRecord> expenseList = realm.where(WeightedRecord.class)
				.equalTo("planId", plan.getRecordId())
				.findAll();

		for (WeightedRecord expense : expenseList) {
			double converted;

			if (expense.getName().equalsIgnoreCase(currency.getCurrencyCode())) {
				converted = expense.getWeight();
			} else {
				Venue rate = ratesByCode.get(expense.getName());
				if (rate != null) {
					converted = rate.getScore() * expense.getWeight();
				} else {
					converted = 0;
				}
			}

			Double dayTotal = dayTotals.get(expense.getSequence());
			dayTotals.put(expense.getSequence(), dayTotal == null ? converted : dayTotal + converted);

			Double currencyTotal = currencyTotals.get(expense.getName());
			currencyTotals.put(expense.getName(), currencyTotal == null ? expense.getWeight() : currencyTotal + expense.getWeight());

			if (converted > 0) {
				categoryTotals[expense.getCount()] += converted;
			}

			paymentMethodTotals[expense.getScore()] += converted;

			// A shared expense is split evenly across its labels, so 90 over three people adds 30
			// to each. With no labels the whole amount goes to person 0.
			int participants = expense.getLabels().size();
			if (participants > 0) {
				for (int person : expense.getLabels()) {
					personTotals[person] += (converted / participants);
				}
			} else {
				personTotals[0] += converted;
			}

			total += converted;
		}
		return total;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			planId = getArguments().getLong("planid");
		}
		plan = TripShareUtils.findTrip(realm, planId);
		// plan.getNotes() is treated as the trip's ISO currency code here and in every amount
		// label.
		currency = Currency.getInstance(plan.getNotes());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View content = inflater.inflate(R.layout.fragment_dialog_statistics, container);

		// Must run before calculateTotals, or every expense in a foreign currency converts to 0.
		for (Venue rate : plan.getExchangeRateList()) {
			ratesByCode.put(rate.getCity(), rate);
		}

		totalExpense = calculateTotals();

		bindCategoryPie(content);
		bindPaymentMethodBars(content);
		bindDayChart(content, inflater);
		bindCurrencyBreakdown(content, inflater);
		bindPersonChart(content, inflater);

		return content;
	}

	private void bindCurrencyBreakdown(View view, LayoutInflater inflater) {
		ViewGroup byCurrencyView = view.findViewById(R.id.by_currency_container);

		// One row per currency actually paid, showing the unconverted sum; HashMap iteration
		// leaves the row order unspecified.
		for (Map.Entry<String, Double> entry : currencyTotals.entrySet()) {
			View cell = inflater.inflate(R.layout.view_by_currency_chart_item, byCurrencyView, false);

			TextView nameView = cell.findViewById(R.id.name);
			TextView codeView = cell.findViewById(R.id.ccode);
			TextView amountView = cell.findViewById(R.id.amount);

			Currency payedCurrency = Currency.getInstance(entry.getKey());

			amountView.setText(PlanUtils.formatCurrency(entry.getValue(), entry.getKey()));
			codeView.setText(payedCurrency.getCurrencyCode());

			// Older releases show the currency code in the name field too.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				nameView.setText(payedCurrency.getDisplayName());
			} else {
				nameView.setText(payedCurrency.getCurrencyCode());
			}

			byCurrencyView.addView(cell);
		}
	}

	private void bindPersonChart(View view, LayoutInflater inflater) {
		ViewGroup personChartView = view.findViewById(R.id.person_chart_container);

		// Only people with a positive share get a bar. The name comes from the trip's person list
		// at the same index when present; otherwise it is the persona's label, with the index
		// appended after the first.
		for (int i = 0; i < personTotals.length; ++i) {
			if (personTotals[i] > 0) {
				View barView = inflater.inflate(R.layout.view_dayexpense_bar, personChartView, false);
				View bar = barView.findViewById(R.id.bar);
				TextView amount = barView.findViewById(R.id.dayexpense);
				TextView name = barView.findViewById(R.id.date);
				amount.setText(PlanUtils.formatCurrency(personTotals[i], currency.getCurrencyCode()) + " " + currency.getSymbol());

				Traveler persona = Traveler.values()[i];
				bar.setBackgroundColor(Color.parseColor(persona.colorHex));

				if (plan.getPersonList().size() > i && !TextUtils.isEmpty(plan.getPersonList().get(i))) {
					name.setText(plan.getPersonList().get(i));
				} else {
					name.setText(i == 0 ? getString(persona.nameRes) : getString(persona.nameRes) + i);
				}

				// The share is a percentage of the grand total, and dividing it by 150 gives the
				// bar width fraction, so 30% of spending draws a bar at 0.2 of the width.
				float total = (float) ((personTotals[i] * 100) / totalExpense);
				UiUtils.setWidthPercent(bar, total / 150);

				personChartView.addView(barView);
			}
		}
	}

	private void bindCategoryPie(View view) {
		final PieChart chart = view.findViewById(R.id.piechart);
		final String currencyCode = currency.getCurrencyCode();

		// With no positive total the pie is left without data.
		if (totalExpense > 0) {
			List<PieEntry> entries = new ArrayList<>();
			final ExpenseCategory[] categories = ExpenseCategory.values();
			List<ExpenseCategory> usedCategories = new ArrayList<>();

			int index = 0;
			for (double entry : categoryTotals) {
				if (entry != 0) {
					float val = (float) ((entry * 100.0) / totalExpense);
					// Each slice value is a percentage, and the category ordinal is stored as
					// entry data so the selection listener can read back the exact total. Colors
					// are collected in the same loop order, so slice i gets usedCategories[i]'s
					// color.
					entries.add(new PieEntry(val, UiUtils.truncate(categories[index].getLabelForTrip(getContext(), plan), 4), index));
					usedCategories.add(categories[index]);
				}
				index++;
			}

			PieDataSet dataset = new PieDataSet(entries, "");
			dataset.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

			List<Integer> colors = new ArrayList<>();
			for (ExpenseCategory entry : usedCategories) {
				colors.add(Color.parseColor(entry.colorHex));
			}
			dataset.setColors(colors);

			PieData chartData = new PieData(dataset);
			chartData.setValueFormatter(new PercentFormatter());

			chartData.setValueTextSize(11);
			chartData.setValueTextColor(Color.WHITE);
			chart.setEntryLabelColor(Color.parseColor("#555555"));

			chart.setData(chartData);
			chart.setExtraOffsets(20, 0, 20, 0);
			chart.getDescription().setEnabled(false);
			chart.getLegend().setEnabled(false);
			chart.setRotationEnabled(false);
			chart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
			chart.setCenterText(getString(R.string.total_expense) + "\n"
					+ PlanUtils.formatCurrency(totalExpense, currencyCode) + " " + currency.getSymbol());
			chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				@Override
				public void onValueSelected(Entry e, Highlight h) {
					// Selecting a slice replaces the center text with that category's converted
					// total; clearing the selection restores the grand total.
					int countIndex = (int) e.getData();
					chart.setCenterText(
							categories[countIndex].getLabelForTrip(getContext(),plan)
							+ "\n"
							+ PlanUtils.formatCurrency(categoryTotals[countIndex], currencyCode) + " " + currencyCode);
				}

				@Override
				public void onNothingSelected() {
					chart.setCenterText(getString(R.string.total_expense)
							+ "\n"
							+ PlanUtils.formatCurrency(totalExpense, currencyCode) + " " + currencyCode);
				}
			});

			chart.setRotationEnabled(false);
			chart.invalidate();
		}
	}

	private void bindDayChart(View view, LayoutInflater inflater) {
		final ViewGroup dayChartView = view.findViewById(R.id.daychart_container);
		// total = plans + before,after
		final long numDays = PlanUtils.getPlanDayCount(plan) + 2;

		// The largest day percentage scales all bars below.
		float longestBarPercentage = 0;
		for (Double entry : dayTotals.values()) {
			if (entry == null) entry = 0.0;
			float val = (float) ((entry * 100) / totalExpense);
			if (longestBarPercentage < val) {
				longestBarPercentage = val;
			}
		}

		for (int j = 0; j < numDays; ++j) {
			View barView = inflater.inflate(R.layout.view_dayexpense_bar, dayChartView, false);
			View bar = barView.findViewById(R.id.bar);
			TextView amount = barView.findViewById(R.id.dayexpense);
			TextView date = barView.findViewById(R.id.date);

			Double dayExpense;
			if (j == 0) {
				// The before-trip and after-trip slots read the same sentinel day keys that
				// ExpenseDialog maps to these labels.
				dayExpense = dayTotals.get(-1353);
				date.setText(R.string.before_trip);
			} else if (j > numDays - 2) {
				dayExpense = dayTotals.get(-2141);
				date.setText(R.string.after_trip);
			} else {
				dayExpense = dayTotals.get(j);
				date.setText("Day " + j);
			}
			if (dayExpense == null) dayExpense = 0.0;

			amount.setText(
					PlanUtils.formatCurrency(dayExpense, currency.getCurrencyCode())
							+ " "
							+ currency.getSymbol());

			// A day's percentage is divided by half the largest percentage plus 100, so when the
			// biggest day is 40%, a 40% day gets width 40 / 120, about 0.33. A zero total draws
			// empty bars.
			float length = totalExpense == 0 ? 0 : (float) ((dayExpense * 100) / totalExpense);
			length /= (longestBarPercentage / 2 + 100);

			UiUtils.setWidthPercent(bar, length);

			dayChartView.addView(barView);
		}
	}

	/**
	 * The i-th payment total is paired with the i-th of the two bar and label views, so
	 * PaymentMethod order decides which view shows which method.
	 */
	private void bindPaymentMethodBars(View view) {
		List<TextView> paymentMethodBars = new ArrayList<>();
		List<TextView> paymentMethodTexts = new ArrayList<>();
		paymentMethodBars.add((TextView) view.findViewById(R.id.methodbar1));
		paymentMethodBars.add((TextView) view.findViewById(R.id.methodbar2));
		paymentMethodTexts.add((TextView) view.findViewById(R.id.methodbar1_label));
		paymentMethodTexts.add((TextView) view.findViewById(R.id.methodbar2_label));

		PaymentMethod[] methods = PaymentMethod.values();
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);

		int i = 0;
		for (double entry : paymentMethodTotals) {
			// The bar width is the method's share of the total as a fraction, and the bar text
			// shows that percentage rounded to one decimal place.
			float val = totalExpense == 0 ? 0 : (float) ((entry * 100.0) / totalExpense);
			TextView methodBar = paymentMethodBars.get(i);
			TextView methodText = paymentMethodTexts.get(i);

			UiUtils.setWidthPercent(methodBar, val / 100.0f);
			methodBar.setText(nf.format(val) + " %");
			methodText.setText(getString(methods[i].labelRes)
					+ " : "
					+ PlanUtils.formatCurrency(entry, currency.getCurrencyCode())
					+ " " + currency.getSymbol());
			++i;
		}
	}
}
