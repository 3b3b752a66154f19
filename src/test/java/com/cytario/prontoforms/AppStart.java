package com.cytario.prontoforms;

import android.app.Activity;

import com.cytario.prontoforms.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, Robolectric: the real Application, then the launcher activity and
 * whatever it routes to. Prints what the screen shows and writes target/screen.png.
 * Run: mvn test -Dtest=AppStart -Dserver=http://127.0.0.1:8765
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dserver, or with it set empty, useServer is not called and the host keeps its
        // own server setting.
        String server = System.getProperty("server");
        if (server != null && !server.isEmpty()) {
            AppHost.useServer(server);
        }
        Activity screen = new AppHost().launch(LaunchActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory, which under mvn test is the module root,
        // so the picture lands in its target folder.
        File png = new File("target/screen.png");
        AppHost.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
