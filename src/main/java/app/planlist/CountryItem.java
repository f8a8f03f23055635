/*
 * Carries one inflated country cell with its country, flag bitmap and target grid from the
 * background mapping step to the main-thread step that attaches it.
 */
package app.planlist;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridLayout;

import app.data.Country;

class CountryItem {
    public ViewGroup itemView;
    public Country country;
    public GridLayout grid;
    public Bitmap flag;

    CountryItem(ViewGroup itemView, Country country, Bitmap flag, GridLayout grid){
        this.itemView = itemView;
        this.country = country;
        this.flag = flag;
        this.grid = grid;
    }
}
