/*
 * Stand-in for the Android device that hosts the app, run under Robolectric: it sets the server's
 * URL in the "Url" preference, grants the permissions, sets the hardware serial, starts
 * SplashActivity, runs the main looper (and its clock) along real time while replies arrive,
 * starts the activities and services the app starts, plays a user's taps and the camera, and
 * tells what the screen shows.
 */
package standin;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinor.tawgeehadmin.activities.SplashActivity;
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance;
import com.elvinor.tawgeehadmin.utils.Utils;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outsideIntents = new ArrayList<>();
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int toastsSeen;

    /** serial: the hardware serial, or null; granted: whether the user allows the permissions. */
    public Host(String url, String serial, boolean granted) {
        Utils.cacheString(app, "Url", url);
        RetrofitClientInstance.BASE_URL = url + "/";
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        if (serial != null) ShadowBuild.setSerial(serial);
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    public Activity launch() {
        stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        return settle(1500);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Activity settle(long ms) {
        until(() -> false, ms);
        return current();
    }

    /**
     * Runs the main looper along real time, starting what the app starts, until done holds or ms
     * have passed; tells whether done holds.
     */
    @SuppressWarnings("unchecked")
    public boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    services.add(Robolectric.buildService(type, service).create().startCommand(0, services.size() + 1));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) start(next);
            while (!stack.isEmpty() && current().isFinishing()) {
                // Only the top activity is checked for finishing in this host, so an activity that
                // finishes while another covers it is never destroyed, unlike Android, which
                // destroys it.
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume().visible();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** Ends the services the app started, as the device does when the app goes away. */
    public void close() {
        for (ServiceController<? extends Service> service : services) service.destroy();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            outsideIntents.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // Intent flags such as clear-top or single-top are ignored here, so every started
            // activity is pushed anew, unlike Android, which honors them.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            // The previous activity pauses only after the new one is fully set up, unlike Android,
            // which pauses it before the new one is created.
            if (previous != null && !previous.get().isFinishing()) previous.pause().stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (current() == null) throw new IllegalStateException("The app shows no screen");
        View view = dialog() != null ? dialog().findViewById(id) : null;
        if (view == null) view = current().findViewById(id);
        if (view == null) throw new IllegalArgumentException("No view " + idName + " on the screen");
        return view;
    }

    /** A finger's tap in the middle of the view, through the window as a user's tap goes. */
    public void tap(String idName) {
        View view = view(idName);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1000);
    }

    public void longPress(String idName) {
        view(idName).performLongClick();
        settle(300);
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    /** which: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE of the open dialog. */
    public void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle(1000);
    }

    /** The action bar's back arrow. */
    public void back() {
        ActionBar bar = current().getActionBar();
        if (bar == null || (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0)
            throw new IllegalStateException("No back arrow on this screen");
        shadowOf(current()).clickMenuItem(android.R.id.home);
        settle(500);
    }

    /** The camera's reply to the app's photo request: a small picture. */
    public void camera() {
        Intent request = shadowOf(current()).peekNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) throw new IllegalStateException("No photo asked for");
        shadowOf(current()).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 60));
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        settle(300);
    }

    /** The visible texts of a view tree, an EditText's error after it. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) texts.add(text.getText().toString());
            if (text.getError() != null) texts.add("[error: " + text.getError() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public String screen() {
        StringBuilder out = new StringBuilder("screen: " + (current() == null ? "none" : current().getClass().getSimpleName()));
        if (current() != null) out.append("\n  texts: ").append(String.join(" | ", texts(current().getWindow().getDecorView())));
        if (dialog() != null) out.append("\n  dialog: ").append(String.join(" | ", texts(dialog().getWindow().getDecorView())));
        if (toastsSeen < ShadowToast.shownToastCount()) out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        for (Intent intent : outsideIntents) out.append("\n  opened: ").append(intent.getData() != null ? intent.getData() : intent.getAction());
        outsideIntents.clear();
        return out.toString();
    }
}
