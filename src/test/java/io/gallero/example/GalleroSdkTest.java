/*
 * Checks the scanner SDK as the app starts it through GalleroSDKHelper. Initialisation needs a
 * key, while the licence stays invalid. Page images are written, read back and removed. A picture
 * that cannot be decoded, or a page file that cannot be opened, makes the save fail with
 * IOException. Without a licence the camera screen closes cancelled. Each test initialises through
 * GalleroSDKHelper.initialize, and the storage tests then wire repositories by hand from the
 * SdkComponent. setUp runs SDK background tasks inline, and endProcess resets the SDK statics so
 * each test starts uninitialised.
 */
package io.gallero.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.cytario.prontoforms.R;

import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

import net.syvodor.snap.init.SapManagerHolder;
import net.syvodor.snap.injection.SdkComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

/** The scanner SDK as the app joins it: start-up, page storage and the licence-gated camera screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleroSdkTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The blob task of the SDK start runs at once, so whatever it throws surfaces here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void endProcess() {
        // The SDK keeps its state in statics, which outlive each test's Application: clear them as
        // a new process would.
        ReflectionHelpers.setStaticField(GalleroSDKInitializer.class, "initialized", false);
        // setStaticField fails if a field name no longer exists in these classes, so a renamed
        // static breaks each test's cleanup.
        ReflectionHelpers.setStaticField(GalleroSDK.class, "sdkComponent", null);
        ReflectionHelpers.setStaticField(SapManagerHolder.class, "instance", null);
    }

    @Test
    public void startUpInitialisesOnlyWithKeyAndLicenceStaysInactive() {
        assertEquals("", mApp.getString(R.string.gallero_api_key));
        // This holds only because endProcess reset the statics after the previous test.
        assertFalse(GalleroSDKHelper.isInitialized());

        GalleroSDKHelper.initialize(mApp, "any key");

        assertTrue(GalleroSDKHelper.isInitialized());
        // A key makes the SDK initialised but not licensed; both the helper and a new GalleroSDK
        // report the licence invalid.
        assertFalse(GalleroSDKHelper.isLicenceValid(mApp));
        assertFalse(new GalleroSDK(mApp).isLicenseValid());
    }

    @Test
    public void pageImagesAreStoredReadAndRemoved() throws Exception {
        GalleroSDKHelper.initialize(mApp, "any key");
        SdkComponent sdk = new GalleroSDK(mApp).getSdkComponent();
        // The repository is wired from the component's page storage and storage settings.
        DraftPagesRepository drafts = new DraftPagesRepository(
                new PageStorageProcessor(sdk.providePageStorage(), sdk.providePageStorageSettings()));
        // A solid red 40 by 20 image, compressed to JPEG at quality 90, serves as the taken
        // picture.
        Bitmap shot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        Page page = drafts.addTakenPicture(jpeg.toByteArray(), 90, 1f, Collections.emptyList(),
                new RectF(0, 0, 1, 1), new PageStorageProcessor.Configuration.Size());

        PageFileStorage storage = new GalleroSDK(mApp).pageFileStorage();
        File original = new File(storage.getImageURI(page.getPageId(), PageFileStorage.PageFileType.ORIGINAL).getPath());
        byte[] bytes = Files.readAllBytes(original.toPath());
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // With 90 as the second argument the stored original comes back 20 wide and 40 tall, the
        // shot's sides swapped.
        assertEquals(20, stored.getWidth());
        assertEquals(40, stored.getHeight());
        // The pixel at (10, 20) lies inside the 20 by 40 image; the bounds allow for JPEG colour
        // loss while still requiring red.
        assertTrue(Color.red(stored.getPixel(10, 20)) > 200 && Color.green(stored.getPixel(10, 20)) < 60);
        assertTrue(new File(storage.getPreviewImageURI(page.getPageId(), PageFileStorage.PageFileType.ORIGINAL).getPath()).isFile());

        // remove reports success and deletes the page's directory, the parent of the original
        // file.
        assertTrue(storage.remove(page.getPageId()));
        assertFalse(original.getParentFile().exists());
    }

    @Test
    public void pictureThatCannotBeDecodedFailsTheSave() {
        GalleroSDKHelper.initialize(mApp, "any key");
        SdkComponent sdk = new GalleroSDK(mApp).getSdkComponent();
        SaveTakenPictureUseCase save = new SaveTakenPictureUseCase(new DraftPagesRepository(
                new PageStorageProcessor(sdk.providePageStorage(), sdk.providePageStorageSettings())));

        // Four bytes are not a decodable image, so the RxJava stream from saveTakenPicture emits
        // no value and ends with IOException.
        save.saveTakenPicture(new byte[] {1, 2, 3, 4}, 0, 1f, Collections.emptyList(),
                new RectF(0, 0, 1, 1), new PageStorageProcessor.Configuration.Size())
                .test().assertNoValues().assertError(IOException.class);
    }

    @Test
    public void cameraScreenClosesWhenLicenceIsInvalid() {
        GalleroSDKHelper.initialize(mApp, "any key");
        // Setting up the preview activity starts the scanner for a result; that intent is reused
        // to build the scanner directly.
        Activity preview = Robolectric.buildActivity(PagePreviewActivity.class).setup().get();

        DocumentScannerActivity scanner = Robolectric.buildActivity(DocumentScannerActivity.class,
                shadowOf(preview).getNextStartedActivityForResult().intent).setup().get();

        // With the licence invalid the scanner finishes at once with RESULT_CANCELED and never
        // adds the fragment tagged CameraFragment.TAG.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(scanner.getSupportFragmentManager().findFragmentByTag(CameraFragment.TAG));
    }

    @Test
    public void pictureWhosePageFileCannotBeOpenedFailsTheSave() {
        GalleroSDKHelper.initialize(mApp, "any key");
        SdkComponent sdk = new GalleroSDK(mApp).getSdkComponent();
        // The real storage; the proxy below forwards every call to it, with the same arguments,
        // except getOriginalImage.
        PageStorage storage = sdk.providePageStorage();
        // The original image path names the page directory, which cannot be opened as a file.
        PageStorage blocked = (PageStorage) Proxy.newProxyInstance(PageStorage.class.getClassLoader(), new Class<?>[] {PageStorage.class},
                (proxy, method, args) -> method.getName().equals("getOriginalImage")
                        ? storage.getPageDir((String) args[0]) : method.invoke(storage, args));
        // The JPEG itself is valid, so the IOException expected below comes from opening the page
        // file, not from decoding.
        Bitmap shot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        SaveTakenPictureUseCase save = new SaveTakenPictureUseCase(new DraftPagesRepository(
                new PageStorageProcessor(blocked, sdk.providePageStorageSettings())));

        save.saveTakenPicture(jpeg.toByteArray(), 0, 1f, Collections.emptyList(),
                new RectF(0, 0, 1, 1), new PageStorageProcessor.Configuration.Size())
                .test().assertNoValues().assertError(IOException.class);
    }
}
