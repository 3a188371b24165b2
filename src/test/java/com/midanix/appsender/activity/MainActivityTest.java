/*
 * Drives MainActivity under Robolectric with two installed apps whose APKs are real temporary
 * files. The tests press rows, overflow menus and action-mode buttons as a user would, and check
 * the intents that the shadow activity records. Helpers find rows by the name they show, send raw
 * touch events, open the popup menu and advance the main looper's clock, since gestures and popups
 * only act once posted work runs. Each call to getNextStartedActivity consumes one recorded
 * intent, in order.
 */
package com.midanix.appsender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.RecyclerView;

import com.midanix.appsender.DeviceStart;
import com.midanix.appsender.R;
import com.midanix.appsender.adapters.AllAppAdapter;
import com.midanix.appsender.adapters.NativeExpressAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowActivity shadowActivity;
    private RecyclerView list;
    private AllAppAdapter adapter;
    private String notesApk;

    @Before
    public void setUp() throws Exception {
        // Only the Notes APK path is kept, because later checks compare sent URIs and the detail
        // screen's path with it.
        notesApk = DeviceStart.install("com.example.notes", "Notes", 25400000)
                .applicationInfo.publicSourceDir;
        DeviceStart.install("com.example.camera", "Camera", 3156000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        list = activity.findViewById(R.id.recyclerView);
        adapter = (AllAppAdapter) list.getAdapter();
        // This runs work posted to the main looper during setup before any test looks at the rows.
        idle(1000);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that come due,
        // which lets gesture timeouts and popups fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.appName))) {
                return list.getChildAt(i);
            }
        }
        // Returns null when no attached row shows that name; the uninstall test relies on this to
        // see that a row is gone.
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Touches a row away from its icon, name and overflow, as a finger would. */
    private void press(String name, boolean longPress) {
        View row = row(name);
        // This is the row's centre in list coordinates, as findChildViewUnder expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 1000 ms hold outlasts the long-press timeout, while 50 ms ends as a tap; both events
        // share one down time, so they form one gesture.
        idle(longPress ? 1000 : 50);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** Clicks the anchor and returns the list of the row menu that it shows. */
    private static ListView openMenu(View anchor) {
        anchor.performClick();
        idle(1000);
        // The row menu appears as a popup window whose content is a ListView of menu items.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
    }

    private static MenuItem menuItem(ListView menu, int position) {
        return (MenuItem) menu.getAdapter().getItem(position);
    }

    private void chooseFromMenu(String name, int itemId) {
        ListView menu = openMenu(row(name).findViewById(R.id.overflow));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The item is matched by id rather than position, so the test does not depend on menu
            // order.
            if (menuItem(menu, i).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle(1000);
    }

    private String startedScreen() {
        // Each call takes the next recorded intent off the queue; with none left, getComponent is
        // called on null and throws.
        return shadowActivity.getNextStartedActivity().getComponent().getClassName();
    }

    private boolean selected(String name) {
        // A row counts as selected when its rlSelected view is visible.
        return row(name).findViewById(R.id.rlSelected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsEveryInstalledAppWithItsSize() {
        // The size is compared with the manager's own count rather than 2, since the list holds
        // every package the manager reports.
        assertEquals(activity.getPackageManager().getInstalledPackages(0).size(),
                adapter.getItemCount());
        assertEquals("25.4MB", text(row("Notes"), R.id.appSize));
        // 3156000 bytes is 3.156 MB, which the two-decimal format rounds to 3.16.
        assertEquals("3.16MB", text(row("Camera"), R.id.appSize));
    }

    @Test
    public void iconAndNameOpenTheDetailScreen() {
        row("Camera").findViewById(R.id.appName).performClick();
        assertEquals(MySelectedAPKDetail.class.getName(), startedScreen());

        row("Notes").findViewById(R.id.appIcon).performClick();
        Intent intent = shadowActivity.getNextStartedActivity();
        // The detail screen reads MyDataManager, which the icon click filled, so building it from
        // the recorded intent is enough to check the values.
        View detail = Robolectric.buildActivity(MySelectedAPKDetail.class, intent).setup().get()
                .getWindow().getDecorView();
        assertNotNull(((ImageView) detail.findViewById(R.id.appIcon)).getDrawable());
        // With one requested permission, the permission text is a single line.
        assertEquals(Arrays.asList("Notes", "com.example.notes", "1.0", "25.4MB",
                        "android.permission.INTERNET", notesApk),
                Arrays.asList(text(detail, R.id.appName), text(detail, R.id.appPackage),
                        text(detail, R.id.appVersion), text(detail, R.id.appSize),
                        text(detail, R.id.permission), text(detail, R.id.publicSourceDir)));
    }

    @Test
    public void overflowAreaShowsTheRowMenu() {
        List<String> titles = new ArrayList<>();
        // The llOverflow area opens the same menu as the overflow button that chooseFromMenu
        // clicks.
        ListView menu = openMenu(row("Notes").findViewById(R.id.llOverflow));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(menuItem(menu, i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Open", "Send", "Details", "Uninstall", "Share"), titles);
    }

    @Test
    public void openStartsTheLaunchIntentOrSaysTheAppIsMissing() {
        chooseFromMenu("Notes", R.id.action_btn_open);
        // With no launcher activity registered for the package, nothing starts and a toast is
        // shown instead.
        assertNull(shadowActivity.getNextStartedActivity());
        assertEquals("App not exist!!", ShadowToast.getTextOfLatestToast());

        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity with a MAIN and LAUNCHER filter gives the package a launch
        // intent that resolves to that activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        chooseFromMenu("Notes", R.id.action_btn_open);
        assertEquals(main.getClassName(), startedScreen());
    }

    @Test
    public void sendStartsAChooserForTheApk() {
        chooseFromMenu("Notes", R.id.action_btn_send);
        IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(adapter.SENDAPK, started.requestCode);
        // The recorded intent is a chooser that carries the real ACTION_SEND as its EXTRA_INTENT.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + notesApk), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailsFromTheMenuOpenTheDetailScreen() {
        chooseFromMenu("Camera", R.id.action_btn_details);
        assertEquals(MySelectedAPKDetail.class.getName(), startedScreen());
    }

    @Test
    public void uninstallAsksAndThenRereadsTheList() {
        chooseFromMenu("Camera", R.id.action_btn_uninstall);
        IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        // Request code 1 is the one that MainActivity answers by reloading the list.
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, started.intent.getAction());
        assertEquals(Uri.parse("package:com.example.camera"), started.intent.getData());

        // The package is removed before the result arrives, so the reload no longer finds Camera.
        shadowOf(activity.getPackageManager()).removePackage("com.example.camera");
        shadowActivity.receiveResult(started.intent, MainActivity.RESULT_OK, null);
        idle(1000);
        assertNull(row("Camera"));
        assertNotNull(row("Notes"));
    }

    @Test
    public void shareSendsTheStoreLink() {
        chooseFromMenu("Notes", R.id.action_btn_share);
        Intent share = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Download Notes from"));
        // Only the start and end of the text are checked, so the link's host is left out of the
        // test.
        assertTrue(text, text.endsWith("details?id=com.example.notes"));
    }

    @Test
    public void longPressStartsMultiSelect() {
        // A held press starts the mode and selects the pressed row at once.
        press("Notes", true);
        assertFalse(adapter.isActionModeDisabeld);
        assertTrue(selected("Notes"));
        press("Camera", false);
        ActionBarContextView bar = activity.findViewById(androidx.appcompat.R.id.action_context_bar);
        assertEquals("2", bar.getTitle().toString());
        press("Notes", false);
        assertFalse(selected("Notes"));
        assertEquals("1", bar.getTitle().toString());

        // While the mode is active, a click on the icon starts no screen.
        row("Notes").findViewById(R.id.appIcon).performClick();
        assertNull(shadowActivity.getNextStartedActivity());

        // Closing through the bar's close button runs onDestroyActionMode, which restores the flag
        // and clears the selection.
        activity.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        idle(1000);
        assertTrue(adapter.isActionModeDisabeld);
        assertFalse(selected("Camera"));
    }

    @Test
    public void sendsTheSelectedApksAndEndsTheModeOnResult() {
        press("Notes", true);
        press("Camera", false);
        // Send is an item on the action mode's bar, found by its menu id.
        activity.findViewById(R.id.action_send).performClick();
        IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(adapter.SENDAPK, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two selected rows give two stream URIs in one ACTION_SEND_MULTIPLE intent.
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(new File(notesApk))));

        // Delivering the SENDAPK result ends the mode, which empties the selection.
        shadowActivity.receiveResult(started.intent, MainActivity.RESULT_OK, null);
        idle(1000);
        assertTrue(adapter.isActionModeDisabeld);
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void aStringItemGivesAnEmptiedAdRow() {
        // A String item makes the adapter create an ad-row holder.
        AllAppAdapter ads = new AllAppAdapter(
                new ArrayList<Object>(Collections.singletonList("ad")), activity, null);
        RecyclerView.ViewHolder holder = ads.createViewHolder(list, ads.getItemViewType(0));
        assertTrue(holder instanceof NativeExpressAds);
        LinearLayout ll = holder.itemView.findViewById(R.id.ll);
        // A stray child is added so the test can see binding empty the container.
        ll.addView(new View(activity));
        ads.bindViewHolder(holder, 0);
        assertEquals(0, ll.getChildCount());
    }
}
