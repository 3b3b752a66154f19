/*
 * Lets the user walk the folder tree from a starting folder and returns the absolute path of the
 * file they tap, optionally hiding files that are not images. Callers build the launch intent with
 * makeIntent and read the answer with getResultFilepath. onCreate picks the start folder,
 * showDirectory refills two parallel lists (File objects in mFiles, labels in the adapter), and
 * onFileClicked either opens a folder or finishes with the result. The shown folder is kept in
 * mDirectory and saved across recreation, so a rotation keeps the user where they were.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.cytario.prontoforms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Browses the device storage and returns the chosen file's path (images only, if asked).
 */
public class FileBrowserActivity extends ScreenLockProtectedActivity {

    private static final String EXTRA_DIRECTORY = "prontoforms.intent.extra.DIRECTORY";
    private static final String EXTRA_IMAGES_ONLY = "prontoforms.intent.extra.IMAGES_ONLY";
    private static final String EXTRA_RESULT_FILEPATH = "prontoforms.intent.extra.FILEPATH";
    private static final String STATE_DIRECTORY = "prontoforms.directory";
    /**
     * Checked against the lower-cased text after the last dot, so "Photo.JPG" matches while
     * "scan.tar.gz" (extension "gz") does not.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * onCreate always calls showDirectory, so this is set before onSaveInstanceState can read it.
     */
    private File mDirectory;
    /**
     * Kept in step with the adapter: entry i here is the File behind label i, which is how a
     * clicked position maps back to a file, so both are cleared and appended together.
     */
    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static Intent makeIntent(Activity activity, String directory, boolean imagesOnly) {
        return new Intent(activity, FileBrowserActivity.class)
                .putExtra(EXTRA_DIRECTORY, directory)
                .putExtra(EXTRA_IMAGES_ONLY, imagesOnly);
    }

    /**
     * Returns null when no result intent came back, for example when the user left with Up without
     * choosing.
     */
    public static String getResultFilepath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT_FILEPATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A saved folder wins over the launch extra, so recreation restores the folder the user
        // had navigated to rather than the starting one.
        String directory = savedInstanceState != null ? savedInstanceState.getString(STATE_DIRECTORY)
                : getIntent().getStringExtra(EXTRA_DIRECTORY);
        File dir = directory == null ? null : new File(directory);
        // A null, missing or non-folder path falls back to the external storage root.
        if (dir == null || !dir.isDirectory()) {
            dir = Environment.getExternalStorageDirectory();
        }
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> onFileClicked(mFiles.get(position)));
        showDirectory(dir);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DIRECTORY, mDirectory.getAbsolutePath());
    }

    private void showDirectory(File directory) {
        mDirectory = directory;
        setTitle(directory.getAbsolutePath());
        mFiles.clear();
        mAdapter.clear();
        // The ".." entry goes first, at position 0, and maps to the parent folder; at the
        // filesystem root getParentFile is null and no such entry appears.
        if (directory.getParentFile() != null) {
            mFiles.add(directory.getParentFile());
            mAdapter.add("..");
        }
        // listFiles returns null for a folder that cannot be read, leaving only the ".." entry.
        File[] files = directory.listFiles();
        if (files != null) {
            // Sorted by name ignoring case, with folders and files mixed together.
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            boolean imagesOnly = getIntent().getBooleanExtra(EXTRA_IMAGES_ONLY, false);
            for (File file : files) {
                // Hidden entries are always skipped; with imagesOnly, only regular files that fail
                // isImage are dropped, so folders stay reachable.
                if (file.isHidden() || (imagesOnly && file.isFile() && !isImage(file))) {
                    continue;
                }
                mFiles.add(file);
                // A trailing separator marks folders, e.g. "DCIM/" next to "photo.jpg".
                mAdapter.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
            }
        }
    }

    private static boolean isImage(File file) {
        String name = file.getName();
        // A name without a dot is never an image; "photo." yields an empty extension, which is not
        // in the list either.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && IMAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private void onFileClicked(File file) {
        if (file.isDirectory()) {
            showDirectory(file);
        } else {
            // The chosen path travels back under the result key that getResultFilepath reads.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_FILEPATH, file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
