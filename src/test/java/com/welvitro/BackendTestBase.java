package com.welvitro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.AccountApi;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement once per test JVM, on the port the proxy setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    private static int phones = 0;
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        app = RuntimeEnvironment.getApplication();
    }

    /** Idles the paused main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The view the list's adapter makes for the position. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String cell(AdapterView<?> list, int position, int id) {
        return text(row(list, position), id);
    }

    /** From now on: true once the list's adapter is empty and has told the list of a change. */
    protected static BooleanSupplier emptied(AdapterView<?> list) {
        AtomicBoolean told = new AtomicBoolean();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told.set(true);
            }
        });
        return () -> told.get() && list.getAdapter().getCount() == 0;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The activity the screen started last, checked to be of the expected class. */
    protected static Intent started(Activity screen, Class<?> expected) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Takes the step with the network down: the proxy setting points at a closed port meanwhile. */
    protected static void offline(Step step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Calls a path of the backend replacement directly (name, value, name, value, ...). */
    protected static JSONObject call(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/" + path + query);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A phone number no other test has used in this JVM. */
    protected static synchronized String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /** A user the server holds, logged in on the app the way LoginActivity stores it. */
    protected JSONObject loggedInUser() throws Exception {
        String phone = newPhone();
        JSONObject user = AccountApi.addUser(server.store, phone, "secret1").put("username", "user" + phone.substring(7));
        SharePreferencesUtil.putValue(app, "phoneNum", phone);
        SharePreferencesUtil.putValue(app, "userId", user.getString("id"));
        SharePreferencesUtil.putValue(app, "username", user.getString("username"));
        SharePreferencesUtil.putValue(app, "headImage", "");
        SharePreferencesUtil.putValue(app, "loginState", true);
        SharePreferencesUtil.putValue(app, "isFirstOrder", true);
        return user;
    }
}
