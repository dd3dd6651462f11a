/*
 * Lists every installed app except this one, sorted by label, and toggles each app in
 * HelperKeys.selectedArray when its row is tapped. Each toggle stores the whole list as JSON under
 * "blocked_apps", rebuilds the two static lists from the installed apps, and redraws the rows. In
 * this class, the static lists are refreshed only by a toggle.
 */
package com.rendara.onedollarvpn.settings;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableKt;

import com.google.gson.Gson;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.AppInfo;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Split-tunnelling app picker: a tap chooses or releases an installed app, and the chosen apps
 * are kept out of the tunnel at the next connect.
 */
public class ListTheApps extends AppCompatActivity {
    /**
     * The chosen packages and this app's own package: what DashboardScreen passes to StartV2ray.
     */
    public static ArrayList<String> selectedAppPackageNames = new ArrayList<>();
    /**
     * The chosen apps.
     */
    public static ArrayList<AppInfo> arrayListPage = new ArrayList<>();

    Helpers helpers;
    ListView listViewApps;
    ArrayList<AppInfo> installedApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_list_the_apps);
        TextView toolbar_text = findViewById(R.id.toolbar_text);
        ImageView toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_text.setText(helpers.getTranslatedText("text_select_split_tunneling"));
        toolbar_back.setOnClickListener(v -> finish());

        PackageManager packageManager = getPackageManager();
        // This app is skipped so it is never offered in the list; storeSelection adds its package
        // separately.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (!info.packageName.equals(getPackageName())) {
                // Each icon is rendered once here to a 96x96 bitmap, and every row reuses that
                // bitmap.
                installedApps.add(new AppInfo(packageManager.getApplicationLabel(info).toString(), info.packageName,
                        DrawableKt.toBitmap(packageManager.getApplicationIcon(info), 96, 96, null)));
            }
        }
        // Sorting is case-insensitive by label, so "alpha" comes before "Beta".
        installedApps.sort(Comparator.comparing(app -> app.label.toLowerCase()));

        listViewApps = findViewById(R.id.listViewApps);
        listViewApps.setAdapter(new AppAdapter());
    }

    /**
     * Stores the choice under "blocked_apps", the JSON list that MainActivity reads at launch.
     */
    private void storeSelection() {
        // The stored JSON is taken from selectedArray as it is. A package there that is no longer
        // installed stays in the JSON but is left out of the lists rebuilt below.
        helpers.putString("blocked_apps", new Gson().toJson(HelperKeys.selectedArray));
        arrayListPage.clear();
        selectedAppPackageNames.clear();
        for (AppInfo app : installedApps) {
            if (HelperKeys.selectedArray.contains(app.packageName)) {
                arrayListPage.add(app);
                selectedAppPackageNames.add(app.packageName);
            }
        }
        // This app's own package is always added last, so choosing two apps gives three entries.
        selectedAppPackageNames.add(getPackageName());
    }

    public class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return installedApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.app_item, parent, false);
            LinearLayout itemRoot = view.findViewById(R.id.itemRoot);
            ImageView app_icon = view.findViewById(R.id.app_icon);
            TextView app_packages = view.findViewById(R.id.app_packages);
            ImageView app_selected = view.findViewById(R.id.app_selected);
            AppInfo app = installedApps.get(position);
            app_icon.setImageBitmap(app.icon);
            app_packages.setText(app.label + "\n" + app.packageName);
            // The indicator is read from the shared list at bind time, so rows redrawn after
            // notifyDataSetChanged show the toggled state.
            boolean selected = HelperKeys.selectedArray.contains(app.packageName);
            app_selected.setImageResource(selected ? R.drawable.selected_indicator : R.drawable.state_not_selected_round);
            // A tap removes the package if it is present and adds it otherwise, so taps never
            // create duplicates.
            itemRoot.setOnClickListener(v -> {
                if (HelperKeys.selectedArray.contains(app.packageName)) {
                    HelperKeys.selectedArray.remove(app.packageName);
                } else {
                    HelperKeys.selectedArray.add(app.packageName);
                }
                storeSelection();
                notifyDataSetChanged();
            });
            return view;
        }
    }
}
