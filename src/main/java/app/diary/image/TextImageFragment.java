/*
 * Keeps one diary slot's state across recreation. The entry id and the starting text, header and
 * image path come from the arguments, while the current image Uri and the changed flag go into the
 * saved state. The caller reads the result through the getters: isImageChanged tells whether an
 * image was picked or removed, including a removal that leaves hasImage false.
 */
package app.diary.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellatra.mytravelnote.R;

import java.io.File;

import image.request.ImageLoader;

/**
 * One slot of a day's diary in AddDiaryActivity: a text and at most one image. Tapping the image
 * (or the add button) picks another one from the gallery; a long press on the image removes it.
 */
public class TextImageFragment extends Fragment {
    /**
     * Request code for the gallery pick; onActivityResult reacts only to this one.
     */
    private static final int PICK_IMAGE = 1;
    private int entryId;
    private Uri imageUri;
    /**
     * Set on every pick or removal and never cleared, so it stays true even if the same image is
     * picked again.
     */
    private boolean imageChanged;
    private EditText editText;
    private ImageView imageView;
    private View addButton;

    public static TextImageFragment newInstance(int entryId, String text, String header, String imagePath, boolean isCurrent) {
        TextImageFragment fragment = new TextImageFragment();
        Bundle args = new Bundle();
        args.putInt("entryid", entryId);
        args.putString("text", text);
        args.putString("header", header);
        args.putString("imagepath", imagePath);
        args.putBoolean("current", isCurrent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryId = getArguments().getInt("entryid");
        // After recreation the saved Uri wins over the argument path, so a removed or newly picked
        // image survives rotation; the stored path is turned into a file Uri only on first
        // creation.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageuri");
            imageChanged = savedInstanceState.getBoolean("imagechanged");
        } else if (getArguments().getString("imagepath") != null) {
            imageUri = Uri.fromFile(new File(getArguments().getString("imagepath")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_image, container, false);
        TextView headerText = view.findViewById(R.id.header_text);
        String header = getArguments().getString("header");
        headerText.setText(header);
        headerText.setVisibility(TextUtils.isEmpty(header) ? View.GONE : View.VISIBLE);
        editText = view.findViewById(R.id.edit_text);
        // On recreation the EditText restores the text typed into it, so the argument text is set
        // only on first creation.
        if (savedInstanceState == null) {
            editText.setText(getArguments().getString("text"));
        }
        imageView = view.findViewById(R.id.image);
        addButton = view.findViewById(R.id.add_image);
        View.OnClickListener pick = v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        };
        addButton.setOnClickListener(pick);
        imageView.setOnClickListener(pick);
        // Removal nulls the Uri but marks a change, so the caller can tell a deleted image from
        // one that was never there.
        imageView.setOnLongClickListener(v -> {
            imageUri = null;
            imageChanged = true;
            showImage();
            return true;
        });
        showImage();
        if (getArguments().getBoolean("current")) {
            editText.requestFocus();
        }
        return view;
    }

    /**
     * The image view and the add button are always shown opposite each other; with no Uri nothing
     * is loaded and only the add button shows.
     */
    private void showImage() {
        if (imageUri != null) {
            ImageLoader.with(getContext()).loadUri(imageUri).fitCenter().into(imageView);
        }
        imageView.setVisibility(imageUri == null ? View.GONE : View.VISIBLE);
        addButton.setVisibility(imageUri == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, leaves the current image untouched.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            imageChanged = true;
            showImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageuri", imageUri);
        outState.putBoolean("imagechanged", imageChanged);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getEntryId() {
        return entryId;
    }

    public boolean isImageChanged() {
        return imageChanged;
    }

    public boolean hasImage() {
        return imageUri != null;
    }
}
