/*
 * Traveler slots for splitting expenses: ME and seven FRIEND entries, each with a name resource, a
 * color and a friend flag. All friends share one name resource, so only their colors tell them
 * apart.
 */
package app.data;

import com.wellatra.mytravelnote.R;

	public enum Traveler {
		ME(R.string.me, "#FF9800", false),
		FRIEND1(R.string.friend, "#F44336", true),
		FRIEND2(R.string.friend, "#8BC34A", true),
		FRIEND3(R.string.friend, "#4CAF50", true),
		FRIEND4(R.string.friend, "#CDDC39", true),
		FRIEND5(R.string.friend, "#00BCD4", true),
		FRIEND6(R.string.friend, "#2196F3", true),
		FRIEND7(R.string.friend, "#9C27B0", true);

		public int nameRes;
		public String colorHex;
		public boolean isFriend;

		Traveler(int nameRes, String colorHex, boolean isFriend) {
			this.nameRes = nameRes;
			this.colorHex = colorHex;
			this.isFriend = isFriend;
		}
	}
