/*
 * UI helpers shared by the planning screens: bitmap downsampling for flag images, dialog builders,
 * toasts and snackbars, view elevation, margins and width, status-bar color, URL opening, and
 * media scanning. decodeSampledBitmap decodes in two passes, using calculateInSampleSize between a
 * bounds-only pass and the real decode, and loadFlagBitmap is built on top of it. resetTodayFlags
 * writes to the same "PlanData" preferences that PlanUtils.getPlanPrefs opens. Most helpers act at
 * once; createOkDialog and createConfirmDialog return builders that the caller must show.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.snackbar.Snackbar;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.WebActivity;

import java.io.File;

public class UiUtils {
    public static void resetTodayFlags(Context context) {
        // Each line opens its own editor and applies separately; together they clear the three
        // daily flags.
        PlanUtils.getPlanPrefs(context).edit().putBoolean("dayplan_today", false).apply();
        PlanUtils.getPlanPrefs(context).edit().putBoolean("expense_today", false).apply();
        PlanUtils.getPlanPrefs(context).edit().putBoolean("diary_photo", false).apply();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 (no downsampling) when the image already fits the request.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles the factor while both halved sides stay larger than the request. For
            // 4000x3000 with a 500x400 request, the halves are 2000x1500; factors 2 and 4 pass,
            // and 500 > 500 fails, so the result is 4 and the decode is 1000x750.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId,
                                             int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the image size into options without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // The second pass decodes the pixels at the computed sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static void disableText(TextView view) {
        view.setEnabled(false);
        // The disabled look is set by hand with a fixed grey; enableText restores the accent
        // color.
        view.setTextColor(view.getContext().getResources().getColor(R.color.darkgrey));
    }

    public static void enableText(TextView view) {
        view.setEnabled(true);
        view.setTextColor(view.getContext().getResources().getColor(R.color.colorAccent));
    }

    public static Bitmap loadFlagBitmap(Context context, String countryCode, String defaultCode) {
        Resources r = context.getResources();
        // Flag drawables are looked up by name as "f_" plus the lower-case code; getIdentifier
        // returns 0 when no such drawable exists.
        int resId = r.getIdentifier("f_" + countryCode.toLowerCase(), "drawable", context.getPackageName());
        if (resId == 0 && defaultCode != null) {
            resId = r.getIdentifier("f_" + defaultCode.toLowerCase(), "drawable", context.getPackageName());
        }

        // A small target of 30x25 keeps flag bitmaps heavily downsampled.
        return UiUtils.decodeSampledBitmap(r, resId, 30, 25);
    }

    public static AlertDialog.Builder createOkDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MaterialDialogStyle);
        alert.setMessage(message);
        // The dialog cannot be dismissed by back or outside taps, so the OK button is the only way
        // out.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", onClickListener);
        return alert;
    }

    public static AlertDialog.Builder createConfirmDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MaterialDialogStyle);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.yes, onClickListener);
        // The No button has an empty listener, so pressing it only dismisses the dialog.
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        return alert;
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // From Lollipop, the URL goes to any app that handles ACTION_VIEW; older versions open it
        // in the in-app WebActivity under the "url" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    public static void setTextWithCursor(EditText editText, String text) {
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the last character; a null text leaves the field unchanged.
            editText.setSelection(text.length());
        }
    }

    public static void setCardElevation(Context context, View itemView, int elevationResId, boolean isSelected) {
        // CardView elevation works on every API level, while plain views get elevation only from
        // Lollipop; older non-card views stay unchanged.
        if (itemView instanceof CardView) {
            if (isSelected) {
                ((CardView) itemView).setCardElevation(context.getResources().getDimension(elevationResId));
            } else {
                ((CardView) itemView).setCardElevation(0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isSelected) {
                itemView.setElevation(context.getResources().getDimension(elevationResId));
            } else {
                itemView.setElevation(0);
            }
        }
    }

    public static void setViewMargins(Context context, View view, int marginResId, boolean isSet) {
        // Check whether we're running on Android 5.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Replaces the view's layout params with new FrameLayout params, so the view fills the
            // parent's width, wraps its height, and loses any earlier params. Nothing changes
            // below Lollipop.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (isSet) {
                int margin = (int) context.getResources().getDimension(marginResId);
                lp.setMargins(margin, margin, margin, margin);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }

            view.setLayoutParams(lp);
        }
    }

    public static void setWidthPercent(View view, float widthPercent) {
        // The cast requires the view's parent to be a PercentRelativeLayout, or a
        // ClassCastException is thrown.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();

        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.widthPercent = widthPercent;
        // Changing the percent info does not relayout on its own; requestLayout applies it.
        view.requestLayout();
    }

    public static String truncate(String value, int length) {
        // The ellipsis is added after the cut, so "abcdef" with length 3 becomes "abc...", six
        // characters.
        if (value.length() > length)
            return value.substring(0, length) + "...";
        return value;
    }

    /**
     * TargetApi only silences lint; callers must check the API level, since
     * Window.setStatusBarColor needs Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Window window, int color) {
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(color);
    }

    public static void setTextAndColor(TextView view, int id, int color) {
        view.setTextColor(color);
        // id is a string resource id, not literal text.
        view.setText(id);
    }

    public static void setTextAndColorString(TextView view, String text, int color) {
        view.setTextColor(color);
        view.setText(text);
    }

    public static void showAddedToast(Context context, String msg) {
        // Shows the item text in quotes followed by a localized suffix.
        UiUtils.showToast(context,  "\"" + msg + "\" " + context.getString(R.string.is_added), false);
    }

    public static void showDeleteDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MaterialDialogStyle);
        builder.setMessage(context.getString(R.string.delete_dialog_message));
        builder.setPositiveButton(context.getString(R.string.delete), onClickListener);

        // Cancel is placed as the neutral button and only dismisses; the dialog is shown at once,
        // unlike the create* builders.
        builder.setNeutralButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        builder.show();
    }

    public static void showEditedToast(Context context, String msg) {
        UiUtils.showToast(context,  "\"" + msg + "\" " + context.getString(R.string.edit), false);
    }

    public static void showRemovedToast(Context context, String msg) {
        UiUtils.showToast(context,  "\"" + msg + "\" " + context.getString(R.string.is_removed), false);
    }

    public static void showSnackbarWarning(View view, String warning, Snackbar.Callback callBack) {
        Snackbar snackBar = Snackbar.make(view, warning, Snackbar.LENGTH_SHORT);
        snackBar.addCallback(callBack).show();

        // Recolors the snackbar's built-in text view in the warning color.
        TextView textView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(view.getContext().getResources().getColor(R.color.colorWarning));
        snackBar.show();
    }

    public static void showToast(Context context, String msg, boolean isLong) {
        Toast toast = Toast.makeText(context,  msg, isLong?Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Centers the toast vertically instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void scanMediaFile(Context context, File file) {
        // Broadcasts a file URI so the media scanner indexes the file for gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static int getDayViewIcon(boolean selected) {
        // A selected toggle returns the day-view icon, and an unselected one returns the agenda
        // icon.
        return selected ? R.drawable.ic_out_view_day:R.drawable.ic_out_agenda;
    }

    public static int getPhotoIcon(boolean selected) {
        // A selected toggle returns the photo icon, and an unselected one returns the art-track
        // icon.
        return selected ? R.drawable.ic_out_photo:R.drawable.ic_out_arttrack;
    }
}
