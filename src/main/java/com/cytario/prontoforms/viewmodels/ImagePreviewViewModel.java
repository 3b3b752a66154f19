/*
 * Backs an image preview pager by holding the list of image paths, the current page and the last
 * removed position as LiveData, plus optional page titles. Removing the current item deletes its
 * file unless the activity is in memory, then publishes the removed position and a new list. done
 * and edit finish the activity with a result that carries the remaining paths only after a
 * removal.
 */
package com.cytario.prontoforms.viewmodels;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.ImagePreviewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.event.Level;

public final class ImagePreviewViewModel extends ViewModel {

    private MutableLiveData<ArrayList<PathHolder>> mFilePaths = new MutableLiveData<>();
    private MutableLiveData<Integer> mCurrentPosition = new MutableLiveData<>();
    private MutableLiveData<Integer> mRemovedItemPosition = new MutableLiveData<>();

    private List<String> mTitles;
    private boolean mHasRemovedFilePath;

    /**
     * Stores a copy, so later changes to the caller's list do not reach observers.
     */
    public void setFilePaths(ArrayList<PathHolder> filePaths) {
        mFilePaths.setValue(new ArrayList<>(filePaths));
    }

    public void setTitles(List<String> titles) {
        mTitles = titles;
    }

    public String getTitle(int position) {
        if (mTitles != null) {
            // titles must line up with the paths, or get throws for positions past its end.
            return mTitles.get(position);
        }
        return "";
    }

    public MutableLiveData<Integer> onCurrentPosition() {
        return mCurrentPosition;
    }

    public MutableLiveData<Integer> onItemRemoved() {
        return mRemovedItemPosition;
    }

    public MutableLiveData<ArrayList<PathHolder>> onFilePathUpdate() {
        return mFilePaths;
    }

    public void setCurrentPosition(Integer position) {
        mCurrentPosition.setValue(position);
    }

    public void removeCurrentItem(Activity activity) {
        // Needs both a non-empty list and a known current position. Otherwise nothing happens.
        if (hasFilePaths() && mCurrentPosition.getValue() != null) {
            int currentPosition = mCurrentPosition.getValue();
            ArrayList<PathHolder> filePaths = getFilePaths();
            PathHolder holder = filePaths.get(currentPosition);
            if (mTitles != null) {
                mTitles.remove(currentPosition);
            }

            boolean removed;
            if (!ActivityExtensionsKt.isInMemory(activity)) {
                File file = new File(holder.getPath());
                // A file that no longer exists counts as removed.
                removed = !file.exists() || file.delete();
                LogUtils.log(ImagePreviewViewModel.class, Level.INFO, "User Action: Removing image");
            } else {
                removed = true;
            }

            if (removed) {
                filePaths.remove(currentPosition);
                mHasRemovedFilePath = true;
                // Observers of the removed position are notified before the updated path list is
                // published.
                setRemovedItemPosition(currentPosition);
                setFilePaths(filePaths);
            }
        }
    }

    /**
     * Result code RESULT_DELETE returns the remaining paths only when something was removed;
     * otherwise the caller gets a cancelled result.
     */
    public void done(Activity activity) {
        if (mHasRemovedFilePath) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("prontoforms.intent.extra.REMAINING_FILE_PATHS", getFilePaths());
            activity.setResult(ImagePreviewPagerActivity.RESULT_DELETE, data);
        } else {
            activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        }
        activity.finish();
    }

    /**
     * Result code RESULT_EDIT with the chosen file path, plus the remaining paths if any were
     * removed.
     */
    public void edit(Activity activity, int currentItem) {
        Intent data = new Intent();
        if (mHasRemovedFilePath) {
            data.putParcelableArrayListExtra("prontoforms.intent.extra.REMAINING_FILE_PATHS", getFilePaths());
        }
        // currentItem must be a valid index into the current path list.
        data.putExtra("prontoforms.intent.extra.FILEPATH", getFilePaths().get(currentItem).getPath());
        activity.setResult(ImagePreviewPagerActivity.RESULT_EDIT, data);
        activity.finish();
    }

    /**
     * Resets the removed position to null so a re-attached observer does not handle the same
     * removal again.
     */
    public void clearData() {
        setRemovedItemPosition(null);
    }

    private void setRemovedItemPosition(Integer position) {
        mRemovedItemPosition.setValue(position);
    }

    private boolean hasFilePaths() {
        return mFilePaths.getValue() != null && !mFilePaths.getValue().isEmpty();
    }

    private ArrayList<PathHolder> getFilePaths() {
        return mFilePaths.getValue();
    }
}
