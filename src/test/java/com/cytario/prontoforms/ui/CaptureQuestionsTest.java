/*
 * Exercises the capture questions of a stored form inside a running FormActivity, under
 * Robolectric with native graphics. setUp marks a user as signed in through UserSettings and saves
 * capture.json from the test resources as form definition iter_capture_1. openForm launches
 * FormActivity for that iteration through the shared AppHost, question finds a question's view by
 * its tag, and settleOn lets the host follow screen switches until a given activity is on top. The
 * last two tests call a GeoAnswerProvider and a GraphicOverlay directly, without opening the form.
 */
package com.cytario.prontoforms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.AlphaFeaturesHelper;
import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.datarecords.GeoStampAnswer;
import com.cytario.prontoforms.camera.GraphicOverlay;
import com.cytario.prontoforms.camera.TextGraphic;
import com.cytario.prontoforms.form.BarcodeAnswerProvider;
import com.cytario.prontoforms.form.GeoAnswerProvider;
import com.cytario.prontoforms.ui.form.SketchPadMapActivity;
import com.cytario.prontoforms.ui.preferences.AdvancedPreferenceActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Capture questions opened from their own buttons: location (geo stamp, location question, map
 * picker, map sketch), the text-recognition keyboard and the in-app barcode scanner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureQuestionsTest {

    /**
     * The iteration id that setUp saves the definition under and openForm opens.
     */
    private static final String FORM = "iter_capture_1";
    private final AppHost mHost = new AppHost();
    private FormActivity mForm;

    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().setUsername("ann.admin@example.com");
        UserSettings.getInstance().setToken("token-1");
        UserSettings.getInstance().setAuthenticated(true);
        // The definition type tells the store to keep the stream as a form definition. The file
        // path is relative to the working directory, and try-with-resources closes the stream.
        FormDefinitionMetadata item = new FormDefinitionMetadata(FORM);
        item.setType(FormDefinitionMetadata.FORMDEFINITION_TYPE);
        try (InputStream in = new FileInputStream("src/test/resources/forms/capture.json")) {
            ApplicationStore.getInstance().saveItem(item, in);
        }
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the ones the scanner test sets are cleared before the
        // next test runs.
        System.clearProperty("camera.image");
        System.clearProperty("robolectric.createActivityContexts");
        AppHost.endProcess();
    }

    @Test
    public void locationQuestionAndGeoStampGetTheAppsMessageWithoutALocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both the permission and the location feature are on, so the outcome depends only on the
        // missing fix.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        openForm();
        // Clicking q_place's value starts its location request. The pager then moves to index 1,
        // and both questions are expected to end up answered.
        question("q_place").findViewById(R.id.question_value).performClick();
        ((ViewPager) mForm.findViewById(R.id.pager)).setCurrentItem(1);
        for (String id : new String[] {"q_place", "q_stamp"}) {
            QuestionWrapper question = mForm.getDataRecordWrapper().getQuestion(id);
            // This host has no Google Play services, so no fix comes before the app's own timeout.
            FormActivityTest.waitFor(() -> {
                // Each poll advances the main looper by one simulated second, so the app's timeout
                // passes without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return question.getAnswerProvider().isAnswered();
            });
            GeoStampAnswer answer = (GeoStampAnswer) question.getAnswerProvider().toQuestionAnswer().getAnswers().get(0);
            assertFalse(answer.getSuccess());
            // Either failure message is accepted, since the one the app picks depends on whether
            // location counts as disabled on this host.
            assertTrue(answer.getErrorMessage(), answer.getErrorMessage().equals(mForm.getString(R.string.GPSFailureMessage))
                    || answer.getErrorMessage().equals(mForm.getString(R.string.GPSDisabledByUserFailureMessage)));
        }
    }

    @Test
    public void mapPickerAndMapSketchOpenAndEndWithoutAMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openForm();
        // The geo button opens the map picker; Done closes it, and control returns to the form.
        question("q_place").findViewById(R.id.question_geo_button).performClick();
        Activity map = settleOn(GeoMapActivity.class);
        shadowOf(map).clickMenuItem(R.id.action_done);
        settleOn(FormActivity.class);

        question("q_sketch").findViewById(R.id.question_button).performClick();
        Activity sketch = settleOn(SketchPadMapActivity.class);
        // Backing out of the sketch screen leaves q_sketch with an empty answer.
        sketch.onBackPressed();
        settleOn(FormActivity.class);
        assertTrue(mForm.getDataRecordWrapper().getQuestion("q_sketch").getAnswer().isEmpty());
    }

    @Test
    public void textRecognitionKeyboardOpensItsCameraAfterOnePermissionAnswer() throws Exception {
        // Enables the alpha feature that shows the text-recognition keyboard switch.
        new AlphaFeaturesHelper(RuntimeEnvironment.getApplication()).setAlphaFeatures(new String[] {"Device_OcrKeyboard"});
        addCamera();
        openForm();
        // The text box is focused first; its keyboard switch then asks for permissions.
        question("q_note").findViewById(R.id.question_value).requestFocus();
        question("q_note").findViewById(R.id.text_box_keyboard_switch).performClick();
        idle();
        // Reads the permissions the form requested and grants them in the shadow. The request is
        // then answered once, with request code 9 and two granted results.
        String[] asked = shadowOf(mForm).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        mForm.onRequestPermissionsResult(9, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After that one answer the camera screen opens. Capturing finishes it, and after a
        // simulated second the form shows its own keyboard.
        Activity camera = settleOn(CameraActivity.class);
        camera.findViewById(R.id.capture).performClick();
        FormActivityTest.waitFor(camera::isFinishing);
        settleOn(FormActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, mForm.findViewById(R.id.pronto_keyboard).getVisibility());
    }

    @Test
    public void inAppScannerChosenInSettingsAnswersFromAQrPicture() throws Exception {
        // The scanner asks its activity for the display's rotation, which only activity contexts have.
        System.setProperty("robolectric.createActivityContexts", "true");
        AdvancedPreferenceActivity settings = (AdvancedPreferenceActivity) mHost.launch(AdvancedPreferenceActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        // One click clears the external-scanner option, so the in-app scanner is used.
        CheckBoxPreference external = fragment.findPreference("external_barcode_scanner");
        external.performClick();
        assertFalse(UserSettings.getInstance().useExternalBarcodeScanner());

        // Encodes PF-4711 as a 300 by 300 QR matrix, then paints set modules black and the rest
        // white into an RGB image.
        BitMatrix matrix = new QRCodeWriter().encode("PF-4711", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The PNG goes to a temporary file that is removed when the JVM exits. camera.image names
        // that file, and the final assertion expects PF-4711 to be read from it.
        File png = File.createTempFile("qrcode", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        System.setProperty("camera.image", png.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addCamera();
        // The scanner plays its sound when it has read a code.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        openForm();
        question("q_code").findViewById(R.id.question_button).performClick();
        Activity camera = settleOn(CameraActivity.class);
        // The scanner closes itself half a second after it has read the code.
        FormActivityTest.waitFor(() -> {
            // Advancing the looper 100 ms per poll reaches the scanner's close delay within a few
            // turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return camera.isFinishing();
        });
        settleOn(FormActivity.class);
        BarcodeAnswerProvider answer = (BarcodeAnswerProvider) mForm.getDataRecordWrapper().getQuestion("q_code").getAnswerProvider();
        assertEquals("PF-4711", answer.getBarcodeAnswer().getBarcodeValue());
    }

    private void openForm() throws Exception {
        mForm = (FormActivity) mHost.launch(FormActivity.class,
                FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        // Waits until the form shows the text Sketch, which is taken as the sign that its
        // questions are on screen.
        FormActivityTest.waitFor(() -> AppHost.texts(mForm).contains("Sketch"));
    }

    /** The host device has a back camera, as the camera screens ask it for its focus modes. */
    private static void addCamera() {
        // Registers camera id 0, with sensor orientation 90, on the shadow CameraManager.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(cameras).addCamera("0", back);
    }

    private View question(String id) {
        // Question views carry their question id as their tag; findViewWithTag returns null if no
        // view in the window has it.
        return mForm.getWindow().getDecorView().findViewWithTag(id);
    }

    /** Follows the app until the given screen is on top. */
    private Activity settleOn(Class<? extends Activity> type) throws Exception {
        FormActivityTest.waitFor(() -> {
            try {
                // settle can throw a checked exception. It is rethrown unchecked with the cause
                // kept, so the wait fails with that cause.
                mHost.settle();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return type.isInstance(mHost.top());
        });
        return mHost.top();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedGeoStampWithLocationOnGetsTheGenericMessage() {
        // A provider with no location and GPS reported enabled must give the generic failure
        // message, not the one for GPS disabled by the user.
        GeoAnswerProvider provider = new GeoAnswerProvider(null);
        provider.setLocation(null, RuntimeEnvironment.getApplication());
        provider.setGpsEnabled(true);
        GeoStampAnswer answer = (GeoStampAnswer) provider.toQuestionAnswer().getAnswers().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GPSFailureMessage), answer.getErrorMessage());
    }

    @Test
    public void wordsOfStaggeredLinesComeBackOnceEach() {
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication());
        // Three 20 by 20 boxes start at 0, 6 and 12, so each overlaps the next by 14 pixels on
        // both axes. All of them lie inside the 100 by 100 query rect, and each word must come
        // back exactly once, in top order.
        for (int top : new int[] {0, 6, 12}) {
            overlay.add(new TextGraphic() {
                @Override
                public Rect getBoundingBox() {
                    return new Rect(top, top, top + 20, top + 20);
                }

                @Override
                public String getText() {
                    return "w" + top;
                }
            });
        }
        assertArrayEquals(new String[] {"w0", "w6", "w12"}, overlay.getText(new Rect(0, 0, 100, 100)));
    }
}
