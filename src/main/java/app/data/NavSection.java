/*
 * Sections of the navigation, each with a string key, a title resource and a flag. NOTE and
 * EXPENSE are the flagged ones.
 */
package app.data;

import com.wellatra.mytravelnote.R;

public enum NavSection {
	DAYPLAN("dayplan", R.string.nav_dayplan, false),
	NOTE("note", R.string.nav_note, true),
	CHECKLIST("checklist", R.string.nav_checklist, false),
	DIARY("diary", R.string.nav_travel_diary, false),
	EXPENSE("expense", R.string.nav_expense_manager, true),
	SOCIAL("social", R.string.nav_social, false);


	public final  String key;
	public final int titleRes;
	public final boolean flagged;

	NavSection(String key, int titleRes, boolean flagged) {
		this.key = key;
		this.titleRes = titleRes;
		this.flagged = flagged;
	}
}
