/*
 * Builds the settings screen. It sets up a toolbar with a centred title and a back arrow that acts
 * like the system back button, a link that opens the app's store page, and a line showing the
 * installed version name. The preference list itself comes from an XML resource through an
 * embedded PreferenceFragment, which is placed into the screen's container and has its list
 * background recoloured to the app's main colour.
 */
package zenbevo.tool.cleaner;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import zenbevo.tool.cleaner.util.Util;

public class SettingsActivity extends AppCompatActivity {
    private TextView tvFb;
    private TextView tvGooglePlay;
    private TextView tvVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvGooglePlay = (TextView) findViewById(R.id.tv_gp);
        tvGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=zenbevo.tool.cleaner";
                Util.openURL(url, SettingsActivity.this);
            }
        });

        tvFb = (TextView) findViewById(R.id.tv_fb);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        // The version text comes from Util.getAppVersionName, so it follows the installed package
        // rather than a hard-coded value.
        tvVersion.setText(Util.getAppVersionName(this));


        // The toolbar's own title is cleared so that only the centred TextView in the toolbar
        // layout shows the screen name.
        toolbar.setTitle("");
        TextView textView = (TextView) toolbar.findViewById(R.id.tv_activity_title_center);
        textView.setText("Setting");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Using replace means a freshly created fragment takes over the container each time
        // onCreate runs, including after the activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.fl_layout_container, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The list has to be looked up after super.onCreateView, because it is the default
            // PreferenceFragment layout that supplies the view with android.R.id.list.
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.setBackgroundColor(getResources().getColor(R.color.ui_main_color));
            return view;
        }
    }
}
