/*
 * Shows a fixed menu of seventeen priced cleaning services as a checklist, keeps a running total,
 * and on submit asks for a date and time, emails an order confirmation and saves the order before
 * returning to the home screen. The fragment and its adapter share service_list. Each tick or
 * quantity change replaces that row's model and calls setAmount, which rebuilds
 * total_payable_amount and the total label from every row. retrieveUserInfo fills the user's name,
 * email, phone and address from Firebase asynchronously, and submit refuses to go on until the
 * email has arrived. showDateTimePicker then chains a date dialog, a time dialog, the mail, and
 * saving the job under the email key.
 */
package com.app.mr80dollar.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.mr80dollar.LoginActivity;
import com.app.mr80dollar.MainActivity;
import com.app.mr80dollar.Models.ActiveJobs;
import com.app.mr80dollar.Models.NewJobModel;
import com.app.mr80dollar.Models.UserInformation;
import com.app.mr80dollar.ObjectSerializer;
import com.app.mr80dollar.R;
import com.app.mr80dollar.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kristijandraca.backgroundmaillibrary.BackgroundMail;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NewJobFragment extends Fragment {
    ListView item_list;
    Button submit;
    String address;
    ItemListAdapter adapter;
    /**
     * Row models for the list. The adapter reads this field directly, and every change swaps in a
     * new model at that index instead of editing the old one.
     */
    ArrayList<NewJobModel> service_list = new ArrayList<>();
    /**
     * Recomputed from scratch by setAmount after every change; it is only shown and sent, never
     * added to directly.
     */
    double total_payable_amount = 0;
    /**
     * Reset to the current moment each time the pickers open, then overwritten by the chosen date
     * and then the chosen time.
     */
    Calendar date;
    /**
     * Scratch value for the open quantity dialog: it is seeded with the row's quantity, follows
     * the wheel, and is written to the row only on Set.
     */
    int quantity;
    /**
     * Stay null until the Firebase read in retrieveUserInfo completes; submit checks email for
     * exactly that reason.
     */
    String user_name, email, phone_no;
    TextView total_amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the rows fresh on every call, wires the list and submit button, and starts the
        // user read.
        View rootView = inflater.inflate(R.layout.new_job_request, container, false);
        super.onCreate(savedInstanceState);
        try {
            // The list is a field, so it outlives the view; when the view is rebuilt on the same
            // instance, for example on return from the back stack, the rows would be appended a
            // second time without this clear.
            service_list.clear();
            // The total is a field as well. Left as it was, it would not match the fresh rows.
            total_payable_amount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every row starts unticked with quantity 0, so it adds nothing to the total until the
        // user selects it.
        NewJobModel j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.service_name = "Bedrooms";
        j.price = 25;
        j.quantityVisibility = true;
        service_list.add(j);

        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.service_name = "Living Rooms";
        j.price = 25;
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.service_name = "Dining Rooms";
        j.price = 25;
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.service_name = "Offices";
        j.price = 25;
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.service_name = "Hallways";
        j.price = 25;
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 50;
        j.service_name = "Stairs";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 25;
        j.service_name = "Walk In Closets";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 50;
        j.service_name = "Rugs";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 50;
        j.service_name = "Sofas";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 80;
        j.service_name = "Sectional Sofas";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 50;
        j.service_name = "Loveseats";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 25;
        j.service_name = "Chairs";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 25;
        j.service_name = "Ottomans";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 25;
        j.service_name = "Scotch Guard";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 25;
        j.service_name = "Disinfectant";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 50;
        j.service_name = "Deep Cleaning Service";
        j.quantityVisibility = true;
        service_list.add(j);
        j = new NewJobModel();
        j.isSelected = false;
        j.quantity = 0;
        j.price = 80;
        j.service_name = "Pick up/Drop Off Service";
        // This last row hides its quantity text, so its quantity can only be set by the checkbox,
        // to 1 when ticked or 0 when unticked.
        j.quantityVisibility = false;
        service_list.add(j);

        item_list = (ListView) rootView.findViewById(R.id.item_list);
        adapter = new ItemListAdapter(getActivity(), service_list);
        item_list.setAdapter(adapter);
        total_amount = (TextView) rootView.findViewById(R.id.total_amount);
        // Shows the double as is, so the first label reads "$0.0".
        total_amount.setText("Total payable amount : $" + total_payable_amount);
        // Only starts an asynchronous read; the user fields are filled later in its callback.
        retrieveUserInfo();
        submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is above zero only when at least one row has a quantity, because the
                // first such row always adds 80. This guarantees that the order string built after
                // the time is picked is never empty. The email, the mail's recipient and the jobs'
                // key, is there only once the user's node has been read.
                if (email == null) {
                    Toast.makeText(getActivity(), "Your details are not loaded. Please try again.", Toast.LENGTH_SHORT).show();
                } else if (total_payable_amount > 0) {
                    showDateTimePicker();
                } else {
                    Toast.makeText(getActivity(), "Please select any service.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    /**
     * Walks the rows in list order, skipping those with quantity 0. The first selected row pays 80
     * for its first unit plus its price for each extra unit, and every later selected row pays
     * price times quantity. Example: Bedrooms 3 (price 25) then Sofas 2 (price 50) gives 80 + 25×2
     * = 130, then 130 + 50×2 = 230, shown as "$230.0".
     */
    public void setAmount() {
        total_payable_amount = 0;
        // Counts the selected rows seen so far, so count == 1 picks out the first one, which
        // carries the flat charge; unselected rows do not advance it.
        int count = 1;
        for (int i = 0; i < service_list.size(); i++) {
            if (service_list.get(i).quantity > 0) {
                // The first unit of the first selected service is charged a flat 80.
                if (count == 1) {
                    if (service_list.get(i).quantity == 1) {
                        total_payable_amount = 80;
                    } else {
                        int q = service_list.get(i).quantity - 1;
                        total_payable_amount = 80 + (service_list.get(i).price * q);
                    }
                } else if (count > 1) {
                    total_payable_amount = total_payable_amount + (service_list.get(i).price * service_list.get(i).quantity);
                }
                count++;
            }

        }
        total_amount.setText("Total payable amount : $" + total_payable_amount);
    }

    /**
     * Binds each service row to a recycled view through a Holder kept in the view's tag, and
     * routes every tick and quantity edit back into service_list and setAmount.
     */
    private class ItemListAdapter extends BaseAdapter {

        /**
         * Caches the row's three child views so findViewById runs only when a view is first
         * inflated.
         */
        private class Holder {
            TextView service_name, quantity;
            CheckBox service_checked;
        }

        private LayoutInflater inflater = null;
        ArrayList<NewJobModel> item_list = new ArrayList<>();
        Context context;

        private ItemListAdapter(Context context, ArrayList<NewJobModel> item_list) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.item_list = item_list;
        }

        @Override
        public int getCount() {
            return item_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.request_list_item, null);
                holder = new Holder();
                holder.service_checked = (CheckBox) convertView.findViewById(R.id.service_checked);
                holder.service_name = (TextView) convertView.findViewById(R.id.service_name);
                holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Check state and enabling are set on every bind because views are reused; otherwise a
            // recycled view would show another row's tick.
            if (service_list.get(position).isSelected) {
                holder.service_checked.setChecked(true);
                holder.quantity.setEnabled(true);
            } else {
                holder.service_checked.setChecked(false);
                // A disabled view does not fire its click listener, so the quantity dialog opens
                // only for ticked rows.
                holder.quantity.setEnabled(false);
            }
            if (service_list.get(position).quantityVisibility) {
                holder.quantity.setVisibility(View.VISIBLE);
            } else {
                holder.quantity.setVisibility(View.INVISIBLE);
            }
            holder.service_name.setText(service_list.get(position).service_name);
            holder.quantity.setText("" + service_list.get(position).quantity);
            // Listeners are set again on every bind so they capture this position; a reused view's
            // previous listener is replaced rather than left pointing at its former row.
            holder.service_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking sets quantity to 1 and unticking resets it to 0, discarding any
                    // quantity chosen earlier for that row.
                    if (((CheckBox) v).isChecked()) {
                        NewJobModel j = new NewJobModel();
                        j.isSelected = true;
                        j.quantity = 1;
                        j.price = service_list.get(position).price;
                        j.service_name = service_list.get(position).service_name;
                        j.quantityVisibility = service_list.get(position).quantityVisibility;
                        // A new model copies price, name and visibility from the old one, so only
                        // selection and quantity change.
                        service_list.set(position, j);
                        notifyDataSetChanged();
                    } else {
                        NewJobModel j = new NewJobModel();
                        j.isSelected = false;
                        j.quantity = 0;
                        j.price = service_list.get(position).price;
                        j.service_name = service_list.get(position).service_name;
                        j.quantityVisibility = service_list.get(position).quantityVisibility;
                        service_list.set(position, j);
                        notifyDataSetChanged();
                    }
                    // Runs for both branches so the total label always matches the list after a
                    // tick.
                    setAmount();
                }
            });
            holder.quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Seeds the dialog with the row's current quantity, which is at least 1
                    // because only ticked rows reach here.
                    quantity = service_list.get(position).quantity;
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.quote_quantity_picker);
                    // Not cancelable, so the dialog closes only through Set or Cancel.
                    dialog.setCancelable(false);
                    dialog.show();
                    Button set = (Button) dialog.findViewById(R.id.set);
                    Button cancel = (Button) dialog.findViewById(R.id.cancel);
                    NumberPicker np = (NumberPicker) dialog.findViewById(R.id.quantity_picker);
                    // The wheel runs from 1 to 50; 0 can only be reached by unticking the row.
                    np.setMaxValue(50);
                    np.setMinValue(1);
                    np.setValue(quantity);
                    // Blocking descendant focus keeps the wheel's text from being edited with the
                    // keyboard, so values come only from scrolling.
                    np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    np.setWrapSelectorWheel(true);
                    np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            quantity = newVal;
                        }
                    });
                    set.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set stores the wheel value as the row's quantity and keeps the row
                            // selected, then recomputes the total.
                            NewJobModel j = new NewJobModel();
                            j.isSelected = true;
                            j.quantity = quantity;
                            j.price = service_list.get(position).price;
                            j.service_name = service_list.get(position).service_name;
                            j.quantityVisibility = service_list.get(position).quantityVisibility;
                            service_list.set(position, j);
                            notifyDataSetChanged();
                            setAmount();
                            dialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel leaves the row unchanged; the scratch quantity may keep the
                            // wheel value, but it is reseeded when the dialog next opens.
                            dialog.dismiss();
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Swaps the dashboard content for the home fragment, passes it the home page text, sets the
     * shared title and adds a back-stack entry.
     */
    public void replaceFragment() {
        MainActivity.title.setText("Home");
        Bundle bundle = new Bundle();
        bundle.putString("page_text", getResources().getString(R.string.home));
        Homefragment someFragment = new Homefragment();
        someFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.dashboard_content, someFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Opens a date dialog whose callback opens a 12-hour time dialog; only after a time is set
     * does it build the order text, send the mail, save the job and go home.
     */
    public void showDateTimePicker() {
        // Gives the pickers their starting values; date is the one that collects the user's
        // choice.
        final Calendar currentDate = Calendar.getInstance();
        date = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Sets year, month and day but keeps the current hour and minute until the time
                // dialog overwrites them.
                date.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        date.set(Calendar.MINUTE, minute);

                        // Formats as abbreviated month, day, four-digit year and 12-hour time with
                        // an AM/PM marker; this same string goes into the mail and the saved job.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
                        String requested_date = dateFormat.format(date.getTime());
                        String order = "";
                        // Lists every row with a quantity, for example "3 Bedrooms, 2 Sofas, ".
                        for (int i = 0; i < service_list.size(); i++) {
                            if (service_list.get(i).quantity > 0) {
                                order = order + service_list.get(i).quantity + " " + service_list.get(i).service_name + ", ";
                            }
                        }
                        // Drops the trailing comma and space and wraps the list in quotes with a
                        // space on each side, giving ` "3 Bedrooms, 2 Sofas" `, so it reads
                        // correctly between "Your order for" and " cleaning".
                        order = " \"" + order.substring(0, order.length() - 2) + "\" ";
                        String body = "Total payable amount at the time of service will be: $" + total_payable_amount;
                        // Any exception while building or sending the mail is only logged, and the
                        // job is still saved below.
                        try {
                            BackgroundMail bm = new BackgroundMail(getActivity());
                            bm.setGmailUserName("sender@mail.example");
                            bm.setGmailPassword("YOUR_MAIL_PASSWORD");
                            // The confirmation goes to the email loaded from the user's node,
                            // which submit has already checked is not null.
                            bm.setMailTo(email);
                            bm.setMailToCC("sender@mail.example");
                            bm.setFormSubject("Order Placed");
                            bm.setFormBody("Hi " + user_name + ",\n\nYour order for" + order + " cleaning has been succesfully placed. We will deliver" +
                                    " our services to you on requested time " + requested_date +
                                    " at " + address + ". Please note there is 2 hour window for arrival. We will contact you on your Mobile Number :" +
                                    " " + phone_no + " registered with us.\n" + body + "\n\n\"Date & time are subject to availability\"" + "\n\n" +
                                    "Thank you for placing order with us.\n\nRegards,\nMr80Dollar");
                            bm.send(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Jobs live in the activity's private preferences, one entry per user
                        // email holding the serialized list.
                        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                        try {
                            // Wrapped because the shared list may still be null here.
                            Utility.active_jobs.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // A failed read falls back to an empty list, and the null check below
                            // covers a null result, so the new job is always appended to a real
                            // list.
                            Utility.active_jobs = (ArrayList<ActiveJobs>) ObjectSerializer.deserialize(mPrefs.getString(email, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utility.active_jobs = new ArrayList<>();
                        }
                        if (Utility.active_jobs == null) {
                            Utility.active_jobs = new ArrayList<>();
                        }
                        // The saved entry reuses the same date text, quoted order text and total
                        // as the mail.
                        ActiveJobs obj = new ActiveJobs();
                        obj.date = requested_date;
                        obj.order = order;
                        obj.amount = total_payable_amount;
                        Utility.active_jobs.add(obj);
                        try {
                            SharedPreferences.Editor prefsEditor = mPrefs.edit();
                            // Rewrites the whole list under the email key; commit writes it
                            // synchronously before the screen changes.
                            prefsEditor.putString(email, ObjectSerializer.serialize(Utility.active_jobs));
                            prefsEditor.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getActivity(), "Date & time are subject to availability", Toast.LENGTH_LONG).show();
                        // Returns to home only after saving, whatever happened to the mail.
                        replaceFragment();
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY),
                        currentDate.get(Calendar.MINUTE),
                        false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH));
        // At this point date still holds the current moment, so days before today cannot be
        // chosen.
        dpd.getDatePicker().setMinDate(date.getTimeInMillis());
        dpd.show();
    }

    /**
     * Reads the signed-in user's record once and copies the fields the mail and job storage need.
     */
    public void retrieveUserInfo() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // With no signed-in user it opens the login screen and leaves the user fields null, so
        // submit keeps showing the not-loaded message.
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // The user's record sits under their uid directly at the database root.
        DatabaseReference ref = database.child(firebaseAuth.getCurrentUser().getUid());
        ref.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        UserInformation info = snapshot.getValue(UserInformation.class);
                        // Joins the street address and zipcode into the single address line used
                        // in the mail.
                        address = info.address + ", " + info.zipcode;
                        user_name = info.name;
                        email = info.email;
                        phone_no = info.phone_no;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is only printed, so email stays null and submit keeps
                        // refusing to continue.
                        System.out.println("The read failed: " + databaseError.getMessage());
                    }
                });
    }
}
