package zenbevo.tool.cleaner.util;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

/**
 * Sets up a screen's toolbar: the centred title shows the text, and the back icon goes back.
 */
public class AppBarUtil {

    public static void initBar(final AppCompatActivity activity, Toolbar toolbar, String title) {
        toolbar.setTitle("");
        TextView titleTv = (TextView) toolbar.findViewById(R.id.tv_activity_title_center);
        titleTv.setText(title);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }
}
