/*
 * Shows four labelled floating buttons for choosing an expense category and returns the choice to
 * the caller. Tapping a button returns RESULT_OK with that button's view id under the "id" extra,
 * while touching the background returns RESULT_CANCELED. Either way hideMenu hides the labels and
 * buttons and closes the screen once the expense button's hide animation ends.
 */
package com.wellatra.mytravelnote.ui.planning.expense;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.view.TextFloatingActionButton;

import app.util.UiUtils;

public class FlaotingIconActivity extends AppCompatActivity implements View.OnTouchListener,View.OnClickListener {

    public static String ID_EXTRA_KEY = "id";

    private TextFloatingActionButton accommodationFab;
    private TextView accommodationLabel;

    private TextFloatingActionButton transportFab;
    private TextView transportLabel;

    private TextFloatingActionButton foodFab;
    private TextView foodLabel;

    private TextFloatingActionButton expenseFab;
    private TextView addExpensesLabel;




    @Override
    public void onClick(View v) {

        // The result carries the raw view id, so the caller compares it with the fab_* ids from
        // R.id.
        int id = v.getId();
        Intent intent = new Intent();
        intent.putExtra(ID_EXTRA_KEY, id);
        setResult(RESULT_OK, intent);
        hideMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_icon_expense);

        View parentLayout = findViewById(R.id.floating_icon_container);
        parentLayout.setOnTouchListener(this);


        this.expenseFab = (TextFloatingActionButton)findViewById(R.id.fab_expense);
        expenseFab.setOnClickListener(this);
        this.foodFab = (TextFloatingActionButton)findViewById(R.id.fab_food);
        foodFab.setOnClickListener(this);
        this.transportFab = (TextFloatingActionButton)findViewById(R.id.fab_transport);
        transportFab.setOnClickListener(this);
        this.accommodationFab = (TextFloatingActionButton)findViewById(R.id.fab_accommodation);
        accommodationFab.setOnClickListener(this);

        this.addExpensesLabel = (TextView)findViewById(R.id.txtview_add_expenses);
        this.foodLabel = (TextView)findViewById(R.id.txtview_food);
        this.transportLabel = (TextView)findViewById(R.id.txtview_transport);
        this.accommodationLabel = (TextView)findViewById(R.id.txtview_accommodation);

        expenseFab.setTextView(addExpensesLabel);
        foodFab.setTextView(foodLabel);
        transportFab.setTextView(transportLabel);
        accommodationFab.setTextView(accommodationLabel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UiUtils.setStatusBarColor(getWindow(),getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the window transition so the screen closes right after the buttons' own hide
        // animation.
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        boolean handled = false;
        // Only touches on the background container are handled; returning true consumes them, and
        // any other view gets false.
        switch (v.getId()) {
            case R.id.floating_icon_container:
                setResult(RESULT_CANCELED);
                hideMenu();
                handled = true;
                break;
        }

        return handled;
    }

    public void hideMenu() {

        addExpensesLabel.setVisibility(View.GONE);
        foodLabel.setVisibility(View.GONE);
        transportLabel.setVisibility(View.GONE);
        accommodationLabel.setVisibility(View.GONE);

        accommodationFab.hide();
        transportFab.hide();
        foodFab.hide();

        // finish is deferred until the expense button reports it is hidden, so its animation plays
        // before the already-set result is delivered.
        expenseFab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(com.google.android.material.floatingactionbutton.FloatingActionButton fab) {
                super.onHidden(fab);
                finish();
            }
        });


    }
}
