/*
 * Drives MainActivity's order form under Robolectric by clicking its views and dialogs and reading
 * their text back. Before each test Jane is signed in and her profile stored under her uid, which
 * the form reads when it opens. Sign-in and database callbacks arrive through the main looper, so
 * each click or start is followed by idle() before asserting. Mail goes over SMTP to a local
 * GreenMail server or a closed port, and placed orders are read back from MainActivity's
 * preferences.
 */
package com.app.mr80dollar.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.mr80dollar.LoginActivity;
import com.app.mr80dollar.MainActivity;
import com.app.mr80dollar.Models.ActiveJobs;
import com.app.mr80dollar.Models.UserInformation;
import com.app.mr80dollar.ObjectSerializer;
import com.app.mr80dollar.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/** Runs the order form's jobs from MainActivity, through its own views and dialogs. A tall screen shows all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1300dp")
public class NewJobFragmentTest {
    static final String EMAIL = "jane@mail.example", PASSWORD = "secret1";
    MainActivity activity;

    @Before
    public void signIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // When the account already exists, creation fails and signs no one in, so the sign-in
        // below is what sets the current user, also after a test has signed out.
        auth.createUserWithEmailAndPassword(EMAIL, PASSWORD);
        auth.signInWithEmailAndPassword(EMAIL, PASSWORD);
        UserInformation jane = new UserInformation();
        jane.name = "Jane";
        jane.email = EMAIL;
        jane.phone_no = "555-0100";
        jane.address = "1 Main Street";
        jane.zipcode = "12345";
        // Needs a signed-in user, since getCurrentUser() is null otherwise; the form reads this
        // uid node and joins address and zipcode.
        FirebaseDatabase.getInstance().getReference().child(auth.getCurrentUser().getUid()).setValue(jane);
    }

    @After
    public void clearMailServer() {
        // Without this, a later test would still send to a stopped server or a closed port.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    static void idle() {
        // Runs what is queued on the main looper, such as the posted sign-in and read callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() {
        // setupActivity creates, starts, resumes and shows the activity; the idle then delivers
        // the queued read of Jane's node.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    NewJobFragment form() {
        return (NewJobFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content);
    }

    View row(int position, int id) {
        // getChildAt counts only laid-out rows, so its positions equal list positions only while
        // every row fits, which the h1300dp screen gives.
        return ((ListView) activity.findViewById(R.id.item_list)).getChildAt(position).findViewById(id);
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    void click(View view) {
        // checkedPerformClick refuses a view that isn't shown or enabled, and is true only when a
        // click listener ran.
        assertTrue(shadowOf(view).checkedPerformClick());
        idle();
    }

    String total() {
        return text(activity.findViewById(R.id.total_amount));
    }

    /** Taps the row's quantity, turns the picker's wheel to the value and presses the button. */
    void pick(int position, int value, int button) {
        click(row(position, R.id.quantity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.quantity_picker);
        assertEquals(1, picker.getMinValue());
        assertEquals(50, picker.getMaxValue());
        assertTrue(picker.getWrapSelectorWheel());
        int old = picker.getValue();
        picker.setValue(value);
        // setValue doesn't call the listener, so the test calls it itself, as a turn of the wheel
        // would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        click(dialog.findViewById(button));
        assertFalse(dialog.isShowing());
    }

    /** Submits, checks that today is the earliest day, and chooses Jan 15, 2099 at 9:30 AM. */
    void order() {
        click(activity.findViewById(R.id.submit));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar earliest = Calendar.getInstance();
        earliest.setTimeInMillis(date.getDatePicker().getMinDate());
        // Only the day is compared, since the minimum date may carry the time of day it was set.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), earliest.get(Calendar.DAY_OF_YEAR));
        // updateDate moves the picker; the positive button then reports that date to the form.
        date.updateDate(2099, Calendar.JANUARY, 15);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @SuppressWarnings("unchecked")
    ArrayList<ActiveJobs> storedJobs() throws Exception {
        // getPreferences is the activity's own file, and the form keeps its order list there under
        // the user's email.
        return (ArrayList<ActiveJobs>) ObjectSerializer.deserialize(
                activity.getPreferences(Context.MODE_PRIVATE).getString(EMAIL, ""));
    }

    @Test
    public void signedInFormListsServicesAndReadsTheUser() {
        open();
        String[] names = {"Bedrooms", "Living Rooms", "Dining Rooms", "Offices", "Hallways", "Stairs",
                "Walk In Closets", "Rugs", "Sofas", "Sectional Sofas", "Loveseats", "Chairs", "Ottomans",
                "Scotch Guard", "Disinfectant", "Deep Cleaning Service", "Pick up/Drop Off Service"};
        ListView list = (ListView) activity.findViewById(R.id.item_list);
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(i, R.id.service_name)));
            assertEquals("0", text(row(i, R.id.quantity)));
            // Only the last row, Pick up/Drop Off Service, hides its quantity.
            assertEquals(i == 16 ? View.INVISIBLE : View.VISIBLE, row(i, R.id.quantity).getVisibility());
        }
        assertEquals("Total payable amount : $0.0", total());
        NewJobFragment form = form();
        // The form keeps the profile as text, with address and zipcode joined by a comma.
        assertEquals(Arrays.asList("Jane", EMAIL, "555-0100", "1 Main Street, 12345"),
                Arrays.asList(form.user_name, form.email, form.phone_no, form.address));
    }

    @Test
    public void signedOutFormOpensLoginWhichSignsInAndReturns() {
        FirebaseAuth.getInstance().signOut();
        open();
        // Signed out, opening the form starts LoginActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built from the started intent, as the system would launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        click(login.findViewById(R.id.sign_in));
        // A wrong password shows the sign-in error and neither finishes the screen nor starts
        // another.
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        click(login.findViewById(R.id.sign_in));
        assertTrue(login.isFinishing());
        // MainActivity is rebuilt from the intent the login started; after idle its form has read
        // Jane's node.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(EMAIL, form().email);
    }

    @Test
    public void tickingAndUntickingFollowTheTotalRule() {
        open();
        click(row(0, R.id.service_checked));
        assertEquals("1", text(row(0, R.id.quantity)));
        assertTrue(row(0, R.id.quantity).isEnabled());
        // Ticking sets the quantity to 1 and enables it; Bedrooms alone costs $80.
        assertEquals("Total payable amount : $80.0", total());
        click(row(8, R.id.service_checked));
        // The totals fit a rule where the earliest row with a quantity charges $80 for its first
        // unit: 1 Bedroom, then 1 Sofa, gives 80 + 50 = 130, and Sofas alone below gives 80.
        assertEquals("Total payable amount : $130.0", total());
        // Unticked, Bedrooms drops out and Sofas becomes the earliest row with a quantity.
        click(row(0, R.id.service_checked));
        assertEquals("0", text(row(0, R.id.quantity)));
        // Unticking resets the quantity to 0 and disables it.
        assertFalse(row(0, R.id.quantity).isEnabled());
        assertEquals("Total payable amount : $80.0", total());
    }

    @Test
    public void quantityPickerSetsOrLeavesTheRow() {
        open();
        click(row(0, R.id.service_checked));
        click(row(8, R.id.service_checked));
        pick(0, 3, R.id.set);
        assertEquals("3", text(row(0, R.id.quantity)));
        // Two more Bedrooms add $25 each: 130 + 50 = 180.
        assertEquals("Total payable amount : $180.0", total());
        pick(0, 7, R.id.cancel);
        assertEquals("3", text(row(0, R.id.quantity)));
        assertEquals("Total payable amount : $180.0", total());
    }

    @Test
    public void submitWithNothingTickedAsksForAService() {
        open();
        click(activity.findViewById(R.id.submit));
        assertEquals("Please select any service.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void submitBeforeTheUserIsReadWaitsForIt() {
        // Not yet shown, so the read of the user's node is still queued on the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        ListView list = (ListView) activity.findViewById(R.id.item_list);
        // The adapter's own row is clicked with plain performClick, since the list isn't laid out
        // yet and checked clicks would refuse views that aren't shown.
        list.getAdapter().getView(0, null, list).findViewById(R.id.service_checked).performClick();
        activity.findViewById(R.id.submit).performClick();
        // The user's details are still unread, so the submit is refused.
        assertEquals("Your details are not loaded. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        activity.findViewById(R.id.submit).performClick();
        // Once idle delivers the read, the same submit opens the date dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void placingAnOrderMailsStoresItAndGoesHome() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.setUser("sender@mail.example", "YOUR_MAIL_PASSWORD");
        smtp.start();
        try {
            System.setProperty("mail.smtp.host", smtp.getSmtp().getBindTo());
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
            open();
            click(row(0, R.id.service_checked));
            pick(0, 2, R.id.set);
            click(row(8, R.id.service_checked));
            order();

            // The mail is sent on a background thread, so the test waits up to 10 seconds for one
            // message.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("Order Placed", mail.getSubject());
            assertEquals(EMAIL, mail.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("sender@mail.example", mail.getRecipients(Message.RecipientType.CC)[0].toString());
            String body = (String) mail.getContent();
            // 155 follows the total rule: 80 for the first Bedroom, 25 for the second and 50 for
            // the Sofa.
            for (String part : new String[]{"Hi Jane,", "\"2 Bedrooms, 1 Sofas\"", "Jan 15, 2099 09:30 AM",
                    "1 Main Street, 12345", "555-0100", "$155.0"}) {
                assertTrue(part, body.contains(part));
            }
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the server running.
            smtp.stop();
        }
        ActiveJobs job = storedJobs().get(0);
        // The stored order text keeps a space on each side of the quotes.
        assertEquals(Arrays.asList("Jan 15, 2099 09:30 AM", " \"2 Bedrooms, 1 Sofas\" ", 155.0),
                Arrays.asList(job.date, job.order, job.amount));
        assertEquals("Date & time are subject to availability", ShadowToast.getTextOfLatestToast());
        assertEquals("Home", MainActivity.title.getText().toString());
        assertEquals(activity.getString(R.string.home), text(activity.findViewById(R.id.page_text)));

        // Back leaves Home for the order form, whose total is again $0.0.
        activity.onBackPressed();
        idle();
        assertEquals("Total payable amount : $0.0", total());
        assertTrue(form().isVisible());
    }

    @Test
    public void secondOrderKeepsTheFirstWithNoMailServer() throws Exception {
        ServerSocket free = new ServerSocket(0);
        // A port just freed by closing the socket has no listener, so sending fails there; the
        // orders must still be stored.
        System.setProperty("mail.smtp.port", String.valueOf(free.getLocalPort()));
        free.close();
        open();
        click(row(1, R.id.service_checked));
        order();
        activity.onBackPressed();
        idle();
        click(row(5, R.id.service_checked));
        order();
        // The second order is added after the first, not in its place.
        ArrayList<ActiveJobs> jobs = storedJobs();
        assertEquals(Arrays.asList(" \"1 Living Rooms\" ", " \"1 Stairs\" "),
                Arrays.asList(jobs.get(0).order, jobs.get(1).order));
        assertEquals("Home", MainActivity.title.getText().toString());
    }
}
