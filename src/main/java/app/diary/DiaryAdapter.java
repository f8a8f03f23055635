package app.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.diary.AddDiaryActivity;

import image.request.ImageLoader;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.AppConfig;
import app.data.Country;
import app.util.UiUtils;

import app.model.DatedEntry;

import app.event.AddExpenseEvent;
import app.event.ExportEvent;

/**
 * Adapts the values from {@link DatedEntry} for displaying each of them in the list.
 */
public class DiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is always the header; diary i sits at adapter position i + 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private RealmResults<DatedEntry> diaries;
    /**
     * Captured once when the adapter is built, so "TODAY" stays on the same entry past midnight
     * until a new adapter is created.
     */
    private Date today = new Date();
    private int todayPosition;
    private boolean showPhotoOnly = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM", Locale.US);


    public DiaryAdapter(long routeId, Realm realm) {
        // Only diaries of this plan, re-sorted by order and then by day.
        diaries = realm.where(DatedEntry.class).equalTo("planId", routeId)
                .findAll()
                .sort("order")
                .sort("day");
        // todayPosition is computed once here. update() rebinds rows but does not recompute it.
        todayPosition = findTodayPosition();
    }

    private void bindHeader(HeaderViewHolder holder) {
        holder.pdfButton.setOnClickListener((v) -> onPdfHeaderClick(v));
        holder.csvButton.setOnClickListener((v) -> onCsvHeaderClick(v));
    }

    /**
     * position is a diary index, already shifted by one for the header.
     */
    private void bindDiary(final DiaryViewHolder holder, final int position) {
        holder.diary = diaries.get(position);
        // showText mirrors the photo-only mode at bind time; updateContentVisibility reads it.
        holder.showText = !showPhotoOnly;

        // open the diary page for the clicked item on the adapter
        holder.card.setOnClickListener((v) -> openDiaryEditor(holder.card.getContext(),
                holder.diary.getSequence(),
                holder.diary.getPlanId(),
                holder.diary.getCreatedAt()));

        Context context = holder.card.getContext();
        // A diary counts as a country entry when its code is non-empty. The rest show as grey
        // "write a diary" rows.
        boolean diaryCountry = !TextUtils.isEmpty(holder.diary.getCode());

        // Content text, flag and photo are only shown for entries with a country
        holder.contentText.setVisibility(diaryCountry ? View.VISIBLE : View.GONE);
        holder.flagImage.setVisibility(diaryCountry ? View.VISIBLE : View.GONE);
        holder.contentImage.setVisibility(diaryCountry ? View.VISIBLE : View.GONE);
        // The title row shows only when getOrder() is 0.
        holder.titleContainer.setVisibility(holder.diary.getOrder() == 0 ?
                View.VISIBLE : View.GONE);

        // If the diary entry is country entry, populate the UI elements that are only present
        // in diary entry with country.
        if (diaryCountry) {
            String code = holder.diary.getCode();
            Country country = AppConfig.getInstance().getCountry(code);

            // The ordinal reads "TODAY" for today's row, otherwise "D" plus the day, such as "D3".
            holder.ordinalText.setText(position == todayPosition ?
                    "TODAY" : "D" + holder.diary.getSequence());

            // dateFormat gives US English text like "Mon 5 Mar", whatever the device locale.
            holder.dateText.setText(dateFormat.format(holder.diary.getDate()));

            // Set the country icon, its color, and the country name.
            int color = context.getResources().getColor(R.color.branding);
            holder.card.setCardBackgroundColor(color);

            // Diary title.
            holder.contentText.setText(holder.diary.getTitle());

            holder.flagImage.setImageBitmap(UiUtils.loadFlagBitmap(context, code, country.flagName));

            // Tag is the customized country name
            String countryName = TextUtils.isEmpty(holder.diary.getName()) ?
                    country.name : holder.diary.getName();
            holder.tagText.setText(countryName);
            holder.tagText.setTextColor(context.getResources().getColor(R.color.darkdarkgrey));

            // Text color is the first value of the country's pair in
            // PlanningActivity.countryColors, falling back to the branding color when the code has
            // no pair.
            Pair pair = PlanningActivity.countryColors.get(holder.diary.getCode());
            color = pair == null ? context.getResources().getColor(R.color.branding)
                    : ((Integer) pair.first).intValue();
            holder.ordinalText.setTextColor(color);
            holder.dateText.setTextColor(color);

            // set the image file with its path.

            if (TextUtils.isEmpty(holder.diary.getTag())) {
                holder.contentImage.setVisibility(View.GONE);
            } else {
                holder.contentImage.setVisibility(View.VISIBLE);

                File file = new File(AppConfig.getInstance().getStorageDir() +
                        "/" + holder.diary.getPlanId() + "/", holder.diary.getTag());
                ImageLoader.with(context).load(file).fit().into(holder.contentImage);
            }

            // Runs after the visibility settings above, so in photo-only mode it hides the content
            // text again.
            updateContentVisibility(holder, position);

            // For no diary entry with a country
        } else {

            // Display the "TODAY" label and alter the color of its text.
            String ordinal = position == todayPosition ?
                    "TODAY" : "D" + holder.diary.getSequence();
            holder.ordinalText.setText(ordinal);

            int color = context.getResources().getColor(R.color.darkgrey);

            holder.card.setCardBackgroundColor(color);
            holder.ordinalText.setTextColor(color);
            holder.tagText.setText(context.getString(R.string.write_a_diary));
            holder.tagText.setTextColor(color);
            holder.dateText.setTextColor(color);
            holder.dateText.setText(dateFormat.format(holder.diary.getDate()));
        }
    }

    /**
     * Returns the index of today's entry in the list, or -1 if there is none.
     */
    private int findTodayPosition() {
        // Compares year, month and day of month in the default time zone; the first match wins.
        for (int i = 0; i < diaries.size(); i++) {
            if (today.getYear() == diaries.get(i).getDate().getYear() &&
                    today.getMonth() == diaries.get(i).getDate().getMonth() &&
                    today.getDate() == diaries.get(i).getDate().getDate()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only shows the diary content if {@link DiaryAdapter#showPhotoOnly} is set to false.
     */
    private void updateContentVisibility(final DiaryViewHolder holder, final int position) {
        holder.contentText.setVisibility(holder.showText ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the PDF export event.
     */
    private static void onPdfHeaderClick(View v) {
        EventBus.getDefault().post(new ExportEvent());
    }

    /**
     * Posts the event of the CSV header.
     */
    private static void onCsvHeaderClick(View v) {
        EventBus.getDefault().post(new AddExpenseEvent());
    }

    /**
     * Open edit screen according to the diary entry that has been clicked.
     */
    private void openDiaryEditor(final Context context, final int day, final long routeId, final long diaryId) {
        Intent intent = new Intent(context, AddDiaryActivity.class);
        intent.putExtra("day", day);
        intent.putExtra("planId", routeId);
        intent.putExtra("diaryId", diaryId);
        ((Activity) context).startActivityForResult(intent, 9002);
    }

    /**
     * Find the diary entry by its month and day of the {@link Date} object and returns the
     * position in the list.
     */
    public int findDatePosition(Date date) {
        // Year is ignored: the first diary with the same month and day is returned, for example 5
        // March of any year.
        for (int i = 0; i < diaries.size(); i++) {
            if (date.getMonth() == diaries.get(i).getDate().getMonth() &&
                    date.getDate() == diaries.get(i).getDate().getDate()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return diaries.size() + 1;
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    public void setShowPhotoOnly(boolean b) {
        showPhotoOnly = b;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subtracting one turns the adapter position into a diary index.
        if (holder instanceof DiaryViewHolder)
            bindDiary((DiaryViewHolder) holder, position - 1);
        else if (holder instanceof HeaderViewHolder)
            bindHeader((HeaderViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_header_diary, parent, false);
            return new HeaderViewHolder(v);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_diary, parent, false);
            return new DiaryViewHolder(v);
        }
    }

    public void update() {
        // Rebinds every row without recomputing todayPosition or today.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final View pdfButton;
        final View csvButton;

        HeaderViewHolder(View itemView) {
            super(itemView);
            pdfButton = itemView.findViewById(R.id.headerpdf);
            csvButton = itemView.findViewById(R.id.headercsv);
        }
    }

    static class DiaryViewHolder extends RecyclerView.ViewHolder {

        final CardView card;
        final TextView dateText, tagText, ordinalText, contentText;
        final ImageView flagImage;
        final ConstraintLayout titleContainer;
        final ImageView contentImage;
        DatedEntry diary;
        boolean showText;

        DiaryViewHolder(View v) {
            super(v);
            card = (CardView) v;
            titleContainer = v.findViewById(R.id.title_container);
            dateText = v.findViewById(R.id.diary_date);
            ordinalText = v.findViewById(R.id.diary_ordinal);
            contentText = v.findViewById(R.id.diary_content_text);
            tagText = v.findViewById(R.id.diary_tag_text);
            flagImage = v.findViewById(R.id.diary_flag_image);
            contentImage = v.findViewById(R.id.image_content);
            // Content text shows by default until bindDiary sets showText from the photo-only
            // mode.
            showText = true;
        }
    }
}
