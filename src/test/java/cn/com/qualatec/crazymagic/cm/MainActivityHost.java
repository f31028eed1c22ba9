/*
 * Starts the local BackendServer, launches MainActivity through TestDevice, and clicks every child
 * of the pay button's parent in turn. After each click it prints one line: the screen the click
 * started (rendered by describe), or else the newest toast's text if one appeared. Nothing is
 * asserted. The server is stopped in a finally block, so a click that throws does not leave it
 * running.
 */
package cn.com.qualatec.crazymagic.cm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.TestDevice;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import example.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): MainActivity under Robolectric, its host, with the backend stand-in;
 * each button is pressed once and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHost {

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer("stubs/payment.p12", "stubpass");
        server.start();
        try {
            // The SIM is chosen before TestDevice.startApp, the same order every test in this
            // suite keeps.
            TestDevice.sim("46000");
            MainActivity activity = TestDevice.startApp();
            // Every view in this LinearLayout is cast to Button, so a child of another type would
            // throw ClassCastException in the loop.
            LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.btnPay).getParent();
            for (int i = 0; i < buttons.getChildCount(); i++) {
                Button button = (Button) buttons.getChildAt(i);
                // The toast count is taken before the click, so a toast left by an earlier button
                // is not printed again; a click that shows nothing prints an empty text.
                int toasts = ShadowToast.shownToastCount();
                button.performClick();
                TestDevice.idleFor(1000);
                // A started activity takes priority over a toast; getNextStartedActivity also
                // consumes the intent, so the next button does not see it.
                Intent started = shadowOf(activity).getNextStartedActivity();
                System.out.println("[" + button.getText() + "] " + (started != null ? describe(started)
                        : (ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "")));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * An intent without a component is shown by its data URI. Any other is taken to be for
     * SelectPayMethodActivity, which is built and set up with that intent so its goods name,
     * amount and each pay-method row can be read from the real views.
     */
    private static String describe(Intent intent) {
        if (intent.getComponent() == null) {
            return "opens " + intent.getData();
        }
        SelectPayMethodActivity screen = Robolectric.buildActivity(SelectPayMethodActivity.class, intent).setup().get();
        StringBuilder text = new StringBuilder("opens the pay-method screen: ");
        text.append(((TextView) screen.findViewById(DeviceInfo.getViewId(screen, "tvGoods"))).getText()).append(", ");
        text.append(((TextView) screen.findViewById(DeviceInfo.getViewId(screen, "tvMoney"))).getText());
        ListView methods = (ListView) screen.findViewById(DeviceInfo.getViewId(screen, "lvPayMethods"));
        // Each row view is made by the adapter with no recycled view and read as a TextView.
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            text.append(", [").append(((TextView) methods.getAdapter().getView(i, null, methods)).getText()).append("]");
        }
        return text.toString();
    }
}
