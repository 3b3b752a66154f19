package com.cytario.prontoforms.ui.interapp;

import static com.cytario.prontoforms.ui.DraftsListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cytario.forms.manage.AccountDetailsDAO;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.accountdetails.AccountDetailsModel;
import com.cytario.prontoforms.ui.DraftsListFragment;
import com.cytario.prontoforms.ui.FormActivity;
import com.cytario.prontoforms.ui.FormActivityTest;
import com.cytario.prontoforms.ui.LaunchActivity;
import com.cytario.prontoforms.ui.MainActivity;
import com.cytario.prontoforms.utils.JsonUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests from other apps (x-callback-url VIEW intents): a valid one reaches the dispatcher and
 * is carried out; a callback outside the team's allow list or invalid parameters are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class InterAppRequestDispatcherTest {

    /**
     * The running application, whose getOngoingRequest shows the inter-app request still being
     * handled.
     */
    private ProntoFormsApplication mApp;

    @After
    public void endProcess() {
        AppHost.endProcess();
    }

    @Before
    public void signInAllowingCaller() throws Exception {
        mApp = (ProntoFormsApplication) RuntimeEnvironment.getApplication();
        UserSettings.getInstance().setUsername("ann.admin@example.com");
        UserSettings.getInstance().setToken("token-1");
        UserSettings.getInstance().setAuthenticated(true);
        new AccountDetailsDAO().update(JsonUtils.fromJson("{\"team\":{\"id\":\"t1\",\"appToApp\":"
                + "{\"callbackAllowAll\":false,\"callbackAllowList\":[\"caller://\"]}},\"user\":{\"id\":\"u1\"}}",
                AccountDetailsModel.class));
        // Tests run only after waitFor sees a non-null allow list, so the stored details are
        // visible through ApplicationStore before any request is made.
        waitFor(() -> ApplicationStore.getInstance().getAccountDetails().getAppToAppCallbackAllowList() != null);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void listRequestOpensTheAskedList() throws Exception {
        String uri = "prontoforms://x-callback-url/list?type=drafts";

        Activity screen = new AppHost().launch(LaunchActivity.class, view(uri));

        // The request goes in through LaunchActivity but ends on MainActivity. The drafts tab and
        // DraftsListFragment show that type=drafts was followed.
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals(uri, String.valueOf(mApp.getOngoingRequest().getUri()));
        assertEquals(R.id.navigation_drafts, ((BottomNavigationView) screen.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(((MainActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DraftsListFragment);
    }

    @Test
    public void openedFormGetsItsSuccessCallbackAfterSend() throws Exception {
        // saveForm stores the inspection form that the open request names by formID.
        FormActivityTest.saveForm("", "");
        AppHost host = new AppHost();
        host.launch(LaunchActivity.class, view("prontoforms://x-callback-url/open?formID=form_inspection&x-success=caller://done"));
        FormActivity form = (FormActivity) host.top();
        // The form must show its fields before the required inspector name and the date are filled
        // in. Each step and the send are confirmed, and waitFor on isFinishing then waits for the
        // form to close.
        waitFor(() -> AppHost.texts(form).contains("Inspector name *"));
        FormActivityTest.type(form, "q_inspector", "Ann Admin");
        form.getWindow().getDecorView().findViewWithTag("q_date").findViewById(R.id.question_button).performClick();
        FormActivityTest.confirm();
        shadowOf(form).clickMenuItem(R.id.action_send);
        FormActivityTest.confirm();
        waitFor(form::isFinishing);

        Intent callback = shadowOf(form).getNextStartedActivity();
        assertEquals("caller://done", callback.getData().buildUpon().clearQuery().build().toString());
        // Once the success callback has been started, no request stays ongoing.
        assertNull(mApp.getOngoingRequest());
    }

    @Test
    public void findFormOpensTheChosenForm() throws Exception {
        FormActivityTest.saveForm("", "");
        AppHost host = new AppHost();
        host.launch(LaunchActivity.class, view("prontoforms://x-callback-url/open?formName=Site"));
        // The find-form list loads in the background, then opens the one form it finds.
        for (int i = 0; i < 200 && !(host.top() instanceof FormActivity); i++) {
            Thread.sleep(50);
            host.settle();
        }

        assertEquals(FormActivity.class, host.top().getClass());
        waitFor(() -> AppHost.texts(host.top()).contains("Inspector name *"));
    }

    @Test
    public void callbackOutsideAllowListIsRefused() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                view("prontoforms://x-callback-url/open?formID=form_inspection&x-success=other://done")).setup().get();

        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertNull(mApp.getOngoingRequest());
    }

    @Test
    public void invalidParamsAreReportedToTheErrorCallback() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                view("prontoforms://x-callback-url/open?x-error=caller://failed")).setup().get();

        Intent reply = shadowOf(launch).getNextStartedActivity();
        assertEquals("caller", reply.getData().getScheme());
        assertEquals("3001", reply.getData().getQueryParameter("errorCode"));
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertNull(mApp.getOngoingRequest());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void requestRejectedWhileTheSavePromptIsOpenKeepsTheWaitingOne() {
        InterAppRequestDispatcher dispatcher = new InterAppRequestDispatcher();
        InterAppRequest first = request("prontoforms://x-callback-url/open?formID=a");
        // The first request arrives before any activity is registered. register then supplies the
        // application as context and a reorderToFront that does nothing.
        dispatcher.onNewRequest(first);
        dispatcher.register(new InterAppRequestDispatcher.ActivityRegistry() {
            @Override
            public android.content.Context getContext() {
                return mApp;
            }

            @Override
            public void reorderToFront() {
            }
        });
        // The form of the first request is open, so the second one asks to save or discard it.
        InterAppRequest second = request("prontoforms://x-callback-url/open?formID=b");
        dispatcher.onNewRequest(second);
        // A third request arrives while that prompt is open. After onFormSaved the second request,
        // not the third, must be the ongoing one.
        dispatcher.onNewRequest(request("prontoforms://x-callback-url/open?formID=c"));

        dispatcher.onFormSaved();

        assertEquals(second, dispatcher.getOngoingRequest());
    }

    /**
     * The request is built on the application context, with callbacks that start nothing and open
     * no dialog. Each returns Kotlin's Unit, so the dispatcher runs without any UI.
     */
    private InterAppRequest request(String uri) {
        InterAppRequest request = new InterAppRequest(Uri.parse(uri));
        request.setApplicationContext(mApp);
        request.setOnStartActivity((code, intent) -> kotlin.Unit.INSTANCE);
        request.setOnOpenDialog(data -> kotlin.Unit.INSTANCE);
        return request;
    }
}
