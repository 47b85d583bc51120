/*
 * Shows a dialog listing up to the last 15 entries under "rbk/jadwal" in Firebase Realtime
 * Database, with each row bound through JadwalViewHolder. The setters store title, button text,
 * typeface, background, size and button listener, and onCreate reads them, so they must be called
 * before the dialog is first shown. onCreate builds a FirebaseRecyclerAdapter and does a one-time
 * read of "rbk/jadwal": if data exists it attaches the adapter, and otherwise it shows an empty
 * message. onStart and onStop start and stop the adapter's live query, and onStart also checks
 * whether the signed-in user is an admin. That admin flag shows the add button and the per-row
 * delete icons.
 */
package com.lorvemex.rbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.radiotazkiyah.channel.riss.R;
import com.lorvemex.rbk.PostJadwalActivity;
import com.lorvemex.rbk.ToastHelper;
import com.lorvemex.rbk.model.Jadwal;
import com.lorvemex.rbk.viewholder.JadwalViewHolder;

public class JadwalDialog extends Dialog {

    private String dialogTitle;
    private Typeface typeface;
    private Drawable background;
    private View.OnClickListener buttonListener = null;
    /**
     * Full window size in pixels; onCreate sizes the window to 90% of each.
     */
    private int height, width;
    private RecyclerView recyclerView;
    private FirebaseRecyclerAdapter<Jadwal, JadwalViewHolder> adapter;
    private DatabaseReference database;
    private String buttonText;
    private TextView titleView, messageView, buttonView;
    private ProgressBar progressBar;
    private FloatingActionButton addButton;
    private Context context;
    private LinearLayoutManager layoutManager;
    /**
     * Static, so one value is shared by every JadwalDialog instance; checkAdmin writes it and row
     * binding reads it.
     */
    private static boolean isAdmin;

    public JadwalDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Dismisses the dialog before storing the listener. onCreate attaches the listener, so it only
     * takes effect if set before that runs.
     */
    public void setButtonListener(View.OnClickListener buttonListener) {
        this.dismiss();
        this.buttonListener = buttonListener;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    private String getButtonText() {
        return buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jadwal_dialog);

        titleView = findViewById(R.id.jadwalDialogTitle);
        messageView = findViewById(R.id.JadwalDialogText);
        buttonView = findViewById(R.id.jadwalDialogButton);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        titleView.setText(getDialogTitle());
        buttonView.setText(getButtonText());

        titleView.setTypeface(typeface);
        messageView.setTypeface(typeface);
        buttonView.setTypeface(typeface);

        // Scales the stored size to 90%; for example, width 1080 and height 1920 give a 972 x 1728
        // window, and an unset size of 0 gives 0.
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.9));
        getWindow().setBackgroundDrawable(background);
        // Touches outside the window do not close the dialog, so it closes through the button, the
        // add button or back.
        setCanceledOnTouchOutside(false);
        Button button = getWindow().findViewById(R.id.jadwalDialogButton);
        button.setOnClickListener(buttonListener);

        addButton = findViewById(R.id.fabAddJadwal);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the context passed to the constructor, opens the post screen, and then
                // closes this dialog.
                Intent myIntent = new Intent(context, PostJadwalActivity.class);
                context.startActivity(myIntent);
                new ToastHelper(getContext()).showToast("Tambah Jadwal");
                JadwalDialog.this.dismiss();
            }
        });

        database = FirebaseDatabase.getInstance().getReference();

        recyclerView = findViewById(R.id.jadwalList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(context);
        // A reversed layout that stacks from the end puts the last child of the query at the top
        // of the list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        Query jadwalQuery = getJadwalQuery(database);

        FirebaseRecyclerOptions<Jadwal> options =
                new FirebaseRecyclerOptions.Builder<Jadwal>()
                        .setQuery(jadwalQuery, Jadwal.class)
                        .build();

        adapter = new FirebaseRecyclerAdapter<Jadwal, JadwalViewHolder>(options) {

            @Override
            public JadwalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new JadwalViewHolder(inflater.inflate(R.layout.item_post, parent, false));
            }

            @Override
            protected void onBindViewHolder(JadwalViewHolder viewHolder, int position, Jadwal model) {
                bindJadwal(viewHolder, position, model);
            }

            private void bindJadwal(JadwalViewHolder viewHolder, int position, final Jadwal jadwal) {
                // The ref at this adapter position gives the record's key, which identifies the
                // same entry in both lists below.
                final DatabaseReference postRef = getRef(position);

                viewHolder.bindToPost(jadwal, typeface, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // remove the entry under this item's key from both lists
                        database.child("rbk").child("jadwal").child(postRef.getKey()).removeValue();
                        // The second copy is stored under the record's uid, so the record's own
                        // uid field picks the branch.
                        database.child("rbk").child("jadwal-posts").child(jadwal.uid).child(postRef.getKey()).removeValue();

                        // Re-reads the list so that the empty message appears once the last entry
                        // is gone.
                        checkEmptyList();
                    }
                });

                // Hides the spinner as soon as any row is bound.
                progressBar.setVisibility(View.GONE);

                // Reads the flag at bind time, so a row shows its delete icon only if it is bound
                // after checkAdmin has set the flag to true.
                if (isAdmin) {
                    viewHolder.showDeletePost();
                }

            }

        };

        // A one-time read decides whether to attach the adapter. When the node is empty the
        // adapter is never attached, and the message replaces the spinner.
        database.child("rbk").child("jadwal").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    recyclerView.setAdapter(adapter);
                } else {
                    progressBar.setVisibility(View.GONE);
                    messageView.setText(R.string.kosong);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read only a toast appears, and the spinner stays visible.
                new ToastHelper(getContext()).showToast("Database Error");
            }
        });

    }

    /**
     * With no signed-in user nothing happens, and the static flag keeps whatever value it held
     * before.
     */
    private void checkAdmin(final FirebaseUser user) {

        if (user != null) {
            // Formats the user's uid through a string resource to build the admin node's key.
            String uid = context.getString(R.string.firebase_uid, user.getUid());

            // A persistent listener, so it fires on every change to this node, not only once.
            database.child("rbk").child("admin").child(uid).child("isAdmin").addValueEventListener(new ValueEventListener() {

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.i("onCancelled", " cancelled");
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Any non-null value at the node counts as admin, whatever that value is.
                        if (dataSnapshot.getValue() != null) {
                            try {
                                isAdmin = true;
                                addButton.setVisibility(View.VISIBLE);
                                Log.i("TAG", "isAdmin:" + dataSnapshot.getValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            isAdmin = false;
                            Log.e("TAG", " it's null.");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        }

    }

    private void checkEmptyList() {
        database.child("rbk").child("jadwal").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    progressBar.setVisibility(View.GONE);
                    messageView.setText(R.string.kosong);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                new ToastHelper(getContext()).showToast("Database Error");
            }
        });

    }

    /**
     * limitToLast(15) keeps the last 15 children in the default key order.
     */
    private Query getJadwalQuery(DatabaseReference databaseReference) {

        return databaseReference.child("rbk").child("jadwal").limitToLast(15);
    }

    @Override
    public void onStart() {
        // Ties the adapter's live query to the dialog's start and stop, so updates arrive only
        // while the dialog is visible.
        super.onStart();
        if (adapter != null) {
            adapter.startListening();
        }
        checkAdmin(FirebaseAuth.getInstance().getCurrentUser());

    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

}
