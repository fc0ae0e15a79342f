/*
 * Runs the app once to show its first screen. It creates Jane's account, which also signs her in,
 * saves her profile under her uid, opens MainActivity and idles the main looper so the queued
 * profile read is delivered. It then prints the heading, each service row with its quantity where
 * that is visible, and the total.
 */
package com.app.mr80dollar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.mr80dollar.Models.UserInformation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from MainActivity with a sample account signed in and prints the order form.
 * Run it with {@code mvn -q test -Dtest=StartApp}; the test command does not run it by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The returned task isn't checked; in a fresh run no account exists yet, so creation signs
        // in and getCurrentUser() below is set.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("jane@mail.example", "secret1");
        UserInformation jane = new UserInformation();
        jane.name = "Jane";
        jane.email = "jane@mail.example";
        jane.phone_no = "555-0100";
        jane.address = "1 Main Street";
        jane.zipcode = "12345";
        FirebaseDatabase.getInstance().getReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(jane);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(MainActivity.title.getText());
        ListView list = (ListView) activity.findViewById(R.id.item_list);
        // Rows come from the adapter's getView rather than the ListView's children, so every row
        // prints whatever the screen height, without a tall-screen qualifier.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView quantity = (TextView) row.findViewById(R.id.quantity);
            System.out.println(((TextView) row.findViewById(R.id.service_name)).getText() + "  "
                    + (quantity.getVisibility() == View.VISIBLE ? quantity.getText() : ""));
        }
        System.out.println(((TextView) activity.findViewById(R.id.total_amount)).getText());
    }
}
