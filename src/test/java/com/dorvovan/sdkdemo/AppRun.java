/*
 * Drives the whole app from one Robolectric test. run launches the launcher activity, applies each
 * tap through perform and calls print after each one. The screens deque acts as the activity back
 * stack: start pauses and stops the top activity before pushing the new one, and perform pops
 * finished activities and resumes the one beneath. print walks the top window's views with texts
 * and adds a new toast, the open dialog and log lines not yet shown.
 */
package com.dorvovan.sdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app under Robolectric as the manifest declares it (the Application, then the
 * launcher activity) and performs the taps of -Dtaps in order, printing each screen after a tap.
 * Taps: NAME clicks the view with that id, NAME=TEXT types into it, item:N picks item N of the open
 * dialog's list, back closes the screen, wait:MS lets device threads run, usb:attach and usb:detach
 * plug the USB serial device that TestUsbSerialActivity looks for in and out. -Dpng=FILE saves the
 * last screen; -Dterminal.model=M sets the terminal model (system property ro.xgd.type).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /** Log tags of the Android host itself, left out of the printout. */
    private static final java.util.Set<String> HOST_TAGS = java.util.Set.of("SystemFonts", "OverlayConfig",
            "LifecycleMonitor", "WindowOnBackDispatcher");
    /**
     * The top of this deque is the current screen; every tap and every printout uses it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Index of the first ShadowLog entry not yet printed, so each step prints only its new log
     * lines.
     */
    private int logsShown;
    /**
     * The last toast text printed, compared by reference so that a toast already shown is not
     * repeated on later steps.
     */
    private CharSequence toastShown;

    @Test
    public void run() throws Exception {
        // Turns off live log echoing; print collects the captured logs itself, in order with the
        // screen output.
        ShadowLog.stream = null;
        String model = System.getProperty("terminal.model");
        if (model != null) {
            // Set before launching so that activities and the Application read the chosen model
            // from the start.
            ShadowSystemProperties.override("ro.xgd.type", model);
        }
        // Robolectric fills the package manager from the manifest, so this gives the activity
        // declared as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        print("start");
        String taps = System.getProperty("taps", "").trim();
        // An empty or missing taps property runs no taps; otherwise taps are split on any
        // whitespace.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            perform(tap);
            print(tap);
        }
        String png = System.getProperty("png");
        if (png != null) {
            // Draws the top screen's decor view into a bitmap of the same size. The NATIVE
            // graphics mode set on the class is what lets drawing produce pixels.
            View root = screens.peek().get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded and must extend Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            // Pauses and stops the covered screen, as Android does when a new activity comes on
            // top.
            screens.peek().pause().stop();
        }
        // setup() takes the new activity through create, start and resume, so it is visible before
        // the next tap.
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void perform(String tap) throws Exception {
        Activity screen = screens.peek().get();
        if (tap.equals("back")) {
            // Only marks the activity as finishing; the loop at the end of perform pops it and
            // resumes the one below.
            screen.finish();
        } else if (tap.startsWith("wait:")) {
            // Idles the main looper every 10 ms until the time is up, so callbacks posted by
            // background threads get to run. For example, "wait:500" does this for half a second.
            long end = System.currentTimeMillis() + Long.parseLong(tap.substring(5));
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } else if (tap.equals("usb:attach") || tap.equals("usb:detach")) {
            UsbManager usbManager = (UsbManager) screen.getSystemService(Context.USB_SERVICE);
            boolean attach = tap.equals("usb:attach");
            if (attach) {
                // The shadow's device list is updated first, so code handling the broadcast sees
                // the device as present or gone.
                shadowOf(usbManager).addOrUpdateUsbDevice(TestUsbSerialActivityTest.device, true);
            } else {
                shadowOf(usbManager).removeUsbDevice(TestUsbSerialActivityTest.device);
            }
            screen.sendBroadcast(new Intent(attach ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                    .putExtra(UsbManager.EXTRA_DEVICE, TestUsbSerialActivityTest.device));
        } else if (tap.startsWith("item:")) {
            // Item taps go to the newest dialog, which must be an AlertDialog with a list.
            ListView list = listOf(ShadowDialog.getLatestDialog());
            int position = Integer.parseInt(tap.substring(5));
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
        } else {
            // Splitting at the first '=' only lets the typed text contain '=' itself.
            String[] parts = tap.split("=", 2);
            // getIdentifier returns 0 for an unknown name, which is treated the same as a view
            // missing from this screen.
            int id = screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
            View view = id == 0 ? null : screen.findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + parts[0] + " on " + screen.getClass().getSimpleName());
            }
            if (parts.length == 2) {
                ((EditText) view).setText(parts[1]);
            } else {
                view.performClick();
            }
        }
        // Runs the work that the tap posted before checking whether it started another activity.
        ShadowLooper.idleMainLooper();
        // Only one started activity per tap is followed.
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            start(started);
        }
        // A screen that closed, by back or by itself, gives way to the one below it.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            // restart then resume returns the screen below to the foreground.
            screens.peek().restart().resume();
        }
    }

    /**
     * Covers both the androidx and the framework AlertDialog; any other dialog gives null.
     */
    private static ListView listOf(Dialog dialog) {
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            return ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        }
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView() : null;
    }

    private void print(String tap) {
        // Header line naming the tap and the activity now on top.
        StringBuilder sb = new StringBuilder("== ").append(tap).append(" -> ").append(screens.peek().get().getClass().getSimpleName()).append('\n');
        texts(screens.peek().get().getWindow().getDecorView(), sb);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != toastShown) {
            sb.append("toast: ").append(toast).append('\n');
            toastShown = toast;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog:\n");
            // Looks up the framework message view so that dialog message text is printed.
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().length() > 0) {
                sb.append("  ").append(message.getText()).append('\n');
            }
            ListView list = listOf(dialog);
            ListAdapter items = list == null ? null : list.getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                sb.append("  item:").append(i).append(' ').append(items.getItem(i)).append('\n');
            }
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Resumes from logsShown, so earlier lines are never printed twice.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (HOST_TAGS.contains(item.tag)) {
                continue;
            }
            sb.append("log ").append(item.tag).append(": ").append(item.msg).append('\n');
            if (item.throwable != null) {
                sb.append("    ").append(item.throwable).append('\n');
            }
        }
        System.out.print(sb);
    }

    /**
     * Visits the view tree depth-first and skips any view that is not VISIBLE together with all
     * its children.
     */
    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String name = null;
            if (view.getId() != View.NO_ID) {
                try {
                    // Ids with no resource entry throw here, and the view is then printed without
                    // a name.
                    name = view.getResources().getResourceEntryName(view.getId());
                } catch (android.content.res.Resources.NotFoundException e) {
                    // a generated id
                }
            }
            CharSequence text = ((TextView) view).getText();
            if (view instanceof EditText) {
                // Input fields print as name=text, matching the NAME=TEXT tap form; a field
                // without an id prints its name as "null".
                sb.append("  ").append(name).append("=").append(text).append('\n');
            } else if (view.isClickable() && name != null) {
                // Clickable views with an id print as [name], the name a click tap uses; other
                // non-empty texts print plainly.
                sb.append("  [").append(name).append("] ").append(text).append('\n');
            } else if (text.length() > 0) {
                sb.append("  ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
