package com.midanix.appsender;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midanix.appsender.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stands in for the phone: puts a few apps, each with a real file as its APK, into Robolectric's
 * package manager, launches MainActivity as Android does and prints each row as the screen shows
 * it. Run it with `mvn -q test -Dtest=DeviceStart`; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    /**
     * Installs an app whose APK is a file of apkBytes bytes.
     */
    public static PackageInfo install(String packageName, String label, long apkBytes)
            throws IOException {
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(apkBytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void start() throws IOException {
        install("com.example.notes", "Notes", 25400000);
        install("com.example.camera", "Camera", 3150000);
        install("com.example.chess", "Chess", 812345);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.appName)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.appSize)).getText());
        }
    }
}
