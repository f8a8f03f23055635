/*
 * Shows a single expense as a dialog card, with its amount, category or place, title, memo, time,
 * day label and an optional photo attachment. onCreate loads the expense record, its plan day and
 * its trip from realm using the id in the arguments. onCreateView inflates the layout, and bind
 * helpers fill it from that state. The amount label switches between the paid currency and the
 * converted amount passed in by the caller. Taps on the text fields, or the popup menu, open the
 * expense editor or capture the card as an image to save or share.
 */
package app.trip.dialog;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;

import app.ui.BaseDialogFragment;
import image.request.ImageLoader;
import app.data.AppConfig;
import app.data.Country;
import app.data.ExpenseCategory;
import app.model.DateRecord;
import app.model.PlanData;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class ExpenseDialog extends BaseDialogFragment<Void> implements View.OnClickListener {

	/**
	 * Packs the expense id, a day number, a tint color and an already formatted converted amount
	 * into the arguments that onCreate, bindCountry and bindTime read back; converted may be null,
	 * which turns off the amount toggle.
	 */
	public static ExpenseDialog newInstance(long id, int day, int color, String converted) {
		ExpenseDialog dialog = new ExpenseDialog();
		Bundle bundle = new Bundle();
		bundle.putLong("expenseid", id);
		bundle.putInt("day", day);
		bundle.putInt("color", color);
		bundle.putString("converted", converted);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Shows the caller's converted amount, labelled with the trip's currency from plan.getNotes();
	 * an empty string changes nothing, so the flag stays as it was.
	 */
	private void showConvertedAmount() {
		if (!TextUtils.isEmpty(convertedAmount)) {
			amountText.setText(convertedAmount);
			currencyText.setText(plan.getNotes());
			usingDefaultAmount = false;
		}
	}

	/**
	 * Shows the amount in the currency it was paid in: getWeight is the value and getName the
	 * currency code.
	 */
	private void showDefaultAmount() {
		amountText.setText(PlanUtils.formatCurrency(expense.getWeight(), expense.getName()));
		currencyText.setText(expense.getName());
		usingDefaultAmount = true;
	}

	/**
	 * usingDefaultAmount starts false, so the first call from onCreateView always shows the paid
	 * amount; later taps switch to the converted value only when one was supplied.
	 */
	private void toggleAmount() {
		// default currency <-> payed currency
		if (usingDefaultAmount && convertedAmount != null) {
			showConvertedAmount();
		} else {
			showDefaultAmount();
		}
	}

	private WeightedRecord expense = null;
	private DateRecord planDay = null;
	private long expenseId;
	private long planId;
	private String convertedAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			expenseId = getArguments().getLong("expenseid");
			convertedAmount = getArguments().getString("converted");
		}
		// The expense's getPlanId value is used here and as the attachment folder
		// in bindAttachment. planDay is matched on that plan id and getSequence, and may be null.
		expense = realm.where(WeightedRecord.class).equalTo("id", expenseId).findFirst();
		// Cached because openExpenseEditor passes planId to the editor after the dialog is built.
		planId = expense.getPlanId();
		planDay = realm.where(DateRecord.class).equalTo("planId", planId)
				.equalTo("day", expense.getSequence()).findFirst();
		plan = TripShareUtils.findTrip(realm, planId);
	}

	private PlanData plan;
	private TextView countryText, currencyText, amountText, titleText, timeText, memoText;
	private ImageView flagImage, attachImage;
	private ImageButton moreButton;

	private boolean usingDefaultAmount = false;

	/**
	 * Runs after all bind helpers because they are what assign these view fields; called earlier,
	 * it would hit null references that the catch would only log.
	 */
	private void setClickListeners() {
		try {
			titleText.setOnClickListener(this);
			countryText.setOnClickListener(this);
			amountText.setOnClickListener(this);
			memoText.setOnClickListener(this);
			currencyText.setOnClickListener(this);
			timeText.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * plan.getNotes() is passed to Currency.getInstance, so it must hold an ISO 4217 code; for
	 * example converted "12.50" in a dollar trip gives "12.50 $".
	 */
	private String getAmountWithSymbol() {
		if (!TextUtils.isEmpty(convertedAmount)) {
			String symbol = Currency.getInstance(plan.getNotes()).getSymbol();
			return convertedAmount + " " + symbol;
		}
		return "";
	}

	private void bindCountry(View view) {
		flagImage = view.findViewById(R.id.flag_image);
		countryText = view.findViewById(R.id.country);

		// Tints the side bar below; the dialog does not compute this color itself.
		int color = getArguments().getInt("color");

		// With no country code for the day, the label falls back to the expense category, which
		// getCount indexes into ExpenseCategory.values(); otherwise the flag is shown with the
		// day's city name, or the country name when the city is empty.
		if (planDay == null || TextUtils.isEmpty(planDay.getCode())) {
			flagImage.setVisibility(View.GONE);
			countryText.setText(ExpenseCategory
					.values()[expense.getCount()]
					.getLabelForTrip(getContext(), plan));
		} else {
			Country country = AppConfig.getInstance().getCountry(planDay.getCode());
			flagImage.setImageBitmap(UiUtils.loadFlagBitmap(getContext(),
					planDay.getCode(),
					country.flagName));
			String cityName = TextUtils.isEmpty(planDay.getName()) ?
					country.name : planDay.getName();
			countryText.setText(cityName);
		}

		ImageView bar = view.findViewById(R.id.bar_view);
		bar.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	private void bindMoreMenu(View view) {
		moreButton = view.findViewById(R.id.more_button);

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden while the popup is open and shown again by the dismiss
				// listener.
				moreButton.setVisibility(View.GONE);

				PopupMenu moreMenu = new PopupMenu(getActivity(), v, Gravity.LEFT);
				moreMenu.getMenuInflater().inflate(R.menu.expense_photo_menu, moreMenu.getMenu());
				moreMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {
						moreButton.setVisibility(View.VISIBLE);
					}
				});
				moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.item_modify_expense) {
							openExpenseEditor();
							dismiss();

						} else if (item.getItemId() == R.id.item_capture_save ||
								item.getItemId() == R.id.item_share) {

							// Saving or sharing writes a file, so both stop at a toast when
							// storage permission is missing, still consuming the click.
							if (!PlanUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								UiUtils.showToast(getActivity(),
										getActivity().getString(R.string.warning_no_permission_msg),
										true);
								return true;
							}

							// The file name is the trip start date as yyyyMMdd, the expense
							// creation stamp and "_expense.jpg". The whole dialog view is
							// captured, and only the share item goes on to send the file.
							DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
							String date = dateFormat.format(plan.getStartDate());
							PlanUtils.logDebug(date);

							File image = PlanUtils.captureViewToFile(getActivity(),
									view,
									date + "_" + expense.getCreatedAt() + "_expense.jpg",
									true);

							if (item.getItemId() == R.id.item_share) {
								PlanUtils.shareImage(getActivity(), image);
							}
						}
						return true;
					}
				});
				moreMenu.show();
			}
		});
	}

	private void bindMemo(View view) {
		memoText = view.findViewById(R.id.memo_text);

		String memo = expense.getNote();
		// Appends the converted amount to the memo, or uses it alone when there is no note; for
		// example "Lunch" becomes "Lunch (12.50 $)". The memo row is hidden when the result is
		// empty.
		if (convertedAmount != null) {
			String amountWithSymbol = getAmountWithSymbol();
			if (!TextUtils.isEmpty(amountWithSymbol)) {
				if (TextUtils.isEmpty(memo)) {
					memo = amountWithSymbol;
				} else {
					memo += " (" + amountWithSymbol + ")";
				}
			}
		}
		memoText.setText(memo);
		memoText.setVisibility(TextUtils.isEmpty(memo) ? View.GONE : View.VISIBLE);
	}

	private void bindAttachment(View view) {
		attachImage = view.findViewById(R.id.attach_image);

		// The file sits at storageDir/<getPlanId>/<getTag>. The gradient below is set even with
		// no attachment.
		if (!TextUtils.isEmpty(expense.getTag())) {
			File file = new File(
					AppConfig.getInstance().getStorageDir()
							+ "/" + expense.getPlanId() + "/",
					expense.getTag());

			// Only with an attachment does the image load and tapping open the file in an external
			// image viewer.
			ImageLoader.with(getContext()).load(file).centerCrop().into(attachImage);

			attachImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TripShareUtils.openFile(getActivity(), file, "image/*");
				}
			});
		}

		// draw gradients
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {
					Color.BLACK,
					Color.parseColor("#00000000"),
					Color.parseColor("#00000000"),
					Color.parseColor("#00000000"),
					Color.BLACK});
		view.findViewById(R.id.attach_image_over).setBackground(gradient);
	}

	private void bindTitle(View view) {
		titleText = view.findViewById(R.id.title_text);

		// An explicit title in getCode wins; otherwise the category label is used, just as in
		// bindCountry.
		if (TextUtils.isEmpty(expense.getCode())) {
			titleText.setText(ExpenseCategory.values()[expense.getCount()].getLabelForTrip(getContext(), plan));
		} else {
			titleText.setText(expense.getCode());
		}
	}

	private void bindTime(View view) {
		timeText = view.findViewById(R.id.time_text);

		// getTime holds minutes since midnight, e.g. 615 gives 10:15.
		Date date = expense.getDate();
		date.setHours(expense.getTime() / 60);
		date.setMinutes(expense.getTime() % 60);

		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM h:mm aaa", Locale.US);

		timeText.setText(dateFormat.format(date));

		int day = getArguments().getInt("day");
		String dayText = "DAY " + day;
		// These two sentinel day values from the arguments get the before-trip and after-trip
		// labels; any other value is shown as "DAY n".
		if (day == -1353) {
			dayText = getString(R.string.before_trip);
		} else if (day == -2141) {
			dayText = getString(R.string.after_trip);
		}

		((TextView) view.findViewById(R.id.day_text)).setText(dayText);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Clears the window background so only the inflated layout's own shapes show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.fragment_dialog_expense_content, container);

		// Looked up before the bind helpers because toggleAmount, called after them, writes to
		// these two views.
		currencyText = view.findViewById(R.id.currency_text);
		amountText = view.findViewById(R.id.amount_text);

		bindAttachment(view);
		bindCountry(view);
		bindTitle(view);
		bindMemo(view);
		bindTime(view);
		bindMoreMenu(view);

		toggleAmount();
		setClickListeners();

		return view;
	}

	@Override
	public void onClick(View v) {
		// The amount and currency labels toggle the display; the other text fields open the
		// editor. Clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.currency_text:
			case R.id.amount_text:
				toggleAmount();
				break;

			case R.id.country:
			case R.id.title_text:
			case R.id.memo_text:
			case R.id.time_text:
				openExpenseEditor();
				break;
		}
	}

	/**
	 * Started from the host activity rather than this fragment, so request code 11001 and the
	 * result go to the activity. The dialog then closes.
	 */
	private void openExpenseEditor() {
		Intent intent = new Intent();
		intent.putExtra("id", planId);
		intent.putExtra("expenseId", expenseId);
		intent.setClass(getContext(), AddExpenseActivity.class);
		getActivity().startActivityForResult(intent, 11001);
		dismiss();
	}
}
