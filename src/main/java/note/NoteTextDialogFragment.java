/*
 * Shows one text note in a dialog, looked up by id in the realm inherited from BaseDialogFragment.
 * onCreate reads the id from the arguments and loads the Reminder. onCreateView then fills the
 * title, body, country colour, flag and tag from it, so the lookup must find a note before the
 * view is built.
 */
package note;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import app.ui.BaseDialogFragment;

import app.data.AppConfig;
import app.data.Country;

import app.model.Reminder;

import app.util.UiUtils;

public class NoteTextDialogFragment extends BaseDialogFragment<Void> {
    private long noteId;
    private Reminder note;

    /**
     * The id is stored under "noteid"; the list passes the note's getCreatedAt here.
     */
    public static NoteTextDialogFragment newInstance(long noteId) {
        NoteTextDialogFragment fragment = new NoteTextDialogFragment();

        Bundle args = new Bundle();
        args.putLong("noteid", noteId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments noteId keeps its default of 0.
            this.noteId = getArguments().getLong("noteid");
        }

        // findFirst yields null when no Reminder has this id, so the caller must pass an existing
        // id.
        note = realm.where(Reminder.class).equalTo("id", noteId).findFirst();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_dialog_textnote, container);

        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.title_container);
        UiUtils.setCardElevation(getContext(), containerLayout, R.dimen.elevation_1dp, true);

        TextView titleText = (TextView) view.findViewById(R.id.note_title_txt);
        titleText.setText(note.getNote());

        TextView mainText = (TextView) view.findViewById(R.id.note_content_txt);
        // The note body is kept in getLocation, the same field the list shows as card text.
        mainText.setText(note.getLocation());

        // Colour and country lookups use getSubtitle as the country key, with the branding colour
        // as fallback, matching the list card.
        Pair colorPair = PlanningActivity.countryColors.get(note.getSubtitle());
        int color = colorPair == null ? getResources().getColor(R.color.branding) : (Integer) colorPair.first;

        view.findViewById(R.id.title_container).setBackgroundColor(color);

        ImageView flagImage = (ImageView) view.findViewById(R.id.note_flag_image);
        Country country = AppConfig.getInstance().getCountry(note.getSubtitle());
        // The flag is loaded from the country's code and flag name.
        flagImage.setImageBitmap(UiUtils.loadFlagBitmap(getContext(), country.code, country.flagName));
        UiUtils.setCardElevation(getContext(), flagImage, R.dimen.elevation_1dp, true);

        TextView tagText = (TextView) view.findViewById(R.id.note_tag_text);
        // A non-empty title is followed by the country name, e.g. "Hotel, Japan"; a null or empty
        // title shows the country name alone.
        if (note.getTitle() != null && !note.getTitle().equals("")) tagText.setText(note.getTitle() + ", " + country.name);
        else tagText.setText(country.name);

        return view;
    }
}
