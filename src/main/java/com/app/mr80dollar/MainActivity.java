/*
 * Shows the title over the dashboard frame and adds the order form only on first creation, since
 * after a recreation the fragment manager restores it.
 */
package com.app.mr80dollar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.app.mr80dollar.Fragments.NewJobFragment;

/**
 * The launcher: a title over the content frame, which starts with the order form.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Static, so other screens can set the heading; it holds the view of the latest activity
     * created.
     */
    public static TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        title = (TextView) findViewById(R.id.title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dashboard_content, new NewJobFragment())
                    .commit();
        }
    }
}
