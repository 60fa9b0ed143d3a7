/*
 * Shows and edits the device settings: the owner's address and phone, the camera login, domain,
 * port and channel, and up to eight contacts, each with a name, a phone and an enable switch.
 * onCreate fills the fields from the static Constants values and MainActivity.JPeoples. Whenever a
 * watched field loses focus, updateRtsp copies every field back into Constants and rebuilds the
 * preview stream URL from the chosen template. Confirming runs checkAndSaveSetting, which
 * validates the input, rebuilds the contact array, derives up to four stream URLs, saves to
 * SharedPreferences and then calls updateConfig. updateConfig posts the config over the socket,
 * and a 200 reply returns to MainActivity.
 */
package com.vn.drameza.sosfamily;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
    EditText edAddress;
    EditText edChannel;
    EditText edDomain;
    EditText edPassword;
    EditText edPhoneNumber;
    EditText edPort;
    EditText edRtsp;
    EditText edUsername;
    private SharedPreferences sharedPreferences;
    /**
     * Layout ids of the eight contact rows. Index i in all three arrays addresses the name, phone
     * and switch of the same row, so the arrays must be filled in onCreate before any row lookup.
     */
    int [] id_peopleName = new int [8];
    int [] id_peoplePhone = new int [8];
    int [] id_peopleSwitch = new int [8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With these flags the settings screen can show over the lock screen, turn the display on
        // and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);

        id_peopleName[0] = R.id.sos_edit_people0;
        id_peopleName[1] = R.id.sos_edit_people1;
        id_peopleName[2] = R.id.sos_edit_people2;
        id_peopleName[3] = R.id.sos_edit_people3;
        id_peopleName[4] = R.id.sos_edit_people4;
        id_peopleName[5] = R.id.sos_edit_people5;
        id_peopleName[6] = R.id.sos_edit_people6;
        id_peopleName[7] = R.id.sos_edit_people7;

        id_peoplePhone[0] = R.id.sos_edit_phone0;
        id_peoplePhone[1] = R.id.sos_edit_phone1;
        id_peoplePhone[2] = R.id.sos_edit_phone2;
        id_peoplePhone[3] = R.id.sos_edit_phone3;
        id_peoplePhone[4] = R.id.sos_edit_phone4;
        id_peoplePhone[5] = R.id.sos_edit_phone5;
        id_peoplePhone[6] = R.id.sos_edit_phone6;
        id_peoplePhone[7] = R.id.sos_edit_phone7;

        id_peopleSwitch[0] = R.id.sos_switch_enable0;
        id_peopleSwitch[1] = R.id.sos_switch_enable1;
        id_peopleSwitch[2] = R.id.sos_switch_enable2;
        id_peopleSwitch[3] = R.id.sos_switch_enable3;
        id_peopleSwitch[4] = R.id.sos_switch_enable4;
        id_peopleSwitch[5] = R.id.sos_switch_enable5;
        id_peopleSwitch[6] = R.id.sos_switch_enable6;
        id_peopleSwitch[7] = R.id.sos_switch_enable7;

        TextView notes = findViewById(R.id.notes);
        String string_serialNumber = "";
        // If serial is empty, the note still shows the " - " separator, followed by nothing before
        // the app label.
        if (!MainActivity.serial.equals("")) {
            string_serialNumber = MainActivity.serial;
        }
        notes.setText(getString(R.string.sos_setting_notes).concat(" - " + string_serialNumber + " SOSFamily 2.8.28)"));

        TextView sos_address = findViewById(R.id.sos_address);
        sos_address.setText(Constants.configAddress);

        //Setting
        EditText sos_edit_address = findViewById(R.id.sos_edit_address);
        sos_edit_address.setText(Constants.configAddress);
        EditText sos_edit_phonenumber = findViewById(R.id.sos_edit_phonenumber);
        sos_edit_phonenumber.setText(Constants.configPhoneNumber);
        EditText sos_edit_username = findViewById(R.id.sos_edit_username);
        sos_edit_username.setText(Constants.configUsername);
        EditText sos_edit_password = findViewById(R.id.sos_edit_password);
        sos_edit_password.setText(Constants.configPassword);
        EditText sos_edit_domain = findViewById(R.id.sos_edit_domain);
        sos_edit_domain.setText(Constants.configDomain);
        EditText sos_edit_port = findViewById(R.id.sos_edit_port);
        sos_edit_port.setText(Constants.configPort);
        EditText sos_edit_camera = findViewById(R.id.sos_edit_camera);
        sos_edit_camera.setText(Constants.configRtsp);

        // These fields point at the same views as the locals above. updateRtsp reads them, so they
        // must be assigned before its first call below. edChannel is only reachable through its
        // field here.
        edPhoneNumber = findViewById(R.id.sos_edit_phonenumber);
        edAddress = findViewById(R.id.sos_edit_address);
        edUsername = findViewById(R.id.sos_edit_username);
        edPassword = findViewById(R.id.sos_edit_password);
        edDomain = findViewById(R.id.sos_edit_domain);
        edChannel = findViewById(R.id.sos_edit_channel);
        edPort = findViewById(R.id.sos_edit_port);
        edRtsp = findViewById(R.id.sos_edit_camera);
        // The URL refreshes only when focus leaves a field, not on each keystroke. Password and
        // address have no listener, so edits there reach Constants only when a watched field loses
        // focus or on confirm.
        edPhoneNumber.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) updateRtsp();
        });
        edUsername.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) updateRtsp();
        });
        edDomain.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) updateRtsp();
        });
        edPort.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) updateRtsp();
        });
        edChannel.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) updateRtsp();
        });

        // setText does not fire the focus listeners, so filling the fields here does not trigger
        // updateRtsp.
        edPhoneNumber.setText(Constants.configPhoneNumber);
        edAddress.setText(Constants.configAddress);
        edUsername.setText(Constants.configUsername);
        edPassword.setText(Constants.configPassword);
        edDomain.setText(Constants.configDomain);
        edPort.setText(Constants.configPort);
        edChannel.setText(Constants.configChannel);

        // Builds the first preview from the loaded values with whatever configUrl holds now. The
        // spinner listener recomputes it with its own template once it reports a selection.
        updateRtsp();

        // Entry i of the stored array fills row i. If the "name", "phone" or "enable" key is
        // missing, a JSONException is thrown and logged, and the remaining rows keep their layout
        // values.
        if (MainActivity.JPeoples != null) {
            try {
                JSONObject jsonObject;
                EditText people_name;
                EditText people_phone;
                Switch people_switch;
                for (int i = 0; i < MainActivity.JPeoples.length(); i++) {
                    jsonObject = MainActivity.JPeoples.getJSONObject(i);
                    people_name = findViewById(id_peopleName[i]);
                    people_phone = findViewById(id_peoplePhone[i]);
                    people_switch = findViewById(id_peopleSwitch[i]);
                    people_name.setText(jsonObject.getString("name"));
                    people_phone.setText(jsonObject.getString("phone"));
                    people_switch.setChecked(jsonObject.getBoolean("enable"));
                }
            } catch (JSONException e) {
                Log.e("Load config error", e.toString());
            }
        }

        final Spinner spinner = findViewById(R.id.sos_spinner_Manufacturers);
        // Create an ArrayAdapter from the string array
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,R.array.Manufacturers,R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("Select", String.valueOf(i));

                // Any index other than 0 is stored as 1. For example, i = 2 gives configCamera 1
                // and the second sample template, so configCamera ends up as 0 or 1.
                Constants.configCamera = i;

                if (i == 0) {
                    Constants.configCamera = 0;
                    Constants.configUrl = Constants.txtSampleDahua;
                }
                else {
                    Constants.configCamera = 1;
                    Constants.configUrl = Constants.txtSampleHikvision;
                }

                String.format(Constants.configUrl,
                        Constants.configUsername,
                        Constants.configPassword,
                        Constants.configDomain,
                        Constants.configPort,
                        Constants.configChannel);
                // Rebuilds the preview using the template just chosen.
                updateRtsp();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the saved camera choice, which drives the listener above.
        spinner.setSelection(Constants.configCamera);
    }

    /**
     * Formats configUrl with five arguments in this order: username, password, domain, port,
     * channel. The template's placeholders must take them in that order. The channel text goes in
     * whole, so "1,2" becomes one argument here, unlike checkAndSaveSetting, which splits it.
     */
    private void updateRtsp () {
        Constants.configPhoneNumber = edPhoneNumber.getText().toString();
        Constants.configUsername = edUsername.getText().toString();
        Constants.configPassword = edPassword.getText().toString();
        Constants.configDomain = edDomain.getText().toString();
        Constants.configPort = edPort.getText().toString();
        Constants.configChannel = edChannel.getText().toString();
        Constants.configAddress = edAddress.getText().toString();
        Constants.configRtsp = String.format(Constants.configUrl,
                Constants.configUsername,
                Constants.configPassword,
                Constants.configDomain,
                Constants.configPort,
                Constants.configChannel);
        edRtsp.setText(Constants.configRtsp);
    }

    @Override
    public void onActivityClick(View view) {
        switch (view.getId()) {
            case R.id.sign:
                // Counts taps on the sign view. The second tap opens RegDeviceActivity and resets
                // the count, and clicks on other views do not reset it.
                counterClick++;
                if (counterClick == 2) {
                    counterClick = 0;
                    changeActivity(RegDeviceActivity.class);
                }
                break;
            case R.id.btn_chapnhan:
                checkAndSaveSetting();
                break;
            default:
                break;
        }
    }

    private int counterClick;

    /**
     * Reads every field, validates it and collects the error messages. On success it saves and
     * syncs; otherwise it shows the errors. Any exception along the way is only logged.
     */
    private void checkAndSaveSetting() {
        EditText sos_edit_address = findViewById(R.id.sos_edit_address);
        EditText sos_edit_phonenumber = findViewById(R.id.sos_edit_phonenumber);
        EditText sos_edit_username = findViewById(R.id.sos_edit_username);
        EditText sos_edit_password = findViewById(R.id.sos_edit_password);
        EditText sos_edit_domain = findViewById(R.id.sos_edit_domain);
        EditText sos_edit_channel = findViewById(R.id.sos_edit_channel);
        EditText sos_edit_port = findViewById(R.id.sos_edit_port);
        EditText people_name;
        EditText people_phone;
        Switch people_switch;
        String errors = "";
        // For example, "1,2,3" splits to three channels and "" to one empty channel. String.split
        // drops trailing empties, so "1,2," gives two and "," gives none.
        String [] configChannelSplit = sos_edit_channel.getText().toString().split(",");

        // Constants are overwritten before validation, so a failed check still leaves the typed
        // values in memory, even though nothing is saved.
        Constants.configPhoneNumber = sos_edit_phonenumber.getText().toString();
        Constants.configUsername = sos_edit_username.getText().toString();
        Constants.configPassword = sos_edit_password.getText().toString();
        Constants.configDomain = sos_edit_domain.getText().toString();
        Constants.configPort = sos_edit_port.getText().toString();
        Constants.configChannel = sos_edit_channel.getText().toString();
        Constants.configAddress = sos_edit_address.getText().toString();

        try {
            // The shared contact array is replaced before validation and rebuilt from all eight
            // rows, whatever the outcome.
            MainActivity.JPeoples = new JSONArray("[]");
            JSONObject object;
            boolean noPeople = true;
            boolean validate = true;

            if (Constants.configPhoneNumber.equals("")) {
                errors = errors.concat("Số điện thoại của chủ nhà đang trống.");
                validate = false;
            }

            // The address is checked only when the phone passed, so at most one of these two
            // messages appears. The contact message is then appended after a newline.
            if (validate) {
                if (Constants.configAddress.equals("")) {
                    errors = errors.concat("Địa chỉ nhà lắp thiết bị đang trống.");
                    validate = false;
                }
            }

            for (int i = 0; i < 8; i++) {
                object = new JSONObject();
                people_name = findViewById(id_peopleName[i]);
                people_phone = findViewById(id_peoplePhone[i]);
                people_switch = findViewById(id_peopleSwitch[i]);
                // A row counts as a contact only if both its name and its phone are non-empty; a
                // name with an empty phone does not count. Empty rows are still stored, and
                // "selected" always starts false.
                if (!(people_name.getText().toString().equals("") || people_phone.getText().toString().equals("")))
                    noPeople = false;
                object.put("name", people_name.getText().toString());
                object.put("phone", people_phone.getText().toString());
                object.put("enable", people_switch.isChecked());
                object.put("selected", false);
                MainActivity.JPeoples.put(object);
            }

            if (noPeople) {
                validate = false;
                errors = errors.concat("\nDanh sách người được gọi đang trống.");
            }

            // All four URLs are cleared first, so channels from an earlier save that are no longer
            // listed end up empty.
            Constants.configRtsp = "";
            Constants.configRtsp1 = "";
            Constants.configRtsp2 = "";
            Constants.configRtsp3 = "";
            if (validate) {
                // When both username and password are empty, the setup counts as having no camera:
                // the URLs stay empty and validation still passes. If only one of them is empty,
                // the domain and channel check below applies.
                if (Constants.configUsername.equals("") && Constants.configPassword.equals("")) {
                    Constants.configRtsp = "";
                    Constants.configRtsp1 = "";
                    Constants.configRtsp2 = "";
                    Constants.configRtsp3 = "";
                } else {
                    // This error appears only when domain and channel are both empty; either one
                    // is enough to pass.
                    if (Constants.configDomain.equals("") && Constants.configChannel.equals("")) {
                        validate = false;
                        errors = errors.concat("\nThiết lập địa chỉ Camera đang trống.");
                    } else {
                        // One stream URL per comma-separated channel, up to four
                        if (configChannelSplit.length > 0) {
                            // The length guard matters for input such as ",", which splits to
                            // nothing. For example, channel "1,2" fills configRtsp and configRtsp1
                            // and leaves the other two empty, and a fifth channel or more is
                            // ignored.
                            Constants.configRtsp = String.format(Constants.configUrl,
                                    Constants.configUsername,
                                    Constants.configPassword,
                                    Constants.configDomain,
                                    Constants.configPort,
                                    configChannelSplit[0]);
                        }

                        if (configChannelSplit.length > 1) {
                            Constants.configRtsp1 = String.format(Constants.configUrl,
                                    Constants.configUsername,
                                    Constants.configPassword,
                                    Constants.configDomain,
                                    Constants.configPort,
                                    configChannelSplit[1]);
                        }

                        if (configChannelSplit.length > 2) {
                            Constants.configRtsp2 = String.format(Constants.configUrl,
                                    Constants.configUsername,
                                    Constants.configPassword,
                                    Constants.configDomain,
                                    Constants.configPort,
                                    configChannelSplit[2]);
                        }

                        if (configChannelSplit.length > 3) {
                            Constants.configRtsp3 = String.format(Constants.configUrl,
                                    Constants.configUsername,
                                    Constants.configPassword,
                                    Constants.configDomain,
                                    Constants.configPort,
                                    configChannelSplit[3]);
                        }
                    }
                }
            }

            if (validate) {
                // Keys mirror the Constants names. apply queues the write without blocking, and
                // configCamera comes from the spinner listener.
                sharedPreferences = getSharedPreferences("sosfamily@GreenLight", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("configAddress", Constants.configAddress);
                editor.putString("configPhoneNumber", Constants.configPhoneNumber);
                editor.putString("configUsername", Constants.configUsername);
                editor.putString("configPassword", Constants.configPassword);
                editor.putInt("configCamera", Constants.configCamera);
                editor.putString("configDomain", Constants.configDomain);
                editor.putString("configPort", Constants.configPort);
                editor.putString("configChannel", Constants.configChannel);
                editor.putString("configRtsp", Constants.configRtsp);
                editor.putString("configRtsp1", Constants.configRtsp1);
                editor.putString("configRtsp2", Constants.configRtsp2);
                editor.putString("configRtsp3", Constants.configRtsp3);
                editor.putString("configUrl", Constants.configUrl);
                editor.putString("JPeoples", MainActivity.JPeoples.toString());
                editor.apply();

                // The server sync runs only after the local save, so the settings are kept on the
                // device even if the post fails.
                updateConfig();
            } else {
                // Lists every collected error. The button only dismisses the dialog, so the user
                // stays on this screen to correct the input.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setTitle("Thiết lập SOS Family.");
                alertDialogBuilder.setMessage("Bạn kiểm tra lại các lỗi thiết lập sau:\n".concat(errors));
                alertDialogBuilder.setPositiveButton("Thử lại", (dialogInterface, i) -> {
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            // Logs any failure, including JSON errors, without showing the user a dialog.
            Log.e("setting error", e.toString());
        }
    }

    /**
     * Sends the owner's address, phone and contact array to the server, together with
     * MainActivity's idTab and tokenSocket. Camera fields are saved locally but not included in
     * this payload.
     */
    private void updateConfig() {
        runOnUiThread(() -> {
            try {
                JSONObject jsonConfig = new JSONObject();
                jsonConfig.put("configAddress", Constants.configAddress);
                jsonConfig.put("configPhoneNumber", Constants.configPhoneNumber);
                jsonConfig.put("configPeoples", MainActivity.JPeoples);

                JSONObject jsonData = new JSONObject();
                jsonData.put("id", MainActivity.idTab);
                jsonData.put("tokenSocket", MainActivity.tokenSocket);
                jsonData.put("config", jsonConfig);
                Log.e("data sos call", jsonConfig.toString());
                // The same error dialog is used both when the socket is disconnected and when the
                // server replies with a non-200 status.
                Runnable showInternetError = () -> {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setTitle("Thiết lập SOS Family.");
                    alertDialogBuilder.setMessage("Bạn vui lòng kiểm tra lại kết nối internet!");
                    alertDialogBuilder.setPositiveButton("Thử lại", (dialogInterface, i) -> {
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                };
                // When the socket is not connected nothing is sent and the internet dialog shows.
                if (MainActivity.sailsSocketControl.isConnected()) {
                    // The reply is handled through runOnUiThread before changing screens or
                    // showing the dialog, so both happen on the UI thread.
                    MainActivity.sailsSocketControl.post("sos", getString(R.string.url_updateConfig), jsonData, jwr -> {
                        Log.e("sos call response", jwr.toString());
                        // Only status 200 counts as success; any other status shows the internet
                        // error dialog and leaves the user on this screen.
                        if (jwr.getStatusCode() == 200) {
                            runOnUiThread(() -> changeActivity(MainActivity.class));
                        } else {
                            runOnUiThread(showInternetError);
                        }
                    });
                } else {
                    showInternetError.run();
                }
            } catch (Exception e) {
                Log.e(Constants.TAG_SOS, "update config err:\n" + e.toString());
            }
        });
    }
}
