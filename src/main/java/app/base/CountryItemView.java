/*
 * Carries one country's inflated item, flag bitmap and target grid from the worker-thread step to
 * the main-thread step that places it.
 */
package app.base;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridLayout;

import app.data.Country;

class CountryItemView {
  public ViewGroup container;
  public Country country;
  public Bitmap flag;
  public GridLayout grid;

  public CountryItemView(AddCountryDialogFragment fragment, ViewGroup container, Country country, Bitmap flag, GridLayout grid) {
    this.container = container;
    this.country = country;
    this.flag = flag;
    this.grid = grid;
  }
}
