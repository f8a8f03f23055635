/*
 * Payment methods, each tied to its label resource.
 */
package app.data;

import com.wellatra.mytravelnote.R;

	public enum PaymentMethod {
		CASH(R.string.cash),
		CREDIT_CARD(R.string.creditcard);
		public int labelRes;
		PaymentMethod(int labelRes) {
			this.labelRes = labelRes;
		}
	}
