package com.cytario.prontoforms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cytario.forms.AccountDetails;
import com.cytario.forms.manage.AccountDetailsDAO;
import com.cytario.forms.manage.Client;
import com.cytario.prontoforms.data.BrandingOpenHelper;
import com.cytario.prontoforms.data.DataRecordOpenHelper;
import com.cytario.prontoforms.data.DataSourceOpenHelperPool;
import com.cytario.prontoforms.data.ItemDatabaseHelper;
import com.cytario.prontoforms.data.KeyValueOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app under Robolectric: runs the services it starts, starts the
 * activities it asks for and hands results back to the activity that asked, until the screen
 * settles.
 */
public final class AppHost {

    /**
     * Activities in start order; the last one is the top.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

    /** Points the app at a forms server (and its S3 endpoint) before anything syncs. */
    public static void useServer(String server) {
        // Android's runtime sets the HTTP user agent, which the app sends with every server call.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE
                + "; " + android.os.Build.MODEL + " Build/" + android.os.Build.ID + ")");
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so launch's contains("server") check already sees the
        // value.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server", server).putString("s3_endpoint", server).commit();
    }

    public Activity launch(Class<? extends Activity> launcher) throws Exception {
        return launch(launcher, null);
    }

    /** Starts the activity with the given intent (null: a plain start). */
    public Activity launch(Class<? extends Activity> launcher, Intent intent) throws Exception {
        // Without a server given, the app's first sync goes to this machine, not to its default.
        if (!androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("server")) {
            useServer("http://127.0.0.1:9");
        }
        // setup() takes the activity through create, start and resume; settle then follows what it
        // started.
        mStack.add(Robolectric.buildActivity(launcher, intent).setup());
        settle();
        return top();
    }

    /**
     * Drops the app's process-wide singletons (stores, server client, account details), which
     * otherwise keep the first test's Application and files: call it after each test, as a new
     * process would start.
     */
    public static void endProcess() {
        // The field names must match the static fields of these classes. A renamed field makes
        // these calls fail at run time.
        ReflectionHelpers.setStaticField(Client.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(DataRecordOpenHelper.class, "_instance", null);
        ReflectionHelpers.setStaticField(ItemDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BrandingOpenHelper.class, "_instance", null);
        ReflectionHelpers.setStaticField(KeyValueOpenHelper.class, "_instance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(DataSourceOpenHelperPool.INSTANCE, "instances")).clear();
        // The shared account details are reset to an empty object, not to null.
        AccountDetailsDAO.SharedLiveData.getAccountDetails().setValue(new AccountDetails());
    }

    public Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** Follows started services and activities, and finished activities' results. */
    public void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At most 50 steps, so a screen that keeps starting things cannot hang the test. Each step
        // handles one service, one activity or one result, then starts over.
        for (int step = 0; step < 50; step++) {
            idle();
            Intent service = shadowOf(app).getNextStartedService();
            // Services come first, since running one may start activities or further services.
            if (service != null) {
                runService(service);
                continue;
            }
            Activity top = top();
            Intent next = shadowOf(top).peekNextStartedActivity();
            // Only intents naming a component are followed; implicit ones stay in the queue.
            if (next != null && next.getComponent() != null) {
                shadowOf(top).getNextStartedActivity();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                mStack.add(Robolectric.buildActivity(type, next).setup());
                continue;
            }
            // A finishing activity above another is popped, and its result goes to the caller only
            // if the caller asked for one.
            if (top.isFinishing() && mStack.size() > 1) {
                ShadowActivity shadow = shadowOf(top);
                mStack.remove(mStack.size() - 1);
                Activity caller = top();
                ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
                if (asked != null) {
                    shadowOf(caller).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                continue;
            }
            // Both remaining branches return; a lone finishing activity stays on the stack, so
            // top() still works.
            if (top.isFinishing() && mStack.size() == 1) {
                return;
            }
            return;
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // AppStartService completes asynchronously. Its completion is polled for up to 20 s, and a
        // timeout passes without error.
        if (type == AppStartService.class) {
            long end = System.currentTimeMillis() + 20000;
            while (!AppStartService.isCompleted() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the visible screen shows: labels, fields (with their hints) and buttons. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty field reports its hint in brackets instead, e.g. "[Email]".
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                out.add(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out has size 0, and createBitmap rejects 0, so each side is
        // at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
