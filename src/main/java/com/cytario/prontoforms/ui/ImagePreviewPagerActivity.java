/*
 * Full-screen pager for browsing a list of images, with a thumbnail strip, optional titles and
 * done, edit and delete buttons. Callers build the launch Intent with makeIntent or IntentBuilder.
 * onCreate fills a ViewPager with one ImagePreviewFragment per path and a RecyclerView with the
 * same paths, then hands the list to ImagePreviewViewModel. Page swipes and thumbnail taps only
 * report a position to the view model, and its LiveData observers then move the pager, the strip
 * and the title together. Removal and closing are also driven through the view model.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.viewmodels.ImagePreviewViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class ImagePreviewPagerActivity extends BaseActivity {

    /**
     * These two keys are only read in this class, through getExtraFilepath and getRemainingPaths
     * on a result Intent.
     */
    public static final String EXTRA_FILE_PATH = "prontoforms.intent.extra.FILEPATH";
    public static final String EXTRA_REMAINING_FILE_PATHS =
            "prontoforms.intent.extra.REMAINING_FILE_PATHS";
    /**
     * Private, yet written by IntentBuilder.setTitles and read in onCreate.
     */
    private static final String EXTRA_TITLE = "prontoforms.intent.extra.TITLE";

    private static final String EXTRA_CURRENT_ITEM = "prontoforms.intent.extra.CURRENT_ITEM";
    private static final String EXTRA_FILE_PATHS = "prontoforms.intent.extra.FILE_PATHS";
    private static final String EXTRA_EDITABLE = "prontoforms.intent.extra.EDITABLE";
    private static final String EXTRA_READ_ONLY = "prontoforms.intent.extra.READ_ONLY";

    public static final int RESULT_DELETE = 2;
    public static final int RESULT_EDIT = 3;

    private ImagePreviewViewModel mImagePreviewViewModel;

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra needs one, so
     * callers may pass any List. The two literal in-memory keys feed the timeout handling in
     * onResume and onPause.
     */
    public static Intent makeIntent(Context context,
                                    List<PathHolder> pathHolders,
                                    int position,
                                    boolean inMemory,
                                    int inMemoryTimeout) {
        Intent intent = new Intent(context, ImagePreviewPagerActivity.class);
        intent.putExtra(EXTRA_CURRENT_ITEM, position);
        intent.putParcelableArrayListExtra(EXTRA_FILE_PATHS,
                new ArrayList<>(pathHolders));
        intent.putExtra("prontoforms.intent.extra.FORM_IN_MEMORY", inMemory);
        intent.putExtra("prontoforms.intent.extra.IN_MEMORY_FORM_TIMEOUT", inMemoryTimeout);
        return intent;
    }

    public static String getExtraFilepath(Intent intent) {
        return intent.getStringExtra(EXTRA_FILE_PATH);
    }

    public static ArrayList<PathHolder> getRemainingPaths(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_REMAINING_FILE_PATHS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

        setContentView(R.layout.activity_image_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ViewPager viewPager = findViewById(R.id.preview_pager);
        RecyclerView previewRecyclerView = findViewById(R.id.preview_recycler_view);

        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        // A thumbnail tap only reports its position to the view model instead of moving the pager.
        // The Kotlin lambda must return Unit.INSTANCE.
        ImagePreviewRecyclerAdapter recyclerAdapter =
                new ImagePreviewRecyclerAdapter(position -> {
                    setCurrentPosition(position);
                    return Unit.INSTANCE;
                });

        TextView title = findViewById(R.id.title);
        // Titles are optional. When they are absent the title view is hidden, but the null list is
        // still handed to the view model.
        ArrayList<String> titles = getIntent().getStringArrayListExtra(EXTRA_TITLE);
        title.setVisibility(titles != null ? View.VISIBLE : View.GONE);

        mImagePreviewViewModel = ViewModelProviders.of(this).get(ImagePreviewViewModel.class);
        mImagePreviewViewModel.setTitles(titles);
        // Position changes are applied only here: the pager page, the highlighted thumbnail, the
        // strip scroll and the title all follow this one value.
        mImagePreviewViewModel.onCurrentPosition().observe(this, position -> {
            viewPager.setCurrentItem(position);
            recyclerAdapter.setCurrentItem(position);
            previewRecyclerView.smoothScrollToPosition(position);
            title.setText(mImagePreviewViewModel.getTitle(position));
        });
        // The page and the thumbnail at the same index are removed from both adapters. The strip
        // highlight is then reset to the pager's current item so it matches the page now shown. A
        // null position is ignored.
        mImagePreviewViewModel.onItemRemoved().observe(this, position -> {
            if (position == null) {
                return;
            }
            adapter.remove(position);
            recyclerAdapter.remove(position);
            recyclerAdapter.setCurrentItem(viewPager.getCurrentItem());
        });
        // Once the view model's path list is empty there is nothing left to show, so the screen
        // closes.
        mImagePreviewViewModel.onFilePathUpdate().observe(this, paths -> {
            if (paths.isEmpty()) {
                done();
            }
        });

        // Both adapters are filled from the same list in the same order, so a pager index and a
        // strip index always refer to the same image. The start position defaults to 0.
        ArrayList<PathHolder> paths = getIntent().getParcelableArrayListExtra(EXTRA_FILE_PATHS);
        int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        setupViewPager(viewPager, adapter, paths);
        setupRecyclerView(previewRecyclerView, recyclerAdapter, paths);
        mImagePreviewViewModel.setFilePaths(paths);
        setCurrentPosition(currentItem);

        findViewById(R.id.done).setOnClickListener(v -> done());

        View edit = findViewById(R.id.edit);
        edit.setOnClickListener(v -> {
            mImagePreviewViewModel.edit(this, viewPager.getCurrentItem());
        });

        View delete = findViewById(R.id.delete);
        delete.setOnClickListener(v -> {
            mImagePreviewViewModel.removeCurrentItem(this);
        });

        // Read-only overrides editable. Edit is shown only when editable and not read-only, and
        // delete is hidden whenever read-only. For example, editable=true with readOnly=true hides
        // both buttons.
        boolean isReadOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY, false);
        edit.setVisibility(getIntent().getBooleanExtra(EXTRA_EDITABLE, false) && !isReadOnly ?
                View.VISIBLE : View.GONE);
        delete.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // The in-memory form timeout is stopped while this screen is in the foreground, and
        // onPause starts it again with the configured timeout.
        if (ActivityExtensionsKt.isInMemory(this)) {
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

    private void setupViewPager(ViewPager viewPager,
                                PreviewPagerAdapter adapter,
                                List<PathHolder> paths) {
        // Only onPageSelected is used. A swipe reports the new page to the view model, whose
        // position observer then updates the strip and the title.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(adapter);
        adapter.replaceAll(createPagerFragments(paths));
    }

    private List<Fragment> createPagerFragments(List<PathHolder> paths) {
        List<Fragment> fragments = new ArrayList<>();
        for (PathHolder filepath : paths) {
            fragments.add(ImagePreviewFragment.newInstance(filepath));
        }
        return fragments;
    }

    private void setupRecyclerView(RecyclerView recyclerView,
                                   ImagePreviewRecyclerAdapter adapter,
                                   List<PathHolder> paths) {
        // The strip is shown only for two or more images. It runs horizontally in portrait and
        // vertically in landscape, with a divider in the same direction.
        recyclerView.setVisibility(paths.size() > 1 ? View.VISIBLE : View.GONE);
        recyclerView.setItemAnimator(null);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.HORIZONTAL));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        }
        adapter.setFilePaths(paths);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the done button and leaves finishing to the view model.
        done();
    }

    @Override
    protected void onDestroy() {
        // Data held by the view model is cleared before the activity is destroyed.
        mImagePreviewViewModel.clearData();
        super.onDestroy();
    }

    private void done() {
        mImagePreviewViewModel.done(this);
    }

    private void setCurrentPosition(Integer position) {
        mImagePreviewViewModel.setCurrentPosition(position);
    }

    /**
     * Wraps makeIntent and adds the optional editable, read-only and titles extras. Each setter
     * writes into the held Intent and returns the builder for chaining. build can be called
     * several times, and each call returns its own Intent.
     */
    public static class IntentBuilder {
        private Intent mIntent;

        public IntentBuilder(Context context,
                             List<PathHolder> pathHolders,
                             int position,
                             boolean inMemory,
                             int inMemoryTimeout) {
            mIntent = makeIntent(context, pathHolders, position, inMemory, inMemoryTimeout);
        }

        private IntentBuilder() {
        }

        public IntentBuilder setEditable(boolean value) {
            mIntent.putExtra(EXTRA_EDITABLE, value);
            return this;
        }

        public IntentBuilder setReadOnly(boolean value) {
            mIntent.putExtra(EXTRA_READ_ONLY, value);
            return this;
        }

        public IntentBuilder setTitles(@NonNull List<String> titles) {
            // The list is copied because putStringArrayListExtra needs an ArrayList. A non-null
            // list makes the title view visible in onCreate.
            mIntent.putStringArrayListExtra(EXTRA_TITLE, new ArrayList<>(titles));
            return this;
        }

        public Intent build() {
            return new Intent(mIntent); // return a copy so later builder changes don't affect it
        }
    }
}
