/*
 * Dialog that lets the user pick which parts of one trip to export, then lists the written files.
 * onCreate reads the plan id, looks up the plan and picks the public Documents folder, or the
 * app's storage directory if Documents is not writable. ExportClickListener fills exportedFiles
 * through buildExportFileName and createExportFile, and ExportSubscriber calls showResults once
 * the optional zip step ends. showProgress and showResults switch the dialog between its locked
 * working state and its result state.
 */
package app.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.data.AppConfig;
import app.model.PlanData;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;
import io.realm.Realm;

public class ExportDialog extends BaseDialogFragment<Void> {

	private Button primaryButton, secondaryButton;
	private ProgressBar progressBar;
	private TextView statusText;
	private LinearLayout resultContainer;
	CheckBox dayPlanCheck, expenseCheck, diaryCheck, attachCheck;
	/**
	 * Maps file name to written file. ExportClickListener and ZipAction fill it and showResults
	 * reads it; as a HashMap it gives result rows in no fixed order.
	 */
	HashMap<String, File> exportedFiles = new HashMap<>();
	long planId;
	private PlanData plan;
	/**
	 * Null means the public Documents folder was not writable, so files go to the app's storage
	 * directory instead.
	 */
	private String exportDirectory;
	/**
	 * The plan's start date rather than today, so repeated exports of one plan get the same file
	 * names.
	 */
	private Date exportDate;


	public static ExportDialog newInstance(long planId) {
		ExportDialog fragment = new ExportDialog();
		Bundle args = new Bundle();
		args.putLong("planid", planId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			planId = getArguments().getLong("planid");
		}
		// Used below without a null check, so planId must name an existing trip.
		plan = TripShareUtils.findTrip(realm, planId);

		exportDirectory = Environment.DIRECTORY_DOCUMENTS;
		if (!canWriteExportDirectory()) {
			PlanUtils.logErrorEvent("export dir fail");
			exportDirectory = null;
		}

		exportDate = plan.getStartDate();
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_dialog_export, container);
		primaryButton = view.findViewById(R.id.button1);
		secondaryButton = view.findViewById(R.id.button2);
		progressBar = view.findViewById(R.id.progress);
		statusText = view.findViewById(R.id.status);
		dayPlanCheck = view.findViewById(R.id.dayplan_check);
		expenseCheck = view.findViewById(R.id.expense_check);
		diaryCheck = view.findViewById(R.id.diary_check);
		attachCheck = view.findViewById(R.id.attach_check);
		resultContainer = view.findViewById(R.id.result_container);

		primaryButton.setText(R.string.export);
		primaryButton.setOnClickListener(new ExportClickListener(this, inflater));
		secondaryButton.setText(R.string.cancel);
		secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return view;
	}

	String buildExportFileName(String itemType, String extension) {
		// Day without a leading zero, English short month and four-digit year. For itemType plan
		// and extension csv the name is savetrip_plan_, then that date, then .csv.
		String dateString = new SimpleDateFormat("_dMMMyyyy", Locale.US).format(exportDate);
		return "savetrip_" + itemType + dateString + "." + extension;
	}

	File createExportFile(String fileName) {
		File file;
		if (exportDirectory == null) {
			file = new File(AppConfig.getInstance().getStorageDir().getAbsolutePath(), fileName);
		} else {
			file = new File(Environment.getExternalStoragePublicDirectory(exportDirectory).getAbsolutePath(), fileName);
		}
		// An existing file of the same name is removed so the new export replaces the earlier one;
		// the caller writes the content.
		file.setWritable(true);
		if (file.exists()) {
			file.delete();
		}
		return file;
	}

	/**
	 * Any extension other than csv or zip is also reported as text/csv.
	 */
	private String mimeTypeOf(final Uri uri) {
		if ("csv".equalsIgnoreCase(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))) {
			return "text/csv";
		} else if ("zip".equalsIgnoreCase(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))) {
			return "application/zip";
		} else {
			return "text/csv";
		}
	}

	void showResults(LayoutInflater inflater) {
		// Undoes showProgress: the dialog becomes cancellable and the export button becomes a
		// discard button that only closes it.
		this.setCancelable(true);
		progressBar.setVisibility(View.GONE);
		primaryButton.setText(R.string.discard);
		primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		UiUtils.enableText(primaryButton);
		statusText.setText(String.format(
				getString(R.string.exported_files_are_saved_in_folder),
				exportDirectory == null ? "SaveTrip" : exportDirectory));
		secondaryButton.setVisibility(View.GONE);
		attachCheck.setVisibility(View.INVISIBLE);
		diaryCheck.setVisibility(View.INVISIBLE);
		dayPlanCheck.setVisibility(View.INVISIBLE);
		expenseCheck.setVisibility(View.INVISIBLE);
		for (final String fileName : exportedFiles.keySet()) {
			// Each file gets a content Uri from TripShareUtils, which the show and email buttons
			// below reuse.
			final Uri uri = TripShareUtils.getFileUri(getContext(), exportedFiles.get(fileName));
			final String mimeType = mimeTypeOf(uri);
			View containerView = inflater.inflate(R.layout.view_exported_item, resultContainer, false);
			TextView fileNameText = containerView.findViewById(R.id.filename_text);
			fileNameText.setText(fileName);
			View showButton = containerView.findViewById(R.id.show_button);
			showButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TripShareUtils.openFile(getActivity(), exportedFiles.get(fileName), mimeType);
				}
			});
			View emailButton = containerView.findViewById(R.id.email_button);
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					try {
						shareIntent.setType(mimeType);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						// Lets the chosen app read the file behind the Uri.
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(Intent.createChooser(shareIntent, "Send Mail Using :"));

					} catch (ActivityNotFoundException anfe) {
						// No app can take the send intent, so a toast is shown instead.
						Toast.makeText(getActivity(), getString(R.string.warning_message_can_not_find_email_client_app), Toast.LENGTH_LONG).show();
					}
				}
			});
			resultContainer.addView(containerView);
		}
	}

	void showProgress() {
		// Called before any file is written; the dialog can't be cancelled and both buttons stay
		// disabled until showResults.
		this.setCancelable(false);
		progressBar.setVisibility(View.VISIBLE);
		UiUtils.disableText(primaryButton);
		UiUtils.disableText(secondaryButton);
	}

	/**
	 * Exposes the base fragment's Realm to ExportClickListener for building CSV rows.
	 */
	Realm getRealm() {
		return realm;
	}

	private boolean canWriteExportDirectory() {
		// Called in onCreate while exportDirectory still holds the Documents folder name.
		return new File(Environment.getExternalStoragePublicDirectory(exportDirectory).getAbsolutePath()).canWrite();
	}

}
