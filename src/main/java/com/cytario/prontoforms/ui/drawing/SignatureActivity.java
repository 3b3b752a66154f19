/*
 * A signature screen that draws black round-capped strokes into a bitmap sized to its container
 * and saves it as a PNG. The result starts as RESULT_CANCELED with the FILEPATH extra and becomes
 * RESULT_OK only after a modified pad is saved. Each drawing action gets mActionListener, which
 * redraws while drawing and commits the stroke when it ends. The screen is protected by the
 * passcode observer, and for in-memory forms the form timeout is stopped while it is in the
 * foreground.
 */
package com.cytario.prontoforms.ui.drawing;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.ui.BaseActivity;
import com.cytario.prontoforms.ui.FormTimeoutHelper;
import com.cytario.prontoforms.ui.PasscodeProtectedLifecycleObserver;
import com.cytario.prontoforms.utils.ImageUtil;

/**
 * Signature pad: freehand black strokes on a white canvas. Done writes the signature as a PNG to
 * the FILEPATH extra and returns RESULT_OK; the result intent always carries FILEPATH.
 */
public class SignatureActivity extends BaseActivity implements BitmapDrawingView.DrawingListener {
    private static final String EXTRA_FILEPATH = "prontoforms.intent.extra.FILEPATH";

    private BitmapDrawingView mDrawingView;
    private String mFilePath;

    /**
     * Attached to each new action through onNewDrawingAction. It redraws the view while the action
     * runs.
     */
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
            // Commits the finished stroke to the bitmap, then selects the freehand action again so
            // the next stroke also draws freehand.
            mDrawingView.commit();
            mDrawingView.setDrawingAction(DrawingActionFactory.ACTION_ID_FREE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resuming after the app has been idle opens the passcode screen over the signature.
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
        setContentView(R.layout.activity_drawing);
        setSupportActionBar(findViewById(R.id.toolbar));

        mFilePath = getIntent().getStringExtra(EXTRA_FILEPATH);
        // Back or any other exit returns RESULT_CANCELED, still with the path the caller gave.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_FILEPATH, mFilePath));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3dp stroke, converted to pixels.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mDrawingView = new BitmapDrawingView(this);
        mDrawingView.setDrawingListener(this);
        mDrawingView.setPaint(paint);
        mDrawingView.setDrawingAction(DrawingActionFactory.ACTION_ID_FREE);
        // The canvas takes the size of the view once it is laid out.
        mDrawingView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The bitmap is created only once, when the view first has a positive size. Later
            // layout changes keep the existing drawing.
            if (mDrawingView.getBitmap() == null && right > left && bottom > top) {
                // Posted so the bitmap is set after the current layout pass, not inside the layout
                // callback.
                mDrawingView.post(() -> mDrawingView.setBitmap(ImageUtil.createBitmap(right - left, bottom - top)));
            }
        });
        ((ViewGroup) findViewById(R.id.drawing_container)).addView(mDrawingView);
    }

    @Override
    protected void onResume() {
        // The in-memory form timeout is paused while signing, as on the other capture screens.
        if (ActivityExtensionsKt.isInMemory(this)) {
            // Stopped before super.onResume.
            FormTimeoutHelper.getInstance().stop();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (ActivityExtensionsKt.isInMemory(this)) {
            // Restarted with the in-memory timeout when the screen leaves the foreground.
            FormTimeoutHelper.getInstance().start(this, ActivityExtensionsKt.getInMemoryTimeout(this));
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.signature, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear) {
            // Clears the drawing; invalidate makes the now-empty pad show at once.
            mDrawingView.reset();
            mDrawingView.invalidate();
        } else if (id == R.id.action_done) {
            // An empty pad gives no signature: the result stays RESULT_CANCELED.
            if (mDrawingView.isModified()) {
                // Written at quality 100 to the caller's path. IOHelper is given the activity's
                // in-memory flag.
                EncryptionManager.getInstance().compressBitmap(mDrawingView.getDrawingBitmap(), mFilePath, 100,
                        new IOHelper(ActivityExtensionsKt.isInMemory(this)));
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILEPATH, mFilePath));
            }
            // Both a saved and an empty pad close the screen; only the result differs.
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onNewDrawingAction(DrawingAction action) {
        // Every action the view reports gets the same listener, which is how strokes are
        // committed.
        action.setDrawingActionListener(mActionListener);
    }

    @Override
    public void onUndoStackChanged() {
    }
}
