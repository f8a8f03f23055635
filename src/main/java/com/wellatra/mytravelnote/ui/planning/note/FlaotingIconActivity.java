/*
 * Shows a full-screen menu of four floating buttons, each tied to its text label, and returns the
 * choice to the calling activity. A click returns the tapped button's view id under EXTRA_KEY with
 * RESULT_OK. The three buttons other than fab_hand_write need storage write permission; without it
 * they only show a toast. A touch on the background container returns RESULT_CANCELED. Either way
 * dismissMenu hides labels and buttons and finishes after the last hide animation.
 */
package com.wellatra.mytravelnote.ui.planning.note;

import android.Manifest;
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

import app.util.PlanUtils;
import app.util.UiUtils;

public class FlaotingIconActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener{

    private TextFloatingActionButton handWriteButton;
    private TextFloatingActionButton attachFileButton;
    private TextFloatingActionButton attachImgButton;
    private TextFloatingActionButton takeCameraButton;

    private TextView handWriteLabel;
    private TextView attachFileLabel;
    private TextView attachImgLabel;
    private TextView takeCameraLabel;

    /**
     * Key under which the chosen button's view id, such as R.id.fab_take_camera, is returned.
     */
    public static String EXTRA_KEY = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_floating_icon);

        findViewById(R.id.floating_icon_container).setOnTouchListener(this);

        handWriteButton = (TextFloatingActionButton)findViewById(R.id.fab_hand_write);
        handWriteButton.setOnClickListener(this);

        attachFileButton = (TextFloatingActionButton)findViewById(R.id.fab_attach_file);
        attachFileButton.setOnClickListener(this);

        attachImgButton = (TextFloatingActionButton)findViewById(R.id.fab_attach_img);
        attachImgButton.setOnClickListener(this);

        takeCameraButton = (TextFloatingActionButton)findViewById(R.id.fab_take_camera);
        takeCameraButton.setOnClickListener(this);

        handWriteLabel = (TextView) findViewById(R.id.txtview_hand_write);
        attachFileLabel = (TextView) findViewById(R.id.txtview_attach_file);
        attachImgLabel = (TextView) findViewById(R.id.txtview_attach_img);
        takeCameraLabel = (TextView) findViewById(R.id.txtview_take_camera);

        handWriteButton.setTextView(handWriteLabel);
        attachFileButton.setTextView(attachFileLabel);
        attachImgButton.setTextView(attachImgLabel);
        takeCameraButton.setTextView(takeCameraLabel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UiUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only fab_hand_write works without storage permission; the other buttons leave the menu
        // open and show a warning.
        boolean hasPermission = PlanUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean allow = false;

        if (id == R.id.fab_hand_write) {
            allow = true;
        } else {
            if (hasPermission) {
                allow = true;
            }
        }

        if (allow) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY, id);
            setResult(RESULT_OK, intent);
            dismissMenu();
        } else {
            UiUtils.showToast(this, getString(R.string.warning_no_permission_msg), true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the exit transition, so the menu disappears with only the buttons' own hide
        // animations.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the background container has this listener; consuming the touch cancels and closes
        // the menu.
        if (v.getId() == R.id.floating_icon_container) {
            setResult(RESULT_CANCELED);
            dismissMenu();
            return true;
        }
        return false;
    }

    public void dismissMenu() {

        handWriteLabel.setVisibility(View.GONE);
        attachFileLabel.setVisibility(View.GONE);
        attachImgLabel.setVisibility(View.GONE);
        takeCameraLabel.setVisibility(View.GONE);

        takeCameraButton.hide();
        attachImgButton.hide();
        attachFileButton.hide();

        // finish waits for this button's hide animation to end, so the screen closes only after it
        // has animated out.
        handWriteButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                finish();
            }
        });
    }
}
