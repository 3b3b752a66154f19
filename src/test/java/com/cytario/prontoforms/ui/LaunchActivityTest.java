/*
 * Starts the launcher through AppHost, once without and once with a stored sign-in, and checks
 * which screen it settles on. No server is set, so AppHost points the app at a local address
 * rather than at its default server. Singletons are reset after each test.
 */
package com.cytario.prontoforms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app start: the launcher routes to sign-in when signed out and to the home tabs when signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void endProcess() {
        AppHost.endProcess();
    }

    @Test
    public void signedOutStartShowsSignIn() throws Exception {
        // Confirms the test runs with the app's own Application class rather than a plain one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ProntoFormsApplication);

        // AppHost follows the launcher's redirect, so the returned screen is where the start ends.
        Activity screen = new AppHost().launch(LaunchActivity.class);

        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customerEmailTextInput).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customerPasswordTextInput).getVisibility());
        // The login label is looked up from resources, so the check holds in whatever locale the
        // test uses.
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.login)));
    }

    @Test
    public void signedInStartShowsHomeTabs() throws Exception {
        UserSettings settings = UserSettings.getInstance();
        settings.setUsername("ann.admin@example.com");
        settings.setToken("token-1");
        // Username, token and the authenticated flag together make up the signed-in state here.
        settings.setAuthenticated(true);

        Activity screen = new AppHost().launch(LaunchActivity.class);

        assertEquals(MainActivity.class, screen.getClass());
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_forms));
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_drafts));
        // The Drafts tab label must show among the visible texts, not just exist in the menu.
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.drafts)));
    }
}
