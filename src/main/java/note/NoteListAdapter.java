/*
 * Shows the Reminder notes of one plan as cards in a RecyclerView, reading them from Realm into a
 * list the adapter holds. Each bind derives a ContentType from the note, colours the title bar by
 * the country key in getSubtitle, picks image or text mode for the body and installs click and
 * overflow-menu listeners. Attachment files live under the storage directory in a folder named by
 * getPlanId. Deleting a note removes those files, drops it from the list and deletes the Realm
 * object in one transaction; refresh reloads the list from Realm.
 */
package note;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.note.AddNoteActivity;

import image.request.ImageLoader;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import app.data.AppConfig;
import app.data.ContentType;

import app.model.Reminder;

import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> {
    /**
     * Snapshot of the plan's notes in query order; positions in this list are the adapter
     * positions.
     */
    private ArrayList<Reminder> notes;
    private Realm realm;
    private long planId;

    public NoteListAdapter(long planId, Realm realm) {
        this.realm = realm;
        this.planId = planId;

        notes = new ArrayList<>();

        // Copies the current query matches, so the list changes only through refresh or the delete
        // action.
        notes.addAll(realm.where(Reminder.class).equalTo("planId", planId).findAll());
    }

    /**
     * The body shows the image or the text view, never both; both visibilities are set each time
     * because holders are recycled with the previous note's state.
     */
    private void setImageMode(NoteViewHolder noteViewHolder, boolean setImageMode) {
        if (setImageMode) {
            noteViewHolder.contentText.setVisibility(View.GONE);
            noteViewHolder.contentImage.setVisibility(View.VISIBLE);
        } else {
            noteViewHolder.contentText.setVisibility(View.VISIBLE);
            noteViewHolder.contentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the image height to a dimension resource in pixels; getDimension returns a float that
     * the cast truncates, e.g. 120.7 becomes 120.
     */
    private void setHeightFromDimen(ImageView imageView, int dimen) {
        ViewGroup.LayoutParams lpc = imageView.getLayoutParams();
        lpc.height = (int) imageView.getContext().getResources().getDimension(dimen);
        imageView.setLayoutParams(lpc);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, final int position) {
        // The listeners below read holder.note when they fire, not position, so they act on
        // whatever note the holder is bound to at that moment.
        holder.note = notes.get(position);

        holder.titleText.setText(holder.note.getNote());

        // getPriority is used as an ordinal into ContentType, so it must lie between 0 and the
        // constant count minus one, or values() throws ArrayIndexOutOfBoundsException.
        final ContentType contentType = ContentType.values()[holder.note.getPriority()];

        final Context context = holder.itemView.getContext();

        UiUtils.setCardElevation(context, holder.titleContainer, R.dimen.elevation_1dp, true);

        holder.titleText.setTextColor(Color.WHITE);

        // getSubtitle acts as the country key: the pair's first element is the card colour, and
        // countries without an entry fall back to the branding colour.
        Pair colorPair = PlanningActivity.countryColors.get(holder.note.getSubtitle());
        int color = colorPair == null ? context.getResources().getColor(R.color.branding) : (Integer) colorPair.first;

        holder.titleContainer.setBackgroundColor(color);

        if (!TextUtils.isEmpty(holder.note.getTitle())) {
            holder.tagText.setText(holder.note.getTitle());
        } else {
            // A null or empty title falls back to the name of the country looked up by
            // getSubtitle.
            holder.tagText.setText(AppConfig.getInstance().getCountry(holder.note.getSubtitle()).name);
        }

        final Bitmap flag = UiUtils.loadFlagBitmap(context, holder.note.getSubtitle(), AppConfig.getInstance().getCountry(holder.note.getSubtitle()).flagName);
        holder.flagImage.setImageBitmap(flag);

        // The overflow menu offers delete, behind a confirmation dialog, and modify, which opens
        // AddNoteActivity for this note.
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v, Gravity.LEFT);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.noteitem, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.item_delete) {
                                UiUtils.showDeleteDialog(context, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // For attachment and camera notes, the file named by
                                        // getLocation is removed from the plan's folder before the
                                        // record goes.
                                        if ((contentType.isAttachment || contentType == ContentType.TAKECAMERA)
                                                && !TextUtils.isEmpty(holder.note.getLocation())) {
                                            // delete stored file
                                            TripShareUtils.deleteFile(holder.note.getPlanId(), holder.note.getLocation());
                                        }
                                        // Previewable types keep a second file, the preview named
                                        // by getCategory, which is removed too.
                                        if (contentType.isPreviewable && !TextUtils.isEmpty(holder.note.getCategory())) {
                                            TripShareUtils.deleteFile(holder.note.getPlanId(), holder.note.getCategory());
                                        }

                                        // Removing from the list and deleting the Realm object
                                        // share one write transaction; deleteFromRealm needs an
                                        // open write transaction.
                                        realm.beginTransaction();

                                        // The index is taken while the note is still in the list,
                                        // since indexOf returns -1 once it is removed.
                                        notifyItemRemoved(notes.indexOf(holder.note));
                                        notes.remove(holder.note);

                                        // The Realm record is matched by its id field against
                                        // getCreatedAt, the same key passed to AddNoteActivity and
                                        // NoteTextDialogFragment.
                                        realm.where(Reminder.class).equalTo("id", holder.note.getCreatedAt()).findFirst().deleteFromRealm();

                                        realm.commitTransaction();
                                    }
                                });
                            } else if (item.getItemId() == R.id.item_modify) {
                                Intent intent = new Intent(context, AddNoteActivity.class);
                                // The edit screen receives getCreatedAt under "noteid"; its result
                                // returns to the hosting Activity under request code 9001, so
                                // context must be an Activity.
                                intent.putExtra("noteid", holder.note.getCreatedAt());
                                ((Activity) context).startActivityForResult(intent, 9001);
                            }
                            // Returning true marks every menu click as handled, including items
                            // matched by neither branch.
                            return true;
                        }
                    });

                    popup.show();
                }
            });

        UiUtils.setCardElevation(context, holder.flagImage, R.dimen.elevation_1dp, true);

        // image loading and visibility
        switch (contentType) {
            // Camera and image notes always use image mode, loading the file named by getLocation.
            case TAKECAMERA:
            case ATTACH_IMG:
                // load image
                setImageMode(holder, true);
                setHeightFromDimen(holder.contentImage, R.dimen.noteitem_height_image);
                // Files live under storageDir/<getPlanId()>/. The same folder is used by delete
                // and open below.
                final File imageFile = new File(AppConfig.getInstance().getStorageDir() + "/" + holder.note.getPlanId() + "/", holder.note.getLocation());

                // The load is posted to the image view's queue, so it runs after this bind returns
                // rather than inside it.
                holder.contentImage.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.with(context).loadFile(imageFile).centerCrop().into(holder.contentImage);
                    }
                });

                break;
            // PDF notes show their preview only when getCategory names a file that exists in the
            // plan folder; otherwise the body falls back to the getLocation text.
            case ATTACH_PDF: {
                if (!TextUtils.isEmpty(holder.note.getCategory())) {
                    final File previewFile = new File(AppConfig.getInstance().getStorageDir() + "/" + holder.note.getPlanId() + "/", holder.note.getCategory());

                    if (previewFile.exists()) {
                        setImageMode(holder, true);
                        setHeightFromDimen(holder.contentImage, R.dimen.noteitem_height_image);

                        holder.contentImage.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.with(context).loadFile(previewFile).centerCrop().into(holder.contentImage);
                            }
                        });
                    } else {
                        // show only text when a preview image does not exist.
                        holder.contentText.setText(notes.get(position).getLocation());
                        setImageMode(holder, false);
                    }
                }
                else {
                    // show only text when a preview image does not exist.
                    holder.contentText.setText(notes.get(position).getLocation());
                    setImageMode(holder, false);
                }

                break;
            }
            // For shared maps getCategory holds an image address loaded with loadUrl, not a local
            // file; with no address the getLocation text is shown.
            case SHARED_MAP:
                if (!TextUtils.isEmpty(holder.note.getCategory())) {
                    setImageMode(holder, true);
                    setHeightFromDimen(holder.contentImage, R.dimen.noteitem_height_map);
                    holder.contentImage.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.with(context).loadUrl(holder.note.getCategory()).centerCrop().into(holder.contentImage);
                        }
                    });
                } else {
                    holder.contentText.setText(notes.get(position).getLocation());
                    setImageMode(holder, false);
                }

                break;
            // Link thumbnails follow the PDF rule: a stored preview named by getCategory, or the
            // getLocation text when the name is empty or the file is missing.
            case SHARED_URL_THUMB:
                if (!TextUtils.isEmpty(holder.note.getCategory())) {
                    final File previewFile = new File(AppConfig.getInstance().getStorageDir() + "/" + holder.note.getPlanId() + "/", holder.note.getCategory());

                    if (previewFile.exists()) {
                        setImageMode(holder, true);
                        setHeightFromDimen(holder.contentImage, R.dimen.noteitem_height_image);
                        holder.contentImage.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.with(context).loadFile(previewFile).centerCrop().into(holder.contentImage);
                            }
                        });
                    } else {
                        // show only text when a preview image does not exist.
                        holder.contentText.setText(notes.get(position).getLocation());
                        setImageMode(holder, false);
                    }
                } else {
                    holder.contentText.setText(notes.get(position).getLocation());
                    setImageMode(holder, false);
                }

                break;
            // Every other type shows getLocation as text.
            default:
                holder.contentText.setText(notes.get(position).getLocation());
                setImageMode(holder, false);
                break;
        }

        // Click Listeners
        switch (contentType) {
            // Each bind replaces the item click listener, so a recycled holder never keeps the
            // previous note's action.
            case TAKECAMERA:
            case ATTACH_IMG:
            case ATTACH_PDF:
            case ATTACH_XLS:
            case ATTACH_DOC:
            case ATTACH_HWP:
            case ATTACH_UNKNOWN:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // File notes open the file named by getLocation with the MIME type of
                        // their ContentType.
                        File docFile = new File(AppConfig.getInstance().getStorageDir() + "/" + holder.note.getPlanId() + "/", holder.note.getLocation());

                        TripShareUtils.openFile(context, docFile, contentType.mimeType);
                    }
                });

                break;
            case SHARED_MAP:
            case SHARED_URL_THUMB:
            case SHARED_URL:
            case SHARED_GEO:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shared types treat getLocation as a URI and hand it to whichever app
                        // handles ACTION_VIEW; a failure such as no matching app is logged, not
                        // thrown.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(holder.note.getLocation()));
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            PlanUtils.logException(null, e);
                        }
                    }
                });

                break;
            // Remaining types open NoteTextDialogFragment for the note, which requires context to
            // be a FragmentActivity.
            default:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity baseActivity = (FragmentActivity) context;
                        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();

                        NoteTextDialogFragment myDialogFragment = NoteTextDialogFragment.newInstance(holder.note.getCreatedAt());

                        myDialogFragment.show(fragmentManager, "textnoteview");
                    }
                });
        }

    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, as RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_note, viewGroup, false);
        return new NoteViewHolder(view);
    }

    /**
     * Reloads the plan's notes from Realm and redraws every item; NoteListFragment calls this on
     * each resume.
     */
    public void refresh() {
        notes.clear();

        notes.addAll(realm.where(Reminder.class).equalTo("planId", planId).findAll());

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Caches the card's child views once per inflated layout; note is the Reminder bound last and
     * is read by the listeners set in onBindViewHolder.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public final TextView titleText;
        public final TextView tagText;
        public final TextView contentText;
        public final ImageView contentImage;
        public final ImageView flagImage;
        public final LinearLayout titleContainer;
        public final View itemView;
        public final ImageButton overflowButton;
        public Reminder note;

        public NoteViewHolder(View view) {
            super(view);
            this.itemView = view;
            container = (RelativeLayout) itemView.findViewById(R.id.note_container);
            titleText = (TextView) itemView.findViewById(R.id.note_title);
            contentText = (TextView) itemView.findViewById(R.id.note_content_text);
            contentImage = (ImageView) itemView.findViewById(R.id.note_content_img);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
            tagText = (TextView) itemView.findViewById(R.id.note_tag_text);
            flagImage = (ImageView) itemView.findViewById(R.id.note_flag_image);
            overflowButton = (ImageButton) itemView.findViewById(R.id.note_overflow);
        }
    }
}
