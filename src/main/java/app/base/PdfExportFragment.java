/*
 * Base fragment that turns a trip list shown in a RecyclerView into a premium-only PDF.
 * exportListAsPdf captures each laid-out row as a bitmap into pageBitmaps by adapter position,
 * either at once or through a scroll listener as the user scrolls. Once every row is captured,
 * exportPdf draws a cover page, shows a locked progress dialog and hands the bitmaps to
 * PdfWriteTask on a background thread. The fields pdfDocument, pdfFile, pdfFileName and
 * exportDirName are shared with PdfWriteTask and its notifiers.
 */
package app.base;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.AddExpenseEvent;
import app.model.PlanData;
import app.ui.BaseFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;
import billing.BillingManager;

public class PdfExportFragment extends BaseFragment {
	protected long planId;
	protected InterstitialAd interstitialAd;
	/**
	 * Only when true does onStart register this fragment on the default EventBus and onStop
	 * unregister it.
	 */
	protected boolean eventBusRegistered;
	String pdfFileName;
	String exportDirName;
	File pdfFile;
	/**
	 * Created in exportPdf with the cover page, then filled, written and closed by PdfWriteTask.
	 */
	PdfDocument pdfDocument;
	protected boolean hasCaptured = false;
	/**
	 * True while a scroll listener is collecting pages, so a second OK tap does not add another
	 * listener.
	 */
	protected boolean exporting = false;
	protected boolean showTitleEnabled;

	protected static Bundle createArguments(long planId) {
		Bundle args = new Bundle();
		args.putLong("planid", planId);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			planId = getArguments().getLong("planid");
		}
		setHasOptionsMenu(true);
	}

	/**
	 * Draws the cover page, width wide and half as high. It shows a logo, the plan's destinations,
	 * its date range, and its day count followed by a title.
	 */
	protected void drawPage(PdfDocument pdfDocument, int width, String title) {
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, width / 2, 0).create();
		PdfDocument.Page page = pdfDocument.startPage(pageInfo);
		Canvas canvas = page.getCanvas();
		Paint paint = new Paint();
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.st_letter_ci4_ns);
		canvas.drawBitmap(bMap, null, new Rect(width / 2 - 95, width / 4 - 60, width / 2 + 95, width / 4 - 5), paint);

		PlanData plan = TripShareUtils.findTrip(realm, planId);
		String countries = PlanUtils.getDefaultTitle(realm, plan);
		String[] tokens = countries.split(",");
		int Y_value = width / 4 + 30;
		for (int i = 0; i < tokens.length; i += 4) {
			try {
				String s = "";
				for (int j = i; j < i + 4 && j < tokens.length; j++) {
					String cname = tokens[j].trim();
					s += cname + ", ";
				}
				// Drops the trailing comma and space added after the last name on the line.
				s = s.substring(0, s.length() - 2);
				canvas.drawText(s, width / 2 - 90, Y_value, paint);
				Y_value += 20;
			} catch (Exception e) {
				PlanUtils.logDebug(e.toString());
			}
		}
		String dateStr = PlanUtils.formatPlanDateRange(getContext(), plan);
		canvas.drawText(dateStr, width / 2 - 90, Y_value, paint);
		Y_value = Y_value + 20;
		long validDays = PlanUtils.getPlanDayCount(plan);
		String daysStr;
		if (validDays > 1) {
			daysStr = String.format(getString(R.string.days_trip), validDays);
		} else {
			daysStr = String.format(getString(R.string.day_trip), 1);
		}
		// An empty title falls back to the plan's own title; nothing is added if that is null too.
		if (TextUtils.isEmpty(title)) {
			if (plan.getTitle() != null) {
				daysStr += ", " + plan.getTitle();
			}
		} else {
			daysStr += ", " + title;
		}
		canvas.drawText(daysStr, width / 2 - 90, Y_value, paint);
		pdfDocument.finishPage(page);
		// The logo bitmap is needed only for this page, so it is freed once the page is finished.
		bMap.recycle();
	}

	/**
	 * Shows a non-cancellable dialog whose buttons stay disabled until PdfSavedNotifier enables
	 * them, adds the cover page and starts PdfWriteTask. Open shows the interstitial ad first when
	 * one is loaded and opens the file after the ad is dismissed.
	 */
	protected void exportPdf(Map<Integer, Bitmap> pageBitmaps, String title) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialogStyle);
		builder.setMessage(String.format(getString(R.string.pdf_file_is_exporting), pageBitmaps.size() / 5));
		builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (interstitialAd != null) {
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							super.onAdDismissedFullScreenContent();
							TripShareUtils.openFile(getActivity(), pdfFile, "application/pdf");
						}
					});
					interstitialAd.show(getActivity());
				} else {
					PlanUtils.logDebugTagged("admob", "add not loaded");
					TripShareUtils.openFile(getActivity(), pdfFile, "application/pdf");
				}
			}
		});
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				if (interstitialAd != null) {
					interstitialAd.show(getActivity());
				} else {
					PlanUtils.logDebugTagged("admob", "add not loaded");
				}
			}
		});
		builder.setCancelable(false);
		AlertDialog pdfDialog = builder.create();
		pdfDialog.show();
		pdfDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		pdfDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
		File dir;
		exportDirName = Environment.DIRECTORY_DOCUMENTS;
		dir = Environment.getExternalStoragePublicDirectory(exportDirName);

		// Falls back to the public Downloads folder when Documents is not writable; exportDirName
		// keeps the chosen name for the saved message.
		if (!dir.canWrite()) {
			exportDirName = Environment.DIRECTORY_DOWNLOADS;
			dir = Environment.getExternalStoragePublicDirectory(exportDirName);
		}
		// The widest captured row sets the width of the cover page and of every page PdfWriteTask
		// adds.
		int outWidth = 0;
		int outHeight = 0;
		for (Bitmap bitmap : pageBitmaps.values()) {
			outWidth = Math.max(bitmap.getWidth(), outWidth);
			outHeight = Math.max(bitmap.getHeight(), outHeight);
		}
		// Export time on a 12-hour clock, so a list titled plan gets savetrip_plan_ plus two-digit
		// year, month, day, hour and minute, then .pdf.
		SimpleDateFormat sdf = new SimpleDateFormat("_yyMMddhhmm", Locale.US);
		pdfFileName = sdf.format(new Date());
		// A title such as expensesTokyo names the file savetrip_expense_ plus the time and puts
		// Tokyo on the cover. Other titles go into the name, and the cover uses the plan title.
		final boolean isExpense = title.startsWith("expenses");
		pdfFileName = "savetrip_" + ((isExpense) ? "expense" : title) + pdfFileName + ".pdf";
		pdfDocument = new PdfDocument();
		if (isExpense) {
			drawPage(pdfDocument, outWidth, title.replace("expenses", ""));
		} else {
			drawPage(pdfDocument, outWidth, null);
		}
		AsyncTask.execute(new PdfWriteTask(this, pageBitmaps, outWidth, dir, title, pdfDialog));
	}

	/**
	 * findViewByPosition finds only rows that are laid out now; the others fail in capturePage and
	 * are skipped. The result is therefore true only when every row was captured.
	 */
	protected boolean captureAll(RecyclerView recyclerView) {
		int itemCount = recyclerView.getAdapter().getItemCount();
		// 모두 캡쳐
		for (int i = 0; i < itemCount; i++) {
			capturePage(recyclerView, i);
		}
		return pageBitmaps.size() == itemCount;
	}

	/**
	 * Keyed by adapter position, so capturing a row again replaces its bitmap instead of adding
	 * one. PdfWriteTask clears it after writing, and abandonPdfExport clears it on leaving.
	 */
	protected Map<Integer, Bitmap> pageBitmaps = new HashMap<>();
	protected RecyclerView.OnScrollListener scrollListener = null;

	/** PDF export is premium only: without the purchase the user is asked, with this message, to buy it. */
	protected boolean hasPremiumOrOfferIt(int messageId) {
		if (BillingManager.getInstance().hasPremiumPurchase()) {
			return true;
		}
		UiUtils.createConfirmDialog(getActivity(), getString(messageId),
				(dialog, which) -> BillingManager.getInstance().openPurchaseActivity(getActivity())).show();
		return false;
	}

	/**
	 * Asks the user to scroll the list through, then writes it to the PDF named title: at once when every row is laid
	 * out, else page by page as the user scrolls.
	 */
	protected void exportListAsPdf(final RecyclerView list, final LinearLayoutManager layoutManager, final String title) {
		UiUtils.createOkDialog(getActivity(), getString(R.string.scroll_from_top_to_bottom_until_making_pdf), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When some rows were not captured, a scroll listener collects the rest; a
				// listener already in place is kept.
				if (captureAll(list)) {
					exportPdf(pageBitmaps, title);
				} else if (!exporting) {
					exporting = true;
					list.addOnScrollListener(createScrollListener(layoutManager, title));
				}
			}
		}).show();
	}

	/** Leaving the list abandons an export in progress, so the next one starts over. */
	protected void abandonPdfExport(RecyclerView list) {
		// Does nothing when no scroll listener is active, for example after the listener's own
		// export has started.
		if (scrollListener != null) {
			list.removeOnScrollListener(scrollListener);
			scrollListener = null;
			exporting = false;
			pageBitmaps.clear();
		}
	}

	protected RecyclerView.OnScrollListener createScrollListener(final LinearLayoutManager linearLayoutManager, final String title) {
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Captures only the attached rows: from the first visible position through as many
				// positions as there are child views. For example, first 3 with 5 children
				// captures 3 to 7.
				int itemCount = linearLayoutManager.getChildCount();
				int totaCount = linearLayoutManager.getItemCount();
				int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
				PlanUtils.logDebug("vis " + itemCount + " tata " + totaCount + " fistvi " + firstVisibleItem);
				for (int i = firstVisibleItem; i < itemCount + firstVisibleItem; i++) {
					capturePage(recyclerView, i);
				}
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The PDF is written once scrolling stops and every adapter position has a bitmap;
				// the listener then removes itself so this runs once.
				boolean allCaptured = pageBitmaps.size() == linearLayoutManager.getItemCount();
				if (newState == RecyclerView.SCROLL_STATE_IDLE && allCaptured) {
					PlanUtils.logDebugTagged("pdf test" + pageBitmaps.size(), "pdf done");
					exportPdf(pageBitmaps, title);
					recyclerView.removeOnScrollListener(this);
					scrollListener = null;
					exporting = false;
				}
			}
		};
		return scrollListener;
	}

	protected void capturePage(RecyclerView recyclerView, int index) {
		// Null for a row that is not laid out; the resulting exception is caught below and the row
		// is left out.
		final View view = recyclerView.getLayoutManager().findViewByPosition(index);
		try {
			PlanUtils.logDebugTagged("pdf test" + index, "h " + view.getHeight());
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			pageBitmaps.put(index, bitmap);
		} catch (Exception e) {
			PlanUtils.logDebugTagged("pdf test" + index, "fail" + e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragmenu_default, menu);
	}

	/**
	 * Delivered only while registered, which needs eventBusRegistered; each event opens a new
	 * ExportDialog for this plan.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onMessageEvent(AddExpenseEvent event) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		ExportDialog dialog = ExportDialog.newInstance(planId);
		dialog.show(fragmentManager, "export");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.gohome) {
			PlanUtils.goToMainActivity(getActivity());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (eventBusRegistered) {
			EventBus.getDefault().register(this);
		}
		// Fails if the host is not a PlanningActivity or has no action bar; the error is printed
		// and the fragment carries on.
		try {
			((PlanningActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(showTitleEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		if (eventBusRegistered) {
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
