package com.vn.drameza.sosfamily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Common parent of the screens: the layouts' android:onClick goes to onActivityClick, and
 * changeActivity replaces this screen with another.
 */
public class BaseActivity extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public void onActivityClick(View view) {
    }

    void changeActivity(Class<?> activityClass) {
        startActivity(new Intent(context, activityClass));
        finish();
    }
}
