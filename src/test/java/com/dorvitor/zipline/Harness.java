package com.dorvitor.zipline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.LoginActivity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.ZiplineServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test needs: the replacement server on 127.0.0.1 with the app's settings pointed at
 * it, AsyncTasks run in place so that a reply arrives on the next idle of the main looper, and
 * a way to follow the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected static final ZiplineServer server = ZiplineServer.start(0);

    static {
        System.setProperty("zipline.server", "http://127.0.0.1:" + server.port());
        System.setProperty("geonames.server", "http://127.0.0.1:" + server.port());
    }

    private static final AtomicInteger accounts = new AtomicInteger();

    @Before
    public void runAsyncTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Runs what is posted to the main looper, replies of the backend included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server as another client would: a form POST, or a GET when no pairs are given. */
    protected static JSONObject call(String path, String... pairs) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/ziplineservicelayer/v2/" + path).openConnection();
        if (pairs.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A new verified account, whose email is returned; its password is "secret1". */
    protected static String newAccount(String name) throws Exception {
        String email = "user" + accounts.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
        call("registerUser", "email", email, "password", "secret1", "name", name);
        call("verifyUser?email=" + email);
        return email;
    }

    /** Logs a new account in through LoginActivity and returns the HomeActivity it opens. */
    protected static HomeActivity signIn(String name) throws Exception {
        return logIn(newAccount(name));
    }

    /** Logs an account in through LoginActivity and returns the HomeActivity it opens. */
    protected static HomeActivity logIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_email)).setText(email);
        ((EditText) login.findViewById(R.id.editText_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        return follow(login, HomeActivity.class);
    }

    /** Builds and shows the activity that {@code from} started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
