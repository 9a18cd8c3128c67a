package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the phone, with Google Play services present: it starts the portal stand-in, launches the app,
 * follows the activities that it starts, does the user's and the messaging host's steps (README), prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class Phone {

    final Application app = RuntimeEnvironment.getApplication();
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    int toasts;
    int recorded;
    Dialog dialog;

    @Test
    public void run() throws Exception {
        Portal.start();
        for (String step : ("start;" + System.getProperty("steps", "")).split(";")) {
            System.out.println("> " + step);
            String[] s = step.split(":", 2);
            String arg = s.length > 1 ? s[1] : "";
            Activity top = screens.isEmpty() ? null : screens.peek().get();
            switch (s[0]) {
                case "start":
                    open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                    break;
                case "type":
                    String[] field = arg.split("=", 2);
                    ((EditText) top.findViewById(app.getResources().getIdentifier(field[0], "id", app.getPackageName()))).setText(field[1]);
                    break;
                case "tap":
                    tap(top.getWindow().getDecorView(), arg);
                    break;
                case "back":
                    top.onBackPressed();
                    break;
                case "token":
                    messaging().onNewToken(arg);
                    break;
                case "push":
                    RemoteMessage.Builder message = new RemoteMessage.Builder("margaret@gcm.googleapis.com");
                    for (String pair : arg.split(",")) message.addData(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                    messaging().onMessageReceived(message.build());
                    Notification n = notification();
                    System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId() + ")");
                    break;
                case "notification":
                    notification().contentIntent.send();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
            show();
        }
    }

    /** The messaging host's side: the service that the manifest declares for MESSAGING_EVENT. */
    FirebaseMessagingService messaging() throws Exception {
        String name = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
    }

    Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    void open(Intent intent) throws Exception {
        // An intent without a component is only printed as a browser opening, unlike Android,
        // which resolves it to a matching app's activity.
        if (intent.getComponent() == null) {
            System.out.println("browser opens " + intent.getDataString());
            return;
        }
        // Every started intent builds and pushes a new activity, whatever its flags or launch
        // mode, unlike Android, which may reuse or clear existing activities.
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }

    /** Follows the activities that the app starts after its background work, and drops the finished ones. */
    void settle() throws Exception {
        for (Intent next; ; ) {
            idle();
            if ((next = shadowOf(app).getNextStartedActivity()) == null) break;
            open(next);
        }
        screens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
    }

    void show() throws IOException {
        Activity top = screens.isEmpty() ? null : screens.peek().get();
        System.out.println(top == null ? "(no screen of the app: the phone's home)" : "== " + top.getClass().getSimpleName() + lines(top.findViewById(android.R.id.content), "\n  "));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowDialog.getLatestDialog() != dialog && (dialog = ShadowDialog.getLatestDialog()).isShowing()) {
            System.out.println("== dialog" + lines(dialog.getWindow().getDecorView(), "\n  "));
        }
        String all = fetch("https://www.school-portal.example/registres");
        if (all.length() > recorded) System.out.print("portal recorded: " + all.substring(recorded));
        recorded = all.length();
    }

    /** The texts, fields, buttons, icons and list rows that a view shows, each after the separator. */
    String lines(View v, String separator) throws IOException {
        String text = "";
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            return separator + "web view: " + url.replace("\n", "\\n") + separator + "portal: " + fetch(url);
        }
        if (v instanceof EditText) text = app.getResources().getResourceEntryName(v.getId()) + " (" + ((EditText) v).getHint() + "): " + ((EditText) v).getText();
        else if (v instanceof Button) text = "[" + ((Button) v).getText() + "]";
        else if (v instanceof TextView) text = ((TextView) v).getText().toString();
        else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            text = "<" + app.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()) + ">";
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            text += v instanceof RecyclerView ? "\n  row: " + lines(child, " | ").substring(3) : lines(child, separator);
        }
        return text.isEmpty() || v instanceof ViewGroup ? text : separator + text;
    }

    /** Taps the first view that shows the text, or holds it, as a list row does. */
    public static boolean tap(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.hasOnClickListeners()) return at.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Waits until the app's background work (AsyncTask) is seen done twice, running what it posts to the main thread. */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 2; quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the phone's web view gets for a URL: it drops tabs and newlines from it, as browsers do. */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url.replaceAll("[\t\n\r]", "")).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
