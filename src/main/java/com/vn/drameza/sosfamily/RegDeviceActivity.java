package com.vn.drameza.sosfamily;

/**
 * The device registration screen, opened by two clicks on the settings screen's sign.
 */
public class RegDeviceActivity extends BaseActivity {
}
