/*
 * Shows a mixed list in a RecyclerView where String entries become empty ad rows and MyPackageInfo
 * entries become app rows showing name, icon and size in megabytes. Tapping an app's icon or name
 * copies its fields into static MyDataManager fields and then starts MySelectedAPKDetail, so those
 * fields must be filled before each start. The overflow icon opens a popup menu to launch, send,
 * show details of, uninstall or share the app. Selection is held in a SparseBooleanArray keyed by
 * adapter position, changed by the host through the selection methods and shown as an overlay on
 * rebind. Sending and uninstalling go through the host MainActivity's startActivityForResult.
 */
package com.midanix.appsender.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.midanix.appsender.R;
import com.midanix.appsender.activity.MainActivity;
import com.midanix.appsender.activity.MySelectedAPKDetail;
import com.midanix.appsender.models.MyDataManager;
import com.midanix.appsender.models.MyPackageInfo;
import com.midanix.appsender.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    RecyclerView.Adapter mAdapter;
    /**
     * Same object as context, cast once in the constructor; used for the launches that return a
     * result.
     */
    MainActivity mainActivity;
    Context context;
    LayoutInflater inflater;
    //================= variables for APP types =========
    private ArrayList<Object> items;
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private final int APP = 0, ADS = 1;
    /**
     * Holds the most recently inflated ad row; each new ad holder overwrites it.
     */
    private LinearLayout adView;
    /**
     * Selected positions; only true values are stored, so size() equals the number of selected
     * rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    /**
     * Request code used for both the single and the multiple send chooser.
     */
    public int SENDAPK = 22;

    /**
     * While true, taps on an app's icon or name open the detail screen; while false those taps do
     * nothing. This class never changes it.
     */
    public boolean isActionModeDisabeld = true;


    /**
     * context must be a MainActivity, or the cast throws ClassCastException.
     */
    public AllAppAdapter(ArrayList<Object> items,Context context, RecyclerView.Adapter mAdapter) {
        this.items = items;
        this.context = context;
        this.mainActivity = (MainActivity) context;
        this.mAdapter = mAdapter;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a String nor a MyPackageInfo yields -1.
        if (items.get(position) instanceof String) {
            return ADS;
        } else if (items.get(position) instanceof MyPackageInfo) {
            return APP;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case APP:
                Log.i("ComplexAppAdapter", "onCreateViewHolder  APP");
                // attachToRoot is false because the RecyclerView attaches the row itself.
                View appLayoutView = inflater.inflate(R.layout.all_app_layout, parent, false);
                viewHolder = new AllAppHolder(appLayoutView);
                break;

            case ADS:
                Log.i("ComplexAppAdapter", "onCreateViewHolder  ADS");
                adView = (LinearLayout) inflater.inflate(R.layout.testing, parent, false);
                viewHolder = new NativeExpressAds(adView);
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's stored type, so each cast matches the holder class built in
        // onCreateViewHolder.
        int holderType = holder.getItemViewType();
        switch (holderType) {

            case APP:
                Log.i("ComplexAppAdapter", "onBindViewHolder  APP");
                configureAppAdapter((AllAppHolder) holder, position);
                break;

            case ADS:
                ((NativeExpressAds) holder).getLl().removeAllViews();
                displayMoreAds();
                break;
        }
    }

    private void displayMoreAds() {
    }

    private void configureAppAdapter(AllAppHolder holder, final int position) {

        final MyPackageInfo packageInfo = (MyPackageInfo) items.get(position);


        // Both branches set visibility because holders are recycled: a row reused from a selected
        // position would otherwise keep the overlay. With position 3 selected, get(3) is true and
        // gives VISIBLE; any position never stored reads false and gives GONE.
        if (mSelectedItemsIds.get(position))
        {
            holder.getRlSelected().setVisibility(View.VISIBLE);
        }
        else
        {
            holder.getRlSelected().setVisibility(View.GONE);
        }



            // Listeners are set again on every bind so they capture this position's packageInfo
            // rather than the entry the recycled holder showed before.
            holder.getAppIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isActionModeDisabeld) {
                        Intent intent = new Intent(context, MySelectedAPKDetail.class);

                        MyDataManager.appicon = packageInfo.appIcon;
                        MyDataManager.appname = packageInfo.appName;
                        MyDataManager.apppackage = packageInfo.appPackage;
                        MyDataManager.appversion = packageInfo.appVersion;
                        MyDataManager.appSize = packageInfo.appSize;
                        MyDataManager.permission = packageInfo.permission;
                        MyDataManager.publicSourceDir = packageInfo.publicSourceDir;

                        context.startActivity(intent);
                    }
                }
            });
            // Same hand-off as the icon tap, so either view opens the detail screen.
            holder.getAppName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isActionModeDisabeld) {
                        Intent intent = new Intent(context, MySelectedAPKDetail.class);

                        MyDataManager.appicon = packageInfo.appIcon;
                        MyDataManager.appname = packageInfo.appName;
                        MyDataManager.apppackage = packageInfo.appPackage;
                        MyDataManager.appversion = packageInfo.appVersion;
                        MyDataManager.appSize = packageInfo.appSize;
                        MyDataManager.permission = packageInfo.permission;
                        MyDataManager.publicSourceDir = packageInfo.publicSourceDir;

                        context.startActivity(intent);
                    }
                }
            });


        if (packageInfo != null) {
            holder.getAppName().setText(packageInfo.appName);
            holder.getAppIcon().setImageDrawable(packageInfo.appIcon);
            double apkSize = packageInfo.appSize;
            // Bytes to decimal megabytes with a divisor of 1,000,000: an appSize of 5,300,000
            // gives 5.3, which Utils.precision formats before "MB" is appended.
            apkSize = apkSize / 1000000.00;
            Log.i("AllAppAdapter", packageInfo.appName + " " + apkSize + " --  " + packageInfo.appSize);
            holder.getAppSize().setText(Utils.precision.format(apkSize) + "MB");
            holder.getOverflow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, packageInfo);
                }
            });
            // The overflow icon and its surrounding layout open the same menu, so a tap on either
            // works.
            holder.getLlOverflow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, packageInfo);
                }
            });
        }


    }


    /**
     * Builds a popup anchored to the tapped view from options_menu and routes each item to the
     * matching action for the given packageInfo.
     */
    private void showPopupMenu(View view, final MyPackageInfo packageInfo) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.options_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch, including an unknown id, returns true, which marks the click as
                // handled.
                switch (item.getItemId()) {
                    case R.id.action_btn_open:

                        openApp(packageInfo.appPackage);

                        return true;
                    case R.id.action_btn_send:
                        sendAPK(packageInfo.publicSourceDir);
                        return true;
                    // Same static hand-off as the row taps, but without the action-mode check.
                    case R.id.action_btn_details:

                            Intent intent = new Intent(context, MySelectedAPKDetail.class);
                            MyDataManager.appicon = packageInfo.appIcon;
                            MyDataManager.appname = packageInfo.appName;
                            MyDataManager.apppackage = packageInfo.appPackage;
                            MyDataManager.appversion = packageInfo.appVersion;
                            MyDataManager.appSize = packageInfo.appSize;
                            MyDataManager.permission = packageInfo.permission;
                            MyDataManager.publicSourceDir = packageInfo.publicSourceDir;

                            context.startActivity(intent);

                        return true;
                    case R.id.action_btn_uninstall:
                        uninstallPackage(packageInfo.appPackage);
                        return true;
                    case R.id.action_btn_share:
                        shareApp(packageInfo.appPackage, packageInfo.appName);

                        return true;
                    default:
                }
                return true;
            }
        });


        popup.show();


    }


    private void openApp(String pkg) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; that
        // case and a failed start both show the same toast.
        Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (LaunchIntent != null) {
            try {
                context.startActivity(LaunchIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "App not exist!!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "App not exist!!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Looks up each row view once at construction so later binds reuse the references; the setters
     * are not called within this class.
     */
    private class AllAppHolder extends RecyclerView.ViewHolder {

        private TextView appName;
        private ImageView appIcon;
        private TextView appSize;
        private CardView container;
        private ImageView overflow;
        LinearLayoutCompat llOverflow;
        RelativeLayout rlSelected;

        public ImageView getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(ImageView appIcon) {
            this.appIcon = appIcon;
        }

        public TextView getAppName() {
            return appName;
        }

        public void setAppName(TextView appName) {
            this.appName = appName;
        }

        public TextView getAppSize() {
            return appSize;
        }

        public void setAppSize(TextView appSize) {
            this.appSize = appSize;
        }

        public CardView getContainer() {
            return container;
        }

        public void setContainer(CardView container) {
            this.container = container;
        }

        public ImageView getOverflow() {
            return overflow;
        }

        public void setOverflow(ImageView overflow) {
            this.overflow = overflow;
        }


        public LinearLayoutCompat getLlOverflow() {
            return llOverflow;
        }

        public void setLlOverflow(LinearLayoutCompat llOverflow) {
            this.llOverflow = llOverflow;
        }

        public RelativeLayout getRlSelected() {
            return rlSelected;
        }

        public void setRlSelected(RelativeLayout rlSelected) {
            this.rlSelected = rlSelected;
        }

        private AllAppHolder(View itemView) {
            super(itemView);

            appName = itemView.findViewById(R.id.appName);
            appIcon = itemView.findViewById(R.id.appIcon);
            overflow = itemView.findViewById(R.id.overflow);
            llOverflow = itemView.findViewById(R.id.llOverflow);
            appSize = itemView.findViewById(R.id.appSize);
            container = itemView.findViewById(R.id.container);
            rlSelected = itemView.findViewById(R.id.rlSelected);

        }
    }


    //send single apk
    public void sendAPK(String apkPath) {
        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/zip");

            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + apkPath));
            // A null title gives the chooser its default title; launching through mainActivity
            // returns the result with request code SENDAPK.
            mainActivity.startActivityForResult(Intent.createChooser(share, null), SENDAPK);

        } catch (Exception e) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/vnd.android.package-archive");

            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + apkPath));
            mainActivity.startActivityForResult(Intent.createChooser(share, null), SENDAPK);

        }
    }

    //  sending multiple apks
    public void sendAPK(List<String> selectedPaths) {
        //Create the send intent

        Intent shareIntent =
                new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/zip");


        // The type set earlier stays, so the intent ends as a multiple-item send of
        // application/zip.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

        //Create an ArrayList of Uri
        ArrayList<Uri> fileUris = new ArrayList<Uri>();

        //get the selected item paths and make Uri from it
        for (String path : selectedPaths) {
            // Each path becomes a file URI through File; an empty list still opens the chooser
            // with an empty stream list.
            File sharedFile = new File(path);
            Uri fileUri = Uri.fromFile(sharedFile);
            fileUris.add(fileUri);
        }

        // EXTRA_STREAM holds a list here, as ACTION_SEND_MULTIPLE expects.
        shareIntent.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, fileUris);

        mainActivity.startActivityForResult(Intent.createChooser(shareIntent, null), SENDAPK);
    }


    private void shareApp(String packageName, String packageSharedName) {
        // The message ends with a store listing address whose id parameter is the package name, so
        // it points at this app's listing.
        String message = "Download " + packageSharedName + " from \nhttps://play.google.com/store/apps/details?id=" + packageName;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        // Started directly with no chooser, so the system resolves the text/plain target.
        context.startActivity(sendIntent);

    }

    // to unistall selected package
    public void uninstallPackage(String packageSelected) {

        // The package: scheme names the app to remove; this launch uses request code 1.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                Uri.parse("package:" + packageSelected));
        mainActivity.startActivityForResult(intent, 1);

    }


    // =================multi selection=============

    public void toggleSelection(int position) {
        // A position never stored reads false, so the first toggle selects and the second
        // deselects.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array rather than clearing it, so an array returned earlier by
        // getSelectedIds keeps the old entries; the full rebind then hides every overlay.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Deselecting deletes the key instead of storing false, which keeps getSelectedCount equal
        // to the selected rows. notifyItemChanged rebinds just this row so its overlay updates.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, not a copy; it tracks later toggles until removeSelection
        // replaces it.
        return mSelectedItemsIds;
    }

}
