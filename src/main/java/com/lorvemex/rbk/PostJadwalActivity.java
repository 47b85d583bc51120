/*
 * Form for posting a schedule entry with theme, date, preacher, place and time. The date and time
 * fields are filled from picker dialogs whose callbacks format the chosen values. On submit, the
 * five fields are checked in order and the first empty one stops the post. The form is then
 * disabled, and the author's record at rbk/users/<uid> is read once. If that record exists, the
 * entry is written under one push key to two paths in a single updateChildren call. The activity
 * then finishes whether or not the record was found. A cancelled read only re-enables the form.
 */
package com.lorvemex.rbk;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.radiotazkiyah.channel.riss.R;
import com.lorvemex.rbk.model.Jadwal;
import com.lorvemex.rbk.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public class PostJadwalActivity extends AppCompatActivity implements
        CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener {
    private DatabaseReference database;
    private EditText themeField;
    private EditText dateField;
    private EditText preacherField;
    private EditText placeField;
    private EditText timeField;
    private FloatingActionButton submitButton;
    private TextInputLayout themeLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout timeLayout;
    private TextInputLayout preacherLayout;
    private TextInputLayout placeLayout;
    /**
     * Kept in a field and rebuilt on every click of the date field.
     */
    private CalendarDatePickerDialogFragment datePickerDialog;


    /**
     * Returns false when the text is empty after trimming, shows the message on the layout and
     * hides the keyboard. A non-empty field has any earlier error cleared with
     * setErrorEnabled(false).
     */
    private Boolean validateField(EditText field, TextInputLayout layout, String message) {
        if (field.getText().toString().trim().isEmpty()) {
            layout.setError(message);
            hideKeyboard(field);
            return false;
        } else {
            layout.setErrorEnabled(false);
        }

        return true;
    }

    private void submitPost() {
        // Values are read before validation and stored untrimmed; they are final so the listener
        // below can use them.
        final String theme = themeField.getText().toString();
        final String date = dateField.getText().toString();
        final String preacher = preacherField.getText().toString();
        final String place = placeField.getText().toString();
        final String time = timeField.getText().toString();

        // Fields are checked one at a time, so at most one new error is shown per tap.
        if (!validateField(themeField, themeLayout, "Tidak Boleh Kosong")) {
            return;
        }

        if (!validateField(dateField, dateLayout, "Tidak Boleh Kosong")) {
            return;
        }

        if (!validateField(preacherField, preacherLayout, "Tidak Boleh Kosong")) {
            return;
        }

        if (!validateField(placeField, placeLayout, "Tidak Boleh Kosong")) {
            return;
        }

        if (!validateField(timeField, timeLayout, "Tidak Boleh Kosong")) {
            return;
        }

        // Disable the form while the post is being sent.
        setFormEnabled(false);

        Toast.makeText(PostJadwalActivity.this, "Posting...", Toast.LENGTH_SHORT).show();

        // Needs a signed-in Firebase user, since the uid is taken from the current user.
        final String userId = getCurrentUserId();
        database.child("rbk").child("users").child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user value
                        User user = dataSnapshot.getValue(User.class);

                        // A missing user record skips the write but still finishes the activity
                        // below.
                        if (user == null) {
                            // User is null, error out
                            Log.e("PostJadwalActivity", "User " + userId + " is unexpectedly null");
                            new ToastHelper(PostJadwalActivity.this).
                                    showToast("Error: could not fetch user.");
                        } else {
                            // Write new post
                            savePost(userId, theme, date, preacher, place, time);
                        }

                        // Finish this Activity
                        setFormEnabled(true);
                        // This runs right after savePost starts the write, without waiting for it
                        // to complete.
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read the form becomes usable again and the activity stays
                        // open, so the user can retry.
                        Log.w("PostJadwalActivity", "getUser:onCancelled", databaseError.toException());
                        setFormEnabled(true);
                    }
                });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Combined hide flags ask the input method to close only if it was shown implicitly and
        // not forced.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * push().getKey() creates a unique key on the client without writing anything. The same key
     * and map go to rbk/jadwal and rbk/jadwal-posts/<uid>, and updateChildren applies both paths
     * in one atomic update.
     */
    private void savePost(String userId, String theme, String date, String preacher, String place, String time) {
        // Create new post at /rbk/jadwal
        String key = database.child("rbk").child("jadwal").push().getKey();

        Jadwal jadwal = new Jadwal(userId, theme, date, preacher, place, time);
        Map<String, Object> postValues = jadwal.toMap();

        Map<String, Object> childUpdates = new HashMap<>();

        childUpdates.put("/rbk/jadwal/" + key, postValues);
        childUpdates.put("/rbk/jadwal-posts/" + userId + "/" + key, postValues);

        database.updateChildren(childUpdates);
    }

    /**
     * Hiding the submit button while disabled prevents a second post until the read finishes or is
     * cancelled.
     */
    private void setFormEnabled(boolean enabled) {
        themeField.setEnabled(enabled);
        dateField.setEnabled(enabled);
        preacherField.setEnabled(enabled);
        placeField.setEnabled(enabled);
        timeField.setEnabled(enabled);

        if (enabled) {
            submitButton.show();
        } else {
            submitButton.hide();
        }
    }

    private String getCurrentUserId() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Joda months run from 1 to 12 while CalendarDay and the preselected date use 0 to 11,
            // so March (3) is passed as 2.
            DateTime now = DateTime.now();

            MonthAdapter.CalendarDay initialDate = new MonthAdapter.CalendarDay(
                    now.getYear(),
                    now.getMonthOfYear() - 1 /*months are zero based*/,
                    now.getDayOfMonth()
            );

            // Today is both the preselected day and the start of the allowed range, and null is
            // given as the end of the range.
            datePickerDialog = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(PostJadwalActivity.this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(now.getYear(), now.getMonthOfYear()-1, now.getDayOfMonth()) //year, month, day
                    .setDateRange(initialDate, null)
                    .setDoneText("Pilih")
                    .setCancelText("Batal");

            datePickerDialog.show(getSupportFragmentManager(), "fragment_date_picker_name");
        }

    };

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RadialTimePickerDialogFragment radialTimeDialog = new RadialTimePickerDialogFragment()
                    .setOnTimeSetListener(PostJadwalActivity.this);

            radialTimeDialog.show(getSupportFragmentManager(), "timePickerDialogFragment");
        }

    };

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment calendarDatePickerDialog, int y, int m, int d) {
        // m arrives zero-based, matching Calendar.set. The time of day stays at the current
        // moment, but only the date parts are formatted.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(y, m, d);
        Date date = calendar.getTime();
        // Gives the full day name, day number, full month name and four-digit year, with names in
        // the device's default language.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());

        dateField.setText(dateFormatter.format(date));
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment radialTimePickerDialog, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Uses today's date with the chosen hour and minute; only the time is formatted.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
        Date timePeriod = calendar.getTime();
        // HH:mm is a 24-hour clock with leading zeros, so hour 9 and minute 5 become 09:05.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        timeField.setText(dateFormatter.format(timePeriod));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal_post);

        // Initialize Database
        database = FirebaseDatabase.getInstance().getReference();
        // Views must be found before submitPost or the picker callbacks run, since all of them use
        // these fields.
        themeField = findViewById(R.id.edit_text_field_tema);
        dateField = findViewById(R.id.edit_text_field_hari_tanggal);
        preacherField = findViewById(R.id.edit_text_field_ustadz);
        placeField = findViewById(R.id.edit_text_field_tempat);
        timeField = findViewById(R.id.edit_text_field_jam);
        submitButton = findViewById(R.id.fabSubmitPost);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });

        themeLayout = findViewById(R.id.text_input_layout_field_tema);
        dateLayout = findViewById(R.id.text_input_layout_field_hari_tanggal);
        timeLayout = findViewById(R.id.text_input_layout_field_jam);
        placeLayout = findViewById(R.id.text_input_layout_field_tempat);
        preacherLayout = findViewById(R.id.text_input_layout_field_ustadz);


        // The date and time fields get their values only through these dialogs, which open on a
        // click.
        dateField.setOnClickListener(dateClickListener);
        timeField.setOnClickListener(timeClickListener);


    }

}
