/*
 * Edits one image attachment as a drawing and writes it back. onCreate presets a cancelled result
 * carrying the path, sets up the shared Paint and the BitmapDrawingView, restores the undo and
 * redo stacks and starts the bitmap loader. The loader reads in-memory bytes when there are any,
 * or the file otherwise, and onLoadFinished gives the view its bitmap once. Each new action gets
 * mActionListener, which commits finished strokes, while the menu picks tools and runs undo, redo
 * and Done. Done commits any pending manual-commit shape before saving and replaces the cancelled
 * result with RESULT_OK.
 */
package com.cytario.prontoforms.ui.drawing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.camera.InMemoryImageStore;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.ui.BaseActivity;
import com.cytario.prontoforms.ui.BitmapLoader;
import com.cytario.prontoforms.ui.FormTimeoutHelper;
import com.cytario.prontoforms.ui.InMemoryBitmapLoader;
import com.cytario.prontoforms.ui.PasscodeProtectedLifecycleObserver;
import com.cytario.prontoforms.ui.colorpicker.ColorPickerView;
import com.cytario.prontoforms.utils.ImageUtil;

import java.util.Stack;

/**
 * Draws on the image at the given attachment path (a blank canvas when the file is empty) with
 * the tool, width and colour kept in {@link UserSettings}. Done writes the drawing back to the
 * path, with the given coordinates in its exif, and returns RESULT_OK; the result intent always
 * carries the path.
 */
public class SketchPadActivity extends BaseActivity implements BitmapDrawingView.DrawingListener,
        LoaderManager.LoaderCallbacks<Bitmap>, ColorPickerView.OnColorChangedListener {
    /**
     * The same key is used for the launch path and for the result path, so getFilepathExtra reads
     * either intent.
     */
    private static final String EXTRA_FILEPATH = "prontoforms.intent.extra.FILEPATH";
    private static final String EXTRA_COORDINATES = "prontoforms.intent.extra.COORDINATES";
    /**
     * Keys for the undo and redo stacks, saved as Serializable values in the instance state.
     */
    private static final String STATE_UNDO = "prontoforms.sketchpad.undo";
    private static final String STATE_REDO = "prontoforms.sketchpad.redo";
    /**
     * Paint.setTextSize takes pixels, so text keeps this size on every screen density.
     */
    private static final int TEXT_SIZE = 20;

    /**
     * A single Paint instance is reused: updatePaintPreferences changes its colour and width and
     * passes it to the view again.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapDrawingView mDrawingView;
    private String mFilePath;

    /** Commits each finished stroke and starts a fresh action of the same tool. */
    private final DrawingAction.DrawingActionListener mActionListener = new DrawingAction.DrawingActionListener() {
        @Override
        public void onDrawingUpdated() {
            mDrawingView.invalidate();
        }

        @Override
        public void onDrawingStarted() {
            mDrawingView.invalidate();
        }

        @Override
        public void onDrawingEnded() {
            // Tools that need a manual commit stay open after a gesture ends; save commits them
            // when Done is pressed.
            if (!mDrawingView.getAction().requiresManualCommit()) {
                mDrawingView.commit();
                // Setting the tool again from the settings gives the view a new action for the
                // next stroke and refreshes the menu, including undo enablement.
                updateActionPreferencesAndFontSizeButton();
            }
        }
    };

    /**
     * The coordinates are written into the saved image's exif by save.
     */
    public static Intent newInstance(Context context, String path, Coordinates coordinates) {
        return new Intent(context, SketchPadActivity.class)
                .putExtra(EXTRA_FILEPATH, path)
                .putExtra(EXTRA_COORDINATES, coordinates);
    }

    public static String getFilepathExtra(Intent intent) {
        return intent.getStringExtra(EXTRA_FILEPATH);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts the screen under the app's passcode lifecycle handling.
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
        setContentView(R.layout.activity_drawing);
        setSupportActionBar(findViewById(R.id.toolbar));

        mFilePath = getFilepathExtra(getIntent());
        // Back, or Done before a bitmap has loaded, leaves this cancelled result, which still
        // tells the caller which attachment it was.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_FILEPATH, mFilePath));

        // STROKE style makes shapes draw as outlines rather than filled areas.
        mPaint.setStyle(Paint.Style.STROKE);
        // Butt caps (the default) so a fresh shape tool, still at 0,0 with no length, draws nothing.
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setTextSize(TEXT_SIZE);
        mDrawingView = new BitmapDrawingView(this);
        // The listener is in place before setDrawingAction runs below, so the first tool also gets
        // mActionListener.
        mDrawingView.setDrawingListener(this);
        ((ViewGroup) findViewById(R.id.drawing_container)).addView(mDrawingView);
        // The stored colour and width are applied before the stored tool.
        updatePaintPreferences();
        updateActionPreferencesAndFontSizeButton();
        // The redo stack is restored only when the undo stack was saved, because both are written
        // together in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_UNDO) != null) {
            mDrawingView.setUndoStack((Stack<DrawingAction>) savedInstanceState.getSerializable(STATE_UNDO));
            mDrawingView.setRedoStack((Stack<DrawingAction>) savedInstanceState.getSerializable(STATE_REDO));
        }
        // initLoader reuses a running loader after recreation, so its result is delivered again
        // instead of being loaded a second time.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        // The in-memory form timeout is paused while drawing, as on the other capture screens.
        if (ActivityExtensionsKt.isInMemory(this)) {
            // Stopped on resume and started again on pause, so the timeout only counts while this
            // screen is not in front.
            FormTimeoutHelper.getInstance().stop();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (ActivityExtensionsKt.isInMemory(this)) {
            FormTimeoutHelper.getInstance().start(this, ActivityExtensionsKt.getInMemoryTimeout(this));
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both stacks must stay Serializable, or saving the instance state fails.
        outState.putSerializable(STATE_UNDO, mDrawingView.getUndoStack());
        outState.putSerializable(STATE_REDO, mDrawingView.getRedoStack());
    }

    /**
     * Takes the tool stored by {@link DrawingActionSelectDialog} (freehand when none is stored)
     * and shows its name on the tool button.
     */
    public void updateActionPreferencesAndFontSizeButton() {
        // Any stored id below ACTION_ID_FREE is raised to ACTION_ID_FREE, giving the freehand
        // tool.
        int actionId = Math.max(UserSettings.getInstance().getSketchPadAction(), DrawingActionFactory.ACTION_ID_FREE);
        mDrawingView.setDrawingAction(actionId);
        // Makes onPrepareOptionsMenu run again, which retitles the tool button.
        invalidateOptionsMenu();
    }

    /** Takes the colour and width stored by the colour and width dialogs. */
    public void updatePaintPreferences() {
        mPaint.setColor(UserSettings.getInstance().getSketchPadColor());
        mPaint.setStrokeWidth(UserSettings.getInstance().getSketchPadStroke());
        mDrawingView.setPaint(mPaint);
        mDrawingView.invalidate();
    }

    @Override
    public void onColorChanged(int color) {
        // Storing the colour means the next colour dialog opens with it and updatePaintPreferences
        // reads it back.
        UserSettings.getInstance().setSketchPadColor(color);
        updatePaintPreferences();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sketch_pad, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tool names are indexed by action id. An id past the end of the array leaves the old
        // title; for example, with 5 names, id 5 is skipped.
        String[] actions = getResources().getStringArray(R.array.SketchPadActionValues);
        int actionId = DrawingActionFactory.getActionId(mDrawingView.getAction());
        if (actionId < actions.length) {
            menu.findItem(R.id.action_tool).setTitle(actions[actionId]);
        }
        // Undo and redo are greyed out when their stacks are empty; onUndoStackChanged keeps this
        // current.
        menu.findItem(R.id.action_undo).setEnabled(mDrawingView.canUndo());
        menu.findItem(R.id.action_redo).setEnabled(mDrawingView.canRedo());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_tool) {
            DrawingActionSelectDialog.newInstance().show(getSupportFragmentManager(), "action");
        } else if (id == R.id.action_width) {
            DrawingWidthSelectDialog.newInstance().show(getSupportFragmentManager(), "width");
        } else if (id == R.id.action_color) {
            // The colour dialog opens showing the current stored colour.
            DrawingColorSelectDialog.newInstance(UserSettings.getInstance().getSketchPadColor())
                    .show(getSupportFragmentManager(), "color");
        } else if (id == R.id.action_undo) {
            mDrawingView.undo();
        } else if (id == R.id.action_redo) {
            mDrawingView.redo();
        } else if (id == R.id.action_done) {
            save();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void save() {
        // Without a loaded bitmap nothing is written, and finishing returns the cancelled result
        // set in onCreate.
        if (mDrawingView.getBitmap() != null) {
            DrawingAction action = mDrawingView.getAction();
            // An open shape from a manual-commit tool is committed so it appears in the saved
            // image.
            if (action != null && action.requiresManualCommit() && action.isStarted()) {
                mDrawingView.commit();
            }
            Coordinates coordinates = getIntent().getParcelableExtra(EXTRA_COORDINATES);
            // The file goes through an IOHelper that follows the activity's in-memory mode,
            // matching how the loader read it.
            ImageUtil.saveBitmap(mFilePath, 0, mDrawingView.getDrawingBitmap(), coordinates,
                    new IOHelper(ActivityExtensionsKt.isInMemory(this)));
            // Replaces the cancelled result only after the file has been written.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILEPATH, mFilePath));
        }
        finish();
    }

    @Override
    public void onNewDrawingAction(DrawingAction action) {
        // Every action the view creates reports its drawing events to the same listener.
        action.setDrawingActionListener(mActionListener);
    }

    @Override
    public void onUndoStackChanged() {
        invalidateOptionsMenu();
    }

    @NonNull
    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // Images are loaded at about the screen's pixel size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // In in-memory mode the image comes from InMemoryImageStore. A missing or empty byte array
        // falls back to loading from the file path.
        byte[] bytes = ActivityExtensionsKt.isInMemory(this) ? InMemoryImageStore.INSTANCE.getBytes(mFilePath) : null;
        if (bytes != null && bytes.length > 0) {
            return new InMemoryBitmapLoader(this, bytes, metrics.widthPixels, metrics.heightPixels);
        }
        return new BitmapLoader(this, mFilePath, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Bitmap> loader, Bitmap bitmap) {
        // The loader result is delivered again after recreation; this check keeps it from
        // replacing a bitmap the view already has.
        if (mDrawingView.getBitmap() == null) {
            // An image that can't be read (or a new in-memory one) gives a blank canvas.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The blank canvas uses the screen's pixel size.
            Bitmap image = bitmap != null ? bitmap : ImageUtil.createBitmap(metrics.widthPixels, metrics.heightPixels);
            // Posted so the view has been laid out and can fit the image to its size.
            mDrawingView.post(() -> mDrawingView.setBitmap(image));
        }
    }

    /**
     * The view keeps its bitmap, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Bitmap> loader) {
    }
}
