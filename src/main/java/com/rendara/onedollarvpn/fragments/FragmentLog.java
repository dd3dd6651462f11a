/*
 * Shows the log history held in the static logArray, where each entry is a map with "currentTime"
 * and "logText" keys, and lets the user clear it. onCreateView builds the list and puts its
 * adapter into the static logAdapter, so the adapter of the most recently created view is the one
 * Helpers.LogRegister notifies. A bottom sheet asks for confirmation before clearing. Clearing
 * empties logArray and then registers a translated notice, so one new entry follows every clear.
 */
package com.rendara.onedollarvpn.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.Helpers;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentLog extends Fragment {
    TextView text_log_history;
    LinearLayout no_log;
    ImageView delete_logs;
    ListView logList;
    /**
     * Scratch reference that getView points at the entry being bound; nothing depends on its value
     * between calls.
     */
    public static HashMap<String, String> hashMap;
    /**
     * Shared by every instance of this fragment and kept when the view is destroyed; rows are read
     * from it by index, so its order is the display order.
     */
    public static ArrayList<HashMap<String, String>> logArray = new ArrayList<>();
    /**
     * The adapter of the list on screen, told of each entry that Helpers.LogRegister adds.
     */
    public static LogAdapter logAdapter;
    Helpers helpers;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpers = new Helpers(getContext());
        helpers.setTheme();
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        text_log_history = view.findViewById(R.id.text_log_history);
        text_log_history.setText(helpers.getTranslatedText("text_log_history"));
        no_log = view.findViewById(R.id.no_log);
        delete_logs = view.findViewById(R.id.delete_logs);
        delete_logs.setOnClickListener(view1 -> bottomSheetClearLog());
        logList = view.findViewById(R.id.logList);
        logAdapter = new LogAdapter();
        logList.setAdapter(logAdapter);
        // Only the empty case is handled here; when entries exist, the layout's own visibility
        // settings for logList and no_log apply.
        if (logArray.isEmpty()){
            logList.setVisibility(View.GONE);
            no_log.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void bottomSheetClearLog() {
        final BottomSheetDialog bottomSheetClearLog = new BottomSheetDialog(getContext());
        bottomSheetClearLog.setContentView(R.layout.disconnect_bottom_sheet);
        TextView textCancel = bottomSheetClearLog.findViewById(R.id.text_cancel);
        TextView textClearNow = bottomSheetClearLog.findViewById(R.id.text_clear_now);
        TextView textClearLog = bottomSheetClearLog.findViewById(R.id.text_clear_log_history);
        textClearLog.setText(helpers.getTranslatedText("text_clear_log_history"));
        textCancel.setText(helpers.getTranslatedText("text_cancel"));
        textClearNow.setText(helpers.getTranslatedText("text_clear_now"));

        LinearLayout closeBtn = bottomSheetClearLog.findViewById(R.id.cancel);
        LinearLayout yesClear = bottomSheetClearLog.findViewById(R.id.yes_clear);
        closeBtn.setOnClickListener(view -> {
            bottomSheetClearLog.cancel();
        });
        yesClear.setOnClickListener(view -> {
            // The list is emptied first and LogRegister then appends the translated notice, so the
            // list is shown instead of the empty placeholder even though it was just cleared.
            logArray.clear();
            Helpers.LogRegister(helpers.getTranslatedText("log_cleared"));
            no_log.setVisibility(View.GONE);
            logList.setVisibility(View.VISIBLE);
            bottomSheetClearLog.cancel();
        });
        bottomSheetClearLog.show();
    }

    public class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows logArray directly; Helpers.LogRegister notifies the list of each
            // addition.
            return logArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.single_log_item, parent, false);
            TextView current_time = view.findViewById(R.id.current_time);
            TextView logText = view.findViewById(R.id.log_text);
            // The position indexes logArray directly, so the entry shown is whatever sits at that
            // index when the row is bound.
            hashMap = logArray.get(position);
            current_time.setText(hashMap.get("currentTime"));
            logText.setText(hashMap.get("logText"));
            return view;
        }
    }
}
