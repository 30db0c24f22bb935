/*
 * The start: boots the app under Robolectric on the Host stand-in and prints each screen it
 * reaches. Run by Maven as: mvn test -Dtest=StartApp -Dstart.url=<server> [-Dstart.serial=<serial>]
 * [-Dstart.actions="<action>;..."], where an action is tap:<view id>, long:<view id>,
 * type:<view id>=<text>, ok, cancel, back, camera or wait:<seconds>.
 */
package standin;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String serial = System.getProperty("start.serial", "");
        Host host = new Host(System.getProperty("start.url"), serial.isEmpty() ? null : serial, true);
        host.launch();
        System.out.println(host.screen());
        for (String action : System.getProperty("start.actions", "").split(";")) {
            if (action.isBlank()) continue;
            String[] parts = action.trim().split(":", 2);
            switch (parts[0]) {
                case "tap": host.tap(parts[1]); break;
                case "long": host.longPress(parts[1]); break;
                case "type": host.type(parts[1].split("=", 2)[0], parts[1].split("=", 2)[1]); break;
                case "ok": host.answer(AlertDialog.BUTTON_POSITIVE); break;
                case "cancel": host.answer(AlertDialog.BUTTON_NEGATIVE); break;
                case "back": host.back(); break;
                case "camera": host.camera(); break;
                case "wait": host.settle(Long.parseLong(parts[1]) * 1000); break;
                default: throw new IllegalArgumentException("Unknown action " + action);
            }
            System.out.println("> " + action + "\n" + host.screen());
        }
    }
}
