/*
 * Creates every service listed in the manifest first and registers each one's binder with the
 * shadow application, so an activity's bindService connects at once. It then follows the chain of
 * started activities for at most 8 steps. Each activity is set up, services it started get a start
 * command, the looper is idled, and its screen is printed. The next in-app intent is then taken.
 * Finally the last activity's decor view is drawn into a PNG.
 */
package com.valvirio.ffportal_w.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on its host, Robolectric. Not a *Test: `mvn test` skips it.
 * mvn -B -q test -Dtest=LaunchApp [-Dactivity=fully.qualified.ActivityName]
 * Starts the launcher activity (or the one named, as `am start` would), binds and starts the
 * app's services as the system would, follows each activity started, prints what each screen
 * shows and writes target/screen.png of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            // Each service is created once and kept by class name, so later start commands reach
            // the same instance whose binder was registered.
            ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create();
            ComponentName name = new ComponentName(app, info.name);
            // onBind gets an empty intent, and the binder it returns is what any bindService for
            // this component receives.
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent()));
            services.put(info.name, service);
        }
        // -Dactivity picks the first activity. An empty value means the launcher intent, as a home
        // screen tap would give.
        String named = System.getProperty("activity", "");
        Intent intent = named.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(app, named);
        Activity last = null;
        // The cap of 8 ends a chain of activities that keep starting each other. intent turns null
        // once nothing more is started.
        for (int step = 0; intent != null && step < 8; step++) {
            System.out.println("== start " + intent.getComponent().getClassName() + " " + intent.getExtras());
            last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Drains every service start queued by this activity's setup before the looper is
            // idled.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getExtras() == null) {
                    continue; // Robolectric lists a bind here too: only a start carries the caller's extras
                }
                System.out.println("== service " + started.getComponent().getClassName());
                // The start command runs on the instance built above, with flags 0 and start id 1.
                services.get(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
            }
            // Idling runs posted work so the screen is printed as it settles.
            shadowOf(Looper.getMainLooper()).idle();
            show(last);
            intent = shadowOf(app).getNextStartedActivity();
            // An intent with no component names nothing in this app, so it is printed and not
            // followed.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("== outside the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        View root = last.getWindow().getDecorView();
        // The bitmap uses the decor view's laid-out size. NATIVE graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: target/screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is printed, and only while it is still showing. Its positive and
        // negative buttons are listed when visible.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    System.out.println("    [" + dialog.getButton(which).getText() + "]");
                }
            }
        }
    }

    private static void dump(View view, String indent) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews, which include buttons, print their text after the class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
