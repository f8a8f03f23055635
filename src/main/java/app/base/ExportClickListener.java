/*
 * Handles the export button of ExportDialog. Users without the premium purchase are sent to the
 * purchase screen; others must tick at least one of the four boxes. Each ticked CSV item is built
 * from the dialog's Realm, written to a file and recorded in the dialog's exportedFiles map, all
 * on the calling thread. The attachment choice then goes through ZipAction on a new thread, and
 * ExportSubscriber shows the results on the main thread.
 */
package app.base;

import android.view.LayoutInflater;
import android.view.View;

import com.wellatra.mytravelnote.R;

import java.io.File;
import java.util.List;

import app.data.CsvExporter;
import app.util.PlanUtils;
import app.util.UiUtils;
import billing.BillingManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

class ExportClickListener implements View.OnClickListener {

	final LayoutInflater inflater;
	final ExportDialog dialog;

	ExportClickListener(ExportDialog dialog, LayoutInflater inflater) {
		this.dialog = dialog;
		this.inflater = inflater;
	}

	@Override
	public void onClick(View button) {
		if (BillingManager.getInstance().hasPremiumPurchase()) {
			if (!dialog.dayPlanCheck.isChecked() &&
					!dialog.expenseCheck.isChecked() &&
					!dialog.diaryCheck.isChecked() &&
					!dialog.attachCheck.isChecked()) {
				// Nothing is exported and the dialog stays as it is, so the user can tick a box
				// and press again.
				UiUtils.showToast(dialog.getActivity(), dialog.getString(R.string.please_select_one), true);
			} else {
				// Locks the dialog so it cannot be cancelled while files are written; showResults
				// unlocks it.
				dialog.showProgress();
				List<String[]> rows;
				String fileName;
				File exportFile;
				if (dialog.dayPlanCheck.isChecked()) {
					rows = CsvExporter.buildScheduleRows(dialog.getRealm(), dialog.planId);
					fileName = dialog.buildExportFileName("plan", "csv");
					exportFile = dialog.createExportFile(fileName);
					CsvExporter.writeCsvFile(exportFile, rows);
					// Keyed by file name, so the result list shows one row per written file.
					dialog.exportedFiles.put(fileName, exportFile);
					PlanUtils.sendEvent("export", "plan", rows.size());
				}
				if (dialog.expenseCheck.isChecked()) {
					rows = CsvExporter.buildExpenseRows(dialog.getContext(), dialog.getRealm(), dialog.planId);
					fileName = dialog.buildExportFileName("expense", "csv");
					exportFile = dialog.createExportFile(fileName);
					CsvExporter.writeCsvFile(exportFile, rows);
					dialog.exportedFiles.put(fileName, exportFile);
					PlanUtils.sendEvent("export", "expense", rows.size());
				}
				if (dialog.diaryCheck.isChecked()) {
					rows = CsvExporter.buildDiaryRows(dialog.getRealm(), dialog.planId);
					fileName = dialog.buildExportFileName("diary", "csv");
					exportFile = dialog.createExportFile(fileName);
					CsvExporter.writeCsvFile(exportFile, rows);
					dialog.exportedFiles.put(fileName, exportFile);
					PlanUtils.sendEvent("export", "diary", rows.size());
				}
				//export zip if necessary
				Observable.just(dialog.attachCheck.isChecked())
						.subscribeOn(Schedulers.newThread())
						.map(new ZipAction(this))
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new ExportSubscriber(this));
			}
		} else {
			BillingManager.getInstance().openPurchaseActivity(dialog.getContext());
		}
	}

}
