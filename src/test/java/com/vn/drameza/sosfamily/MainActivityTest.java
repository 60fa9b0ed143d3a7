package com.vn.drameza.sosfamily;

import static com.vn.drameza.sosfamily.SettingsActivityTest.dialogMessage;
import static com.vn.drameza.sosfamily.SettingsActivityTest.fillGoodInput;
import static com.vn.drameza.sosfamily.SettingsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import me.joshuamarquez.sails.io.SailsSocket;

/** The start, and saving to the server stand-in (stubs/server, started by the build). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sosfamily@GreenLight", Context.MODE_PRIVATE);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app as the launcher does, waits for the socket's id, then opens the settings screen with its button. */
    private static SettingsActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !MainActivity.tokenSocket.isEmpty());
        ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void setUp() {
        SettingsActivityTest.resetSettings();
    }

    @Test
    public void startLoadsSavedSettingsAndOpensThem() throws Exception {
        preferences().edit().putString("configPhoneNumber", "0901234567").putInt("configCamera", 1)
                .putString("JPeoples", "[{\"name\":\"Lan\",\"phone\":\"0912000111\",\"enable\":false}]").apply();

        SettingsActivity activity = start();

        assertEquals("0901234567", Constants.configPhoneNumber);
        assertEquals("Lan", MainActivity.JPeoples.getJSONObject(0).getString("name"));
        assertEquals("Lan", text(activity, R.id.sos_edit_people0));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.sos_spinner_Manufacturers)).getSelectedItemPosition());
    }

    @Test
    public void goodInputIsSavedAndSentThenMainOpens() throws Exception {
        SettingsActivity activity = start();
        fillGoodInput(activity);
        activity.findViewById(R.id.btn_chapnhan).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("rtsp://admin:secret@cam.example:554/cam/realmonitor?channel=1&subtype=0", preferences().getString("configRtsp", null));
        assertEquals("rtsp://admin:secret@cam.example:554/cam/realmonitor?channel=2&subtype=0", preferences().getString("configRtsp1", null));
        assertEquals("", preferences().getString("configRtsp2", null));
    }

    @Test
    public void refusedReplyAndNoConnectionShowInternetDialog() throws Exception {
        SettingsActivity activity = start();
        MainActivity.tokenSocket = "not-a-socket-of-the-server";
        fillGoodInput(activity);
        activity.findViewById(R.id.btn_chapnhan).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Bạn vui lòng kiểm tra lại kết nối internet!", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowDialog.reset();
        MainActivity.sailsSocketControl.getSocket().disconnect();
        MainActivity.sailsSocketControl = new SailsSocket(activity.getString(R.string.url_server));
        activity.findViewById(R.id.btn_chapnhan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bạn vui lòng kiểm tra lại kết nối internet!", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
