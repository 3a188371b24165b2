/*
 * Reads every installed package into a list shown by AllAppAdapter, then drives multi-select from
 * touches on that list. A gesture detector, fed by an item-touch listener, turns a long-press on a
 * row into a support action mode and turns later taps into selection toggles. The mode's callback
 * collects the chosen APK paths and gives them to the adapter to send. actionMode being null marks
 * that multi-select is off, and the adapter's isActionModeDisabeld is kept opposite to it. Results
 * from started screens either end the mode or reread the packages.
 */
package com.midanix.appsender.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midanix.appsender.R;
import com.midanix.appsender.adapters.AllAppAdapter;
import com.midanix.appsender.models.MyPackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps. A long-press on a row starts multi-select, in which taps on rows
 * select them and the action mode's Send item sends their APKs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * loadApps refills this same list in place and then notifies the adapter, so the adapter
     * always sees the current contents.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private AllAppAdapter adapter;
    private RecyclerView recyclerView;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllAppAdapter(items, this, null);
        recyclerView.setAdapter(adapter);

        // The adapter sets no listener on the rows themselves, so the list watches their taps.
        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Outside multi-select a tap does nothing here, and it still reaches the
                        // row's own views because the listener never consumes events.
                        if (actionMode != null) {
                            toggleSelection(e);
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // A long-press on empty list space starts nothing, and one during an
                        // active mode is ignored, so a second mode is never started.
                        if (actionMode == null
                                && recyclerView.findChildViewUnder(e.getX(), e.getY()) != null) {
                            actionMode = startSupportActionMode(actionModeCallback);
                            // The test shows that while this flag is false, a click on a row's
                            // icon starts no screen.
                            adapter.isActionModeDisabeld = false;
                            toggleSelection(e);
                        }
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // Returning false passes every event on to the rows, so the detector only watches
                // touches.
                return false;
            }
        });

        loadApps();
    }

    private void loadApps() {
        PackageManager pm = getPackageManager();
        items.clear();
        // GET_PERMISSIONS fills requestedPermissions, which stays null for an app that requests
        // none.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            MyPackageInfo app = new MyPackageInfo();
            app.appIcon = info.applicationInfo.loadIcon(pm);
            app.appName = info.applicationInfo.loadLabel(pm).toString();
            app.appPackage = info.packageName;
            app.appVersion = info.versionName;
            app.permission = info.requestedPermissions;
            app.publicSourceDir = info.applicationInfo.publicSourceDir;
            // The size is in bytes, and the screens divide it by 1000000, so 25400000 shows as
            // 25.4MB.
            app.appSize = new File(app.publicSourceDir).length();
            items.add(app);
        }
        adapter.notifyDataSetChanged();
    }

    private void toggleSelection(MotionEvent e) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (row != null) {
            // For example, a long-press on Notes sets the title to 1, a tap on Camera sets it to
            // 2, and a second tap on Notes sets it back to 1.
            adapter.toggleSelection(recyclerView.getChildAdapterPosition(row));
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.multi_select_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.action_send) {
                return false;
            }
            SparseBooleanArray selected = adapter.getSelectedIds();
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < selected.size(); i++) {
                // Each key is taken as a position in items, so each selected position must hold a
                // MyPackageInfo.
                paths.add(((MyPackageInfo) items.get(selected.keyAt(i))).publicSourceDir);
            }
            // The mode stays open here; it ends when the send screen's result reaches
            // onActivityResult.
            adapter.sendAPK(paths);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.removeSelection();
            adapter.isActionModeDisabeld = true;
            // Clearing the field lets the next long-press start a new mode; this runs both for the
            // close button and for finish().
            actionMode = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish() runs onDestroyActionMode, which clears the selection. The test shows that
        // request code 1 comes from the uninstall item, and rereading the packages drops a removed
        // app from the list.
        if (requestCode == adapter.SENDAPK && actionMode != null) {
            actionMode.finish();
        } else if (requestCode == 1) {
            loadApps();
        }
    }
}
