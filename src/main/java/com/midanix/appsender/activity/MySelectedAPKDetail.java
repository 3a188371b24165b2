/*
 * Fills the detail layout from MyDataManager's static fields, which the list sets before starting
 * this screen, so nothing is read from the intent.
 */
package com.midanix.appsender.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.midanix.appsender.R;
import com.midanix.appsender.models.MyDataManager;
import com.midanix.appsender.utils.Utils;

/**
 * Shows the app that the list put into MyDataManager.
 */
public class MySelectedAPKDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size divides bytes by 1000000 and keeps at most two decimals, so 3156000 gives 3.156
        // and shows as 3.16MB.
        setContentView(R.layout.activity_my_selected_apkdetail);

        ((ImageView) findViewById(R.id.appIcon)).setImageDrawable(MyDataManager.appicon);
        ((TextView) findViewById(R.id.appName)).setText(MyDataManager.appname);
        ((TextView) findViewById(R.id.appPackage)).setText(MyDataManager.apppackage);
        ((TextView) findViewById(R.id.appVersion)).setText(MyDataManager.appversion);
        ((TextView) findViewById(R.id.appSize))
                .setText(Utils.precision.format(MyDataManager.appSize / 1000000.00) + "MB");
        ((TextView) findViewById(R.id.publicSourceDir)).setText(MyDataManager.publicSourceDir);
        // A null array leaves the permission view with its layout text; otherwise each permission
        // goes on its own line.
        if (MyDataManager.permission != null) {
            ((TextView) findViewById(R.id.permission))
                    .setText(TextUtils.join("\n", MyDataManager.permission));
        }
    }
}
