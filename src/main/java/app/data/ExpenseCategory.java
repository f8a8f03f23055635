/*
 * Expense categories, each with a label resource, a color, an icon resource, and income and active
 * flags. A constant's ordinal is the value stored on expense records and also indexes a trip's
 * custom category list, so reordering or inserting constants changes the meaning of saved data.
 * Labels come from the built-in resource unless the trip supplies a non-empty custom label.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import com.wellatra.mytravelnote.R;

import app.model.PlanData;
import app.util.TripShareUtils;

public enum  ExpenseCategory {

	OTHER_EXPENSE(R.string.other_expense, "#E53935", 0, false, false),
	FOOD(R.string.food_beverage, "#ffb300", R.drawable.ic_restaurant_grey_600_18dp, false, true),
	TRANSPORT(R.string.transport, "#008ab6", R.drawable.ic_directions_bus_grey_600_18dp, false,  true),
	SHOPPING(R.string.shopping, "#43a047", R.drawable.ic_local_mall_grey_600_18dp, false, true),
	TICKET(R.string.ticket, "#009688", R.drawable.ic_local_play_grey_600_18dp, false, true),
	ACCOMMODATION(R.string.accommodation, "#00ACC1", R.drawable.ic_local_hotel_grey_600_18dp,false, true),
	FLIGHT(R.string.flight_ticket, "#2196F3", R.drawable.ic_local_airport_grey_600_18dp,false, true),
	LOST(R.string.lost_money, "#607D8B", R.drawable.ic_delete_forever_grey_600_18dp,false, true),
	TOUR(R.string.tour, "#3F51B5", R.drawable.ic_pool_grey_600_18dp,false, true),
	ENTERTAINMENT(R.string.entertainment, "#d81b60", R.drawable.ic_casino_grey_600_18dp, false, true),
	ACTIVITY(R.string.activity, "#fb8c00", R.drawable.ic_directions_bike_grey_600_18dp, false, true),
	TIPS(R.string.tips, "#795548", R.drawable.ic_local_atm_grey_600_18dp,false, true),
	INCOME_REFUND(R.string.income_refund, "#777777", 0,true, false),
	INCOME_ETC(R.string.income_etc, "#777777", 0,true, false),
	GIFT(R.string.gift, "#CDDC39", R.drawable.ic_card_giftcard_grey_600_18dp, false, true);

	public final int labelRes;
	public final String colorHex;
	/**
	 * Zero for the other-expense and both income categories, which have no icon.
	 */
	public final int iconRes;
	/**
	 * Not final, so a change at runtime affects every user of the constant.
	 */
	public boolean isIncome;
	public boolean isActive;


	private ExpenseCategory(int labelRes, String colorHex, int iconRes, boolean isIncome, boolean isActive) {
		this.labelRes = labelRes;
		this.colorHex = colorHex;
		this.iconRes = iconRes;
		this.isIncome = isIncome;
		this.isActive = isActive;
	}

	public String getLabel(Context context) {
		return context.getString(labelRes);
	}

	/**
	 * Uses the trip's custom list at this constant's ordinal when isCategoryListComplete holds. An
	 * empty entry falls back to the built-in label. The list must have an entry for every ordinal
	 * up to this one.
	 */
	public String getLabelForTrip(Context context, PlanData plan) {
		if (TripShareUtils.isCategoryListComplete(plan)) {
			String customLabel = plan.getCustomCategoryList().get(ordinal());
			return TextUtils.isEmpty(customLabel) ? context.getString(labelRes) : customLabel;
		} else {
			return context.getString(labelRes);
		}
	}

	/**
	 * True only when the trip's custom list is complete and its entry at this ordinal is
	 * non-empty, which matches when getLabelForTrip returns a custom label.
	 */
	public boolean hasCustomLabel(PlanData plan) {
		if (TripShareUtils.isCategoryListComplete(plan)) {
			String customLabel = plan.getCustomCategoryList().get(ordinal());
			return !TextUtils.isEmpty(customLabel);
		} else {
			return false;
		}
	}
}
