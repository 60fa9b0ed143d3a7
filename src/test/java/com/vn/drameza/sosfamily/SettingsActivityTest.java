package com.vn.drameza.sosfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** The statics outlive a test in Robolectric's class loader: each test starts from the defaults. */
    static void resetSettings() {
        Constants.configAddress = "";
        Constants.configPhoneNumber = "";
        Constants.configUsername = "";
        Constants.configPassword = "";
        Constants.configCamera = 0;
        Constants.configDomain = "";
        Constants.configPort = "";
        Constants.configChannel = "";
        Constants.configRtsp = "";
        Constants.configRtsp1 = "";
        Constants.configRtsp2 = "";
        Constants.configRtsp3 = "";
        Constants.configUrl = Constants.txtSampleDahua;
        MainActivity.JPeoples = null;
        MainActivity.tokenSocket = "";
        if (MainActivity.sailsSocketControl != null) MainActivity.sailsSocketControl.getSocket().disconnect();
        MainActivity.sailsSocketControl = null;
    }

    static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(SettingsActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static void fillGoodInput(SettingsActivity activity) {
        type(activity, R.id.sos_edit_phonenumber, "0901234567");
        type(activity, R.id.sos_edit_address, "12 Lê Lợi, Huế");
        type(activity, R.id.sos_edit_username, "admin");
        type(activity, R.id.sos_edit_password, "secret");
        type(activity, R.id.sos_edit_domain, "cam.example");
        type(activity, R.id.sos_edit_port, "554");
        type(activity, R.id.sos_edit_channel, "1,2");
        type(activity, R.id.sos_edit_people0, "Lan");
        type(activity, R.id.sos_edit_phone0, "0912000111");
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void setUp() {
        resetSettings();
    }

    @Test
    public void showsStoredValues() throws Exception {
        Constants.configPhoneNumber = "0901234567";
        Constants.configAddress = "12 Lê Lợi, Huế";
        Constants.configChannel = "3";
        MainActivity.JPeoples = new JSONArray("[{\"name\":\"Lan\",\"phone\":\"0912000111\",\"enable\":true}]");

        SettingsActivity activity = open();

        assertEquals("0901234567", text(activity, R.id.sos_edit_phonenumber));
        assertEquals("12 Lê Lợi, Huế", text(activity, R.id.sos_address));
        assertEquals("3", text(activity, R.id.sos_edit_channel));
        assertEquals("Lan", text(activity, R.id.sos_edit_people0));
        assertEquals("0912000111", text(activity, R.id.sos_edit_phone0));
        assertTrue(((Switch) activity.findViewById(R.id.sos_switch_enable0)).isChecked());
        assertEquals(activity.getString(R.string.sos_setting_notes) + " -  SOSFamily 2.8.28)", text(activity, R.id.notes));
    }

    @Test
    public void brandPicksTemplate() {
        Constants.configUsername = "admin";
        Constants.configPassword = "secret";
        Constants.configDomain = "cam.example";
        Constants.configPort = "554";
        Constants.configChannel = "2";
        SettingsActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.sos_spinner_Manufacturers);

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rtsp://admin:secret@cam.example:554/Streaming/Channels/201", text(activity, R.id.sos_edit_camera));
        assertEquals(1, Constants.configCamera);

        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rtsp://admin:secret@cam.example:554/cam/realmonitor?channel=2&subtype=0", text(activity, R.id.sos_edit_camera));
        assertEquals(0, Constants.configCamera);
    }

    @Test
    public void leavingFieldRebuildsPreview() {
        SettingsActivity activity = open();
        EditText channel = activity.findViewById(R.id.sos_edit_channel);
        channel.requestFocus();
        channel.setText("7");
        assertFalse(text(activity, R.id.sos_edit_camera).contains("channel=7"));

        activity.findViewById(R.id.sos_edit_port).requestFocus();

        assertEquals("rtsp://:@:/cam/realmonitor?channel=7&subtype=0", text(activity, R.id.sos_edit_camera));
    }

    @Test
    public void wrongInputShowsErrorsAndSavesNothing() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.btn_chapnhan).performClick();
        assertEquals("Bạn kiểm tra lại các lỗi thiết lập sau:\nSố điện thoại của chủ nhà đang trống."
                + "\nDanh sách người được gọi đang trống.", dialogMessage());

        // The address is checked once the phone is given; a row needs both name and phone.
        type(activity, R.id.sos_edit_phonenumber, "0901234567");
        type(activity, R.id.sos_edit_people0, "Lan");
        activity.findViewById(R.id.btn_chapnhan).performClick();
        assertEquals("Bạn kiểm tra lại các lỗi thiết lập sau:\nĐịa chỉ nhà lắp thiết bị đang trống."
                + "\nDanh sách người được gọi đang trống.", dialogMessage());

        // A camera login needs a domain or a channel.
        fillGoodInput(activity);
        type(activity, R.id.sos_edit_domain, "");
        type(activity, R.id.sos_edit_channel, "");
        activity.findViewById(R.id.btn_chapnhan).performClick();
        assertEquals("Bạn kiểm tra lại các lỗi thiết lập sau:\n\nThiết lập địa chỉ Camera đang trống.", dialogMessage());

        assertTrue(activity.getSharedPreferences("sosfamily@GreenLight", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signNeedsTwoClicks() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.sign).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.sign).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegDeviceActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
