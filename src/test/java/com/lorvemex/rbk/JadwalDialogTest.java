/*
 * Tests the schedule dialog from the floating menu. Entries are written straight to the database
 * by post, the dialog is opened with open and closed with close, and the rows are read with row,
 * deletesShown and tema. These helpers walk the RecyclerView's laid-out children, which are only
 * the rows on screen, so child counts match entry counts only while every entry fits.
 */
package com.lorvemex.rbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorvemex.rbk.model.Jadwal;
import com.radiotazkiyah.channel.riss.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class JadwalDialogTest extends AppTest {

    @Test
    public void scheduleAsksSignInThenListsNewest15OrEmptyMessage() {
        // Signed out, the menu item shows the sign-in hint as a toast and starts LoginActivity.
        MainActivity activity = Start.open().get();
        click(activity, R.id.menu_jadwal);
        assertEquals(activity.getString(R.string.login_info), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("ana@rbk.id");
        Dialog dialog = open(activity);
        // With no entries, the dialog shows its empty-list text.
        assertEquals(activity.getString(R.string.kosong), ((TextView) dialog.findViewById(R.id.JadwalDialogText)).getText().toString());
        close(dialog);

        // Sixteen entries against a list capped at 15: the topmost row must be Tema 16, and once
        // position 0 is scrolled into view the bottom row must be Tema 2, so Tema 1 is the one
        // left out.
        for (int i = 1; i <= 16; i++) {
            post("Tema " + i);
        }
        RecyclerView list = open(activity).findViewById(R.id.jadwalList);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Tema 16", tema(row(list, true)));
        list.scrollToPosition(0);
        idle();
        assertEquals("Tema 2", tema(row(list, false)));
    }

    @Test
    public void adminSeesAddAndDeleteWhichRemovesBothPaths() {
        MainActivity activity = Start.open().get();
        signIn("ana@rbk.id");
        post("Tema 1");
        String key = post("Tema 2");
        Dialog dialog = open(activity);
        RecyclerView list = dialog.findViewById(R.id.jadwalList);
        assertFalse(shown(dialog.findViewById(R.id.fabAddJadwal)));
        // Both entries fit on screen, so the child count equals the entry count, and a plain user
        // sees neither delete buttons nor the add button.
        assertEquals(2, list.getChildCount());
        assertEquals(0, deletesShown(list));
        close(dialog);

        // The flag is set under the signed-in uid, and the dialog is opened again rather than
        // reused, so that the new dialog shows the add button and a delete button on each row.
        FirebaseDatabase.getInstance().getReference().child("rbk/admin/" + uid() + "/isAdmin").setValue(true);
        dialog = open(activity);
        list = dialog.findViewById(R.id.jadwalList);
        assertTrue(shown(dialog.findViewById(R.id.fabAddJadwal)));
        assertEquals(2, deletesShown(list));
        // The topmost row is the newest entry, Tema 2, whose key was kept; deleting it must remove
        // both of its copies, leaving one entry under each path.
        row(list, true).findViewById(R.id.postDelete).performClick();
        idle();
        assertNull(read("rbk/jadwal/" + key));
        assertNull(read("rbk/jadwal-posts/" + uid() + "/" + key));
        assertEquals(1, ((Map<?, ?>) read("rbk/jadwal")).size());
        assertEquals(1, ((Map<?, ?>) read("rbk/jadwal-posts/" + uid())).size());
    }

    /** Writes an entry as PostJadwalActivity does: under one push key to both paths. */
    private static String post(String tema) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // push() only makes a new key on the client; the one updateChildren call writes the entry
        // under that same key in both paths together.
        String key = database.child("rbk/jadwal").push().getKey();
        Jadwal jadwal = new Jadwal(uid(), tema, "Senin", "Ali", "Masjid", "08:00");
        database.updateChildren(Map.of("rbk/jadwal/" + key, jadwal, "rbk/jadwal-posts/" + uid() + "/" + key, jadwal));
        return key;
    }

    private static Dialog open(MainActivity activity) {
        click(activity, R.id.menu_jadwal);
        // click has already idled the looper, so the latest dialog shown is taken as the one the
        // click opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void close(Dialog dialog) {
        dialog.findViewById(R.id.jadwalDialogButton).performClick();
        idle();
    }

    /** The row laid out topmost, or bottommost. */
    private static View row(RecyclerView list, boolean top) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Keeps the child with the smallest top when top is true and the largest otherwise;
            // the result is null when the list has no children.
            if (row == null || (top ? child.getTop() < row.getTop() : child.getTop() > row.getTop())) {
                row = child;
            }
        }
        return row;
    }

    private static int deletesShown(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only VISIBLE counts, so a delete view that is GONE or INVISIBLE counts as hidden.
            shown += shown(list.getChildAt(i).findViewById(R.id.postDelete)) ? 1 : 0;
        }
        return shown;
    }

    private static String tema(View row) {
        return ((TextView) row.findViewById(R.id.postTema)).getText().toString();
    }
}
