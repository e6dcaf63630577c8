package co.brivatro.simeio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.brivatro.simeio.host.AppHost;

/**
 * The start command: runs the app on Robolectric from its launcher, as a device would, and
 * shows what its screens show (the texts, and a picture in target/screens/). Its arguments are
 * what the user then does, one step each, in order:
 * <pre>
 *   type=ID=TEXT    types TEXT into the view with id ID (its name in R.id)
 *   click=ID        taps the view ID; in a dialog, taps the dialog's view ID
 *   sign=ID         draws a stroke on the drawing surface inside the view ID
 *   item=ID=N       taps the Nth row of the list or spinner ID
 *   ok, cancel      taps the open dialog's positive or negative button
 *   choose=N        taps the Nth choice of the open dialog's list
 *   back            presses Back
 *   follow          waits for the screen the app starts next and goes to it (or, when this one
 *                   has closed, to the one beneath)
 *   wait=MS         lets MS milliseconds pass
 *   alarm           the next alarm the app has set goes off
 *   screen=on|off   the device's screen goes on or off
 *   finger=TEXT     lays a finger on the sensor (its template's text, as the setting morpho.finger)
 *   card=REGNO      holds the stand-in CSCS card with that registration number to the NFC reader
 *   server=SQL      runs SQL on the stand-in server's database (a SELECT prints its rows)
 *   down            the stand-in server goes down
 * </pre>
 * After each step it shows the screen, and the open dialog if there is one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test runs in Robolectric's own class loader, so the steps go by a property.
        System.setProperty("start.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost.prepareDevice();
        Activity screen = AppHost.launch();
        show(screen, "0-splash");
        screen = AppHost.follow(screen, 60000);
        show(screen, "1-start");
        String[] steps = System.getProperty("start.steps", "").isEmpty() ? new String[0] : System.getProperty("start.steps").split("\n");
        for (int i = 0; i < steps.length; i++) {
            String[] step = steps[i].split("=", 3);
            System.out.println(">>> " + steps[i]);
            Dialog dialog = openDialog(screen);
            boolean inDialog = dialog != null;
            switch (step[0]) {
                case "type":
                    ((TextView) find(screen, dialog, inDialog, step[1])).setText(step[2]);
                    break;
                case "sign":
                    AppHost.stroke(find(screen, dialog, inDialog, step[1]));
                    break;
                case "click":
                    find(screen, dialog, inDialog, step[1]).performClick();
                    break;
                case "item":
                    AdapterView<?> list = (AdapterView<?>) find(screen, dialog, inDialog, step[1]);
                    int row = Integer.parseInt(step[2]);
                    AppHost.layOut(screen.getWindow().getDecorView());
                    View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
                    if (list instanceof Spinner) {
                        list.setSelection(row);
                    } else if (rowView != null && rowView.hasOnClickListeners()) {
                        rowView.performClick();
                    } else {
                        list.performItemClick(rowView, row, list.getItemIdAtPosition(row));
                    }
                    break;
                case "ok":
                case "cancel":
                    ((AlertDialog) dialog).getButton(step[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "choose":
                    ListView choices = ((AlertDialog) dialog).getListView();
                    int choice = Integer.parseInt(step[1]);
                    choices.performItemClick(choices.getChildAt(choice), choice, choices.getItemIdAtPosition(choice));
                    break;
                case "back":
                    screen.onBackPressed();
                    break;
                case "follow":
                    Activity next = AppHost.follow(screen, 60000);
                    if (next == null && screen.isFinishing() && AppHost.screenBeneath() != null) {
                        screen = AppHost.screenBeneath();
                    } else if (next == null) {
                        System.out.println("    (no new screen)");
                    } else {
                        screen = next;
                    }
                    break;
                case "alarm":
                    System.out.println(AppHost.fireAlarm() ? "    (alarm went off)" : "    (no alarm set)");
                    break;
                case "card":
                    System.out.println(AppHost.presentCard(step[1]) ? "    (card read)" : "    (nothing read the card)");
                    break;
                case "finger":
                    System.setProperty("morpho.finger", step[1]);
                    break;
                case "screen":
                    PowerManager power = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
                    shadowOf(power).setIsInteractive(step[1].equals("on"));
                    break;
                case "server":
                    String sql = steps[i].substring("server=".length());
                    if (sql.trim().toUpperCase().startsWith("SELECT")) {
                        try (Cursor rows = AppHost.server.data.db.rawQuery(sql, null)) {
                            while (rows.moveToNext()) {
                                StringBuilder line = new StringBuilder("    |");
                                for (int c = 0; c < rows.getColumnCount(); c++) {
                                    line.append(' ').append(rows.getString(c)).append(" |");
                                }
                                System.out.println(line);
                            }
                        }
                    } else {
                        AppHost.server.data.db.execSQL(sql);
                    }
                    break;
                case "down":
                    AppHost.server.stop();
                    break;
                case "wait":
                    AppHost.waitFor(() -> false, Long.parseLong(step[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + steps[i]);
            }
            show(screen, (i + 2) + "-" + step[0]);
        }
    }

    /** The dialog open on the screen, or null. */
    private static Dialog openDialog(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == screen ? dialog : null;
    }

    private static View find(Activity screen, Dialog dialog, boolean inDialog, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View view = inDialog ? dialog.findViewById(id) : null;
        view = view != null ? view : screen.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screen.getClass().getSimpleName());
        }
        return view;
    }

    private static void show(Activity screen, String name) throws Exception {
        AppHost.waitFor(() -> false, 1000);
        System.out.println("=== " + AppHost.describe(screen));
        Dialog dialog = openDialog(screen);
        if (dialog != null) {
            System.out.print("=== dialog\n" + AppHost.describe(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        System.out.println("    picture: " + AppHost.screenshot(screen, name).getAbsolutePath());
    }
}
