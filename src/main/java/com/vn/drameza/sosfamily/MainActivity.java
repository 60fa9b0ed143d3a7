package com.vn.drameza.sosfamily;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

import io.socket.client.Socket;
import me.joshuamarquez.sails.io.SailsSocket;

/**
 * The launcher: loads the saved settings, connects to the server and opens the settings screen.
 */
public class MainActivity extends BaseActivity {
    public static String serial = "";
    public static String idTab = "";
    public static String tokenSocket = "";
    public static JSONArray JPeoples;
    public static SailsSocket sailsSocketControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadConfig();
        if (sailsSocketControl == null) {
            sailsSocketControl = new SailsSocket(getString(R.string.url_server));
            Socket socket = sailsSocketControl.getSocket();
            socket.on(Socket.EVENT_CONNECT, args -> tokenSocket = socket.id());
            sailsSocketControl.connect();
        }
    }

    /**
     * Reads back what SettingsActivity.checkAndSaveSetting writes.
     */
    private void loadConfig() {
        SharedPreferences sharedPreferences = getSharedPreferences("sosfamily@GreenLight", MODE_PRIVATE);
        Constants.configAddress = sharedPreferences.getString("configAddress", Constants.configAddress);
        Constants.configPhoneNumber = sharedPreferences.getString("configPhoneNumber", Constants.configPhoneNumber);
        Constants.configUsername = sharedPreferences.getString("configUsername", Constants.configUsername);
        Constants.configPassword = sharedPreferences.getString("configPassword", Constants.configPassword);
        Constants.configCamera = sharedPreferences.getInt("configCamera", Constants.configCamera);
        Constants.configDomain = sharedPreferences.getString("configDomain", Constants.configDomain);
        Constants.configPort = sharedPreferences.getString("configPort", Constants.configPort);
        Constants.configChannel = sharedPreferences.getString("configChannel", Constants.configChannel);
        Constants.configRtsp = sharedPreferences.getString("configRtsp", Constants.configRtsp);
        Constants.configRtsp1 = sharedPreferences.getString("configRtsp1", Constants.configRtsp1);
        Constants.configRtsp2 = sharedPreferences.getString("configRtsp2", Constants.configRtsp2);
        Constants.configRtsp3 = sharedPreferences.getString("configRtsp3", Constants.configRtsp3);
        Constants.configUrl = sharedPreferences.getString("configUrl", Constants.configUrl);
        try {
            JPeoples = new JSONArray(sharedPreferences.getString("JPeoples", "[]"));
        } catch (JSONException e) {
            Log.e(Constants.TAG_SOS, "load config err:\n" + e.toString());
        }
    }

    @Override
    public void onActivityClick(View view) {
        changeActivity(SettingsActivity.class);
    }
}
