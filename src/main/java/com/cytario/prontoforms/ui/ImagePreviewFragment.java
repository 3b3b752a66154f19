/*
 * Shows one zoomable image described by a PathHolder that arrives as a Parcelable fragment
 * argument. newInstance stores the holder; onViewCreated reads it back and builds an ImageSource,
 * either from bytes kept in InMemoryImageStore or from a FileProvider content URI, then hands it
 * to a SubsamplingScaleImageView. A listener lowers the minimum scale once the image size is known
 * and, on the first IOException, reloads the same source with tiling disabled. If no URI can be
 * built for the file, a placeholder view replaces the image view.
 */
package com.cytario.prontoforms.ui;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.InMemoryImageStore;
import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.event.Level;

public final class ImagePreviewFragment extends Fragment {

    private static final String EXTRA_FILE_PATH = "prontoforms.intent.extra.FILE_PATH";
    private static final int MAX_ZOOM = 3;

    /**
     * Use this factory instead of the constructor: the holder travels in the arguments bundle, so
     * it comes back with the fragment when the system recreates it.
     */
    public static Fragment newInstance(PathHolder pathHolder) {
        Fragment newFragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FILE_PATH, pathHolder);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or a host activity there is nothing to load, so the inflated layout is
        // left as it is.
        if (getArguments() == null || getActivity() == null) {
            return;
        }

        PathHolder pathHolder = getArguments().getParcelable(EXTRA_FILE_PATH);

        if (pathHolder == null) {
            return;
        }

        final SubsamplingScaleImageView imageView = view.findViewById(R.id.scalableImage);
        final float density = getResources().getDisplayMetrics().density;
        // For example, a screen density of 2.0 allows zooming up to scale 6.0.
        imageView.setMaxScale(MAX_ZOOM * density); // multiply by screen density to get true max scale
        imageView.setMinimumScaleType(3);

        final ImageSource imageSource;
        // For in-memory images the path is used as a key into the shared store, and a missing
        // entry leaves the view empty instead of failing.
        if (pathHolder.isInMemory()) {
            byte[] imageBytes = InMemoryImageStore.INSTANCE.getBytes(pathHolder.getPath());
            if (imageBytes == null) {
                return;
            }
            // The whole byte array is decoded into a single bitmap here, unlike the URI branch,
            // which the view decodes itself.
            imageSource = ImageSource.bitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        } else {
            // Encrypted and plain files go through different FileProvider authorities, so the flag
            // must match the provider that serves the file's location.
            final String authority = pathHolder.getEncrypted() ?
                    "com.icf.icfsightline.data.encrypted_fileprovider"
                    : "com.icf.icfsightline.data.fileprovider";
            Uri uri;
            try {
                // FileProvider throws IllegalArgumentException when the file is not under a path
                // configured for that authority, and the catch then swaps the zoomable view for
                // the placeholder.
                uri = FileProvider.getUriForFile(imageView.getContext(), authority,
                        new File(pathHolder.getPath()));
            } catch (IllegalArgumentException e) {
                imageView.setVisibility(View.GONE);
                view.findViewById(R.id.placeholderImage).setVisibility(View.VISIBLE);
                return;
            }
            imageSource = ImageSource.uri(uri);
        }

        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            // This flag belongs to this listener, so the retry without tiling happens at most once
            // for this view.
            boolean mTilingDisabledTried = false;

            @Override
            public void onReady() {
                // onReady runs once the image size is known. If fitting the image would need a
                // minimum scale above density (say 2.5 on a 2.0 screen), the minimum is lowered to
                // density and the view is re-centred.
                if (imageView.getMinScale() > density) {
                    imageView.setMinScale(density);
                    imageView.resetScaleAndCenter();
                }
            }

            @Override
            public void onImageLoadError(Exception e) {
                // on the first I/O failure, retry once with tiling disabled
                if (e instanceof IOException && !mTilingDisabledTried) {
                    LogUtils.log(ImagePreviewFragment.class, Level.TRACE,
                            "Cannot load image with tiling enabled", e);
                    mTilingDisabledTried = true;
                    // A failure on this second load, or any error that is not an IOException, goes
                    // to the default handler instead.
                    imageView.setImage(imageSource.tilingDisabled());
                } else {
                    super.onImageLoadError(e);
                }
            }
        });

        // The listener is registered before loading starts, so it receives onReady and the load
        // errors for this image.
        imageView.setImage(imageSource);
    }
}
