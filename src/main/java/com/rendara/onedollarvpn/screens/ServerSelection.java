/*
 * Lists the servers in ApiConnection.serverList and lets the user choose one for the dashboard.
 * Each row shows a flag image, a name and a premium mark for paid servers, and the row whose name
 * equals DashboardScreen.SERVER_NAME is highlighted. Tapping a free row, or a paid row when the
 * "isPremium" flag is set, writes the name, the decoded config and the flag link into
 * DashboardScreen's static fields and closes the screen. A paid row tapped without premium opens
 * PremiumActivity instead, as does the banner that only non-premium users see.
 */
package com.rendara.onedollarvpn.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.ApiConnection;
import com.rendara.onedollarvpn.helpers.Base64Decoder;
import com.rendara.onedollarvpn.helpers.Helpers;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class ServerSelection extends AppCompatActivity
{
    Helpers helpers;
    ListView listView;


    LinearLayout get_premium_today;
    TextView toolbar_text;
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_server_selection);

        toolbar_text = findViewById(R.id.toolbar_text);
        get_premium_today = findViewById(R.id.get_premium_today_server);
        back = findViewById(R.id.toolbar_back);

        toolbar_text.setText(helpers.getTranslatedText("change_location"));
        // Reads the "isPremium" flag that PremiumActivity stores after a successful
        // acknowledgement.
        if(helpers.getBoolean("isPremium"))
        {
            get_premium_today.setVisibility(View.GONE);
        }
        else {
            get_premium_today.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        get_premium_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent toPremium = new Intent(ServerSelection.this,PremiumActivity.class);
                startActivity(toPremium);
                // Finishes the list as the paywall opens, so backing out of PremiumActivity does
                // not return here.
                finish();
            }
        });


        TextView text_get_premium_today_1 = findViewById(R.id.text_get_premium_today_1);
        TextView text_get_premium_description_1 = findViewById(R.id.text_get_premium_description_1);
        text_get_premium_today_1.setText(helpers.getTranslatedText("text_get_premium_today"));
        text_get_premium_description_1.setText(helpers.getTranslatedText("text_get_premium_description"));

        listView = findViewById(R.id.listViewServers);

        ServerAdapter adapter = new ServerAdapter();
        listView.setAdapter(adapter);
    }


    /**
     * Reads ApiConnection.serverList directly on each call, so the row count follows that shared
     * list. getItem returns null and getItemId returns 0 for every row, so per-row data comes from
     * the list, not from the adapter.
     */
    public class ServerAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {

            return ApiConnection.serverList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A fresh row is inflated on every call, and the recycled view passed in is not
            // reused.
            view = getLayoutInflater().inflate(R.layout.server_single_item,viewGroup,false);

            FrameLayout single_server_root = view.findViewById(R.id.single_server_root);

            ImageView selected_indicate = view.findViewById(R.id.selected_indicate);

            ImageView premium_tick = view.findViewById(R.id.premium_tick);

            CircleImageView server_single_image = view.findViewById(R.id.server_single_image);
            TextView server_single_name = view.findViewById(R.id.server_single_name);

            // Each server is a map of string fields. A missing key gives null, and a null isPaid
            // makes the row count as free.
            HashMap<String, String> hashMap = ApiConnection.serverList.get(i);
            String imageLINK = hashMap.get("ImageLINK");
            String serverName = hashMap.get("serverName");
            String config = hashMap.get("config");
            String isPaid = hashMap.get("isPaid");

            Picasso.get().load(imageLINK).into(server_single_image);
            server_single_name.setText(serverName);

            // A server counts as paid when its isPaid text contains the character 1 anywhere; for
            // example, both "1" and "10" count as paid, and "0" does not.
            if(isPaid!=null && isPaid.contains("1"))
            {
                //TODO: it is paid server. show premium symbol
                premium_tick.setVisibility(View.VISIBLE);
            }
            else {
                //TODO: it is free server. hide premium symbol
                premium_tick.setVisibility(View.GONE);
            }
            //TODO: making selected...
            if(DashboardScreen.SERVER_NAME!=null && DashboardScreen.SERVER_NAME.equals(serverName))
            {
                // The selected row is matched by name only, so every entry whose name equals the
                // dashboard's current server name is highlighted.
                single_server_root.setBackgroundResource(R.drawable.server_single_layout_background_selected);
                selected_indicate.setImageResource(R.drawable.selected_indicator);
            }
            else {
                single_server_root.setBackgroundResource(R.drawable.server_single_layout_background);
                selected_indicate.setImageResource(R.drawable.state_not_selected_round);
            }


            // The handler captures this row's isPaid, serverName, config and imageLINK, so each
            // row applies its own server values.
            single_server_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    //TODO: if the server selected is paid server, make sure that it is available for accessing for not...
                    if(isPaid!=null && isPaid.contains("1"))
                    {
                        //TODO: it is paid server... check either the
                        // user is premium or not
                        if(helpers.getBoolean("isPremium"))
                        {
                            //TODO: user is a premium user, so user has permission to select this server
                            DashboardScreen.SERVER_NAME = serverName;
                            // The stored config goes through Base64Decoder.decode before the
                            // dashboard receives it. Finishing returns the user to the screen that
                            // opened the list.
                            DashboardScreen.V2RAY_CONFIG = Base64Decoder.decode(config);
                            DashboardScreen.SERVER_FLAG_LINK = imageLINK;
                            finish();
                        }
                        else {
                            //TODO: user is not premium, so take the user to premium activity.
                            Intent toPremium = new Intent(ServerSelection.this,PremiumActivity.class);
                            // A non-premium user who taps a paid server is sent to the paywall,
                            // and the dashboard fields stay unchanged.
                            startActivity(toPremium);
                            finish();
                        }
                    }
                    else {
                        //TODO: it is free server, here free users and premium users both can select this server
                        DashboardScreen.SERVER_NAME = serverName;
                        // The free-server path writes the same three dashboard fields as the
                        // premium path, with no premium check.
                        DashboardScreen.V2RAY_CONFIG = Base64Decoder.decode(config);
                        DashboardScreen.SERVER_FLAG_LINK = imageLINK;
                        finish();
                    }

                }
            });

            return view;
        }
    }
}
