/*
 * Edits a per-trip name for each ExpenseCategory value and stores the names in the plan's
 * custom-category list, indexed by ordinal. After the first layout it builds one row per category,
 * tagged with its ordinal and filled with the trip's current label; inactive categories are shown
 * but can't be edited. Save rewrites the whole list in one Realm transaction. Reset asks for
 * confirmation and then clears the list, and cancel only dismisses. Save and reset both pass null
 * to the callback before dismissing.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.wellatra.mytravelnote.R;

import app.data.ExpenseCategory;
import app.ui.BaseDialogFragment;
import app.util.TripShareUtils;
import app.util.UiUtils;
import app.model.PlanData;

public class CategorySettingDialog extends BaseDialogFragment<Void>{

    private long planId;
    private PlanData plan;

    public static CategorySettingDialog newInstance(long planId){
        CategorySettingDialog dialog = new CategorySettingDialog();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            planId = getArguments().getLong("planid");
        }
        // The plan is looked up once here and used by the row labels and by both the save and
        // reset handlers.
        plan = TripShareUtils.findTrip(realm, planId);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_category_setting, container);

        final GridLayout categoryContainer = (GridLayout)view.findViewById(R.id.category_container);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Width is shared equally among the grid's columns, e.g. 600 px over 2 columns
                // gives 300 px rows. It is read after layout, when the grid has its real width.
                int columnWidth = categoryContainer.getWidth()/categoryContainer.getColumnCount();

                for(ExpenseCategory name : ExpenseCategory.values()){
                    View rowView = inflater.inflate(R.layout.view_category_edit_item, categoryContainer, false);
                    EditText editText = (EditText)rowView.findViewById(R.id.edit_text);
                    TextInputLayout textLayout = (TextInputLayout)rowView.findViewById(R.id.text_layout);
                    editText.setText(name.getLabelForTrip(getContext(), plan));
                    // An inactive category still gets a row, and its text is still saved, but the
                    // user can't change it.
                    editText.setEnabled(name.isActive);
                    editText.setFocusable(name.isActive);
                    // The hint is the "category" string followed by the ordinal, e.g. "Category
                    // 3".
                    textLayout.setHint(getString(R.string.category) + " " + name.ordinal());
                    // The tag is the boxed ordinal; the save handler finds the row again with the
                    // same Integer value.
                    rowView.setTag(name.ordinal());
                    categoryContainer.addView(rowView, columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realm.beginTransaction();
                // The list is cleared and then refilled in ordinal order, so add(ordinal, ...)
                // always inserts at the current end: entry i goes in when the list holds i
                // entries.
                plan.getCustomCategoryList().clear();
                for(ExpenseCategory e : ExpenseCategory.values()){
                    View v1 = categoryContainer.findViewWithTag(e.ordinal());
                    String s = ((EditText)v1.findViewById(R.id.edit_text)).getText().toString().trim();
                    // Blank text, or text equal to the category's default label ignoring case, is
                    // stored as an empty string, so only real renames keep their text.
                    if(TextUtils.isEmpty(s) || s.equalsIgnoreCase(e.getLabel(getContext()))){
                        plan.getCustomCategoryList().add(e.ordinal(), "");
                    } else {
                        plan.getCustomCategoryList().add(e.ordinal(), s);
                    }

                }
                realm.commitTransaction();
                if(callback != null){
                    callback.onResult(null);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realm.beginTransaction();
                        // Reset leaves the list empty, unlike save, which writes one entry per
                        // category.
                        plan.getCustomCategoryList().clear();
                        realm.commitTransaction();
                        if(callback != null){
                            callback.onResult(null);
                        }
                        dismiss();
                    }
                };
                // The clearing runs only inside the confirm dialog's listener; closing that dialog
                // any other way changes nothing.
                UiUtils.createConfirmDialog(getActivity(), getString(R.string.warning_message_edited_category_will_be_set_to_default), listener).show();

            }
        });
        return view;
    }
}
