/*
 * Checks the jadwal form against the in-memory database. A first submit is made after the
 * signed-in user's record under rbk/users is removed, and it is expected to write nothing under
 * either jadwal path. A second session then submits field by field and expects an error only on
 * the first empty field. It fills date and time through the picker callbacks and expects the same
 * pushed entry under rbk/jadwal and under rbk/jadwal-posts/<uid>, with the activity finishing.
 */
package com.lorvemex.rbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.radiotazkiyah.channel.riss.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class PostJadwalActivityTest extends AppTest {

    /**
     * Ordered as the form is checked, so index 0 is tema and 4 is jam; assertOnlyError's field
     * argument is an index into this array.
     */
    private static final int[] LAYOUTS = {R.id.text_input_layout_field_tema, R.id.text_input_layout_field_hari_tanggal,
            R.id.text_input_layout_field_ustadz, R.id.text_input_layout_field_tempat, R.id.text_input_layout_field_jam};

    @Test
    public void firstEmptyFieldErrsPickersFillAndAKnownUserPostsToBothPaths() {
        signIn("ana@rbk.id");
        String uid = uid();
        FirebaseDatabase.getInstance().getReference().child("rbk/users/" + uid).removeValue();
        PostJadwalActivity post = Robolectric.setupActivity(PostJadwalActivity.class);
        type(post, R.id.edit_text_field_tema, "Tafsir");
        type(post, R.id.edit_text_field_hari_tanggal, "Senin");
        type(post, R.id.edit_text_field_ustadz, "Ustadz Ali");
        type(post, R.id.edit_text_field_tempat, "Masjid");
        type(post, R.id.edit_text_field_jam, "08:00");
        click(post, R.id.fabSubmitPost);
        assertNull(read("rbk/jadwal"));
        assertNull(read("rbk/jadwal-posts"));

        signIn("ana@rbk.id");
        post = Robolectric.setupActivity(PostJadwalActivity.class);
        click(post, R.id.fabSubmitPost);
        // An empty form errs only on tema, and once tema is set only hari_tanggal errs, so each
        // submit is expected to flag just the first empty field.
        assertOnlyError(post, 0);
        type(post, R.id.edit_text_field_tema, "Tafsir Juz 30");
        click(post, R.id.fabSubmitPost);
        assertOnlyError(post, 1);

        FragmentManager fragments = post.getSupportFragmentManager();
        click(post, R.id.edit_text_field_hari_tanggal);
        // The month is zero-based: 2026, 11, 16 is 16 December 2026, which the next assert expects
        // as an English Wednesday.
        post.onDateSet((CalendarDatePickerDialogFragment) fragments.findFragmentByTag("fragment_date_picker_name"), 2026, 11, 16);
        click(post, R.id.edit_text_field_jam);
        // Hour 9 and minute 5 are expected back zero-padded as 09:05.
        post.onTimeSet((RadialTimePickerDialogFragment) fragments.findFragmentByTag("timePickerDialogFragment"), 9, 5);
        assertEquals("Wednesday, 16 December 2026", text(post, R.id.edit_text_field_hari_tanggal));
        assertEquals("09:05", text(post, R.id.edit_text_field_jam));
        type(post, R.id.edit_text_field_ustadz, "Ustadz Ali");
        type(post, R.id.edit_text_field_tempat, "Masjid Raya");
        click(post, R.id.fabSubmitPost);
        // rbk/jadwal was asserted empty above, so after one post it holds a single pushed key. The
        // same key is expected under the user's jadwal-posts node, with the jam field stored as
        // waktu.
        Object key = ((Map<?, ?>) read("rbk/jadwal")).keySet().iterator().next();
        Map<?, ?> written = Map.of(key, Map.of("uid", uid, "tema", "Tafsir Juz 30", "hari_tanggal", "Wednesday, 16 December 2026",
                "ustadz", "Ustadz Ali", "tempat", "Masjid Raya", "waktu", "09:05"));
        assertEquals(written, read("rbk/jadwal"));
        assertEquals(written, read("rbk/jadwal-posts/" + uid));
        assertTrue(post.isFinishing());
    }

    private static void assertOnlyError(PostJadwalActivity post, int field) {
        for (int i = 0; i < LAYOUTS.length; i++) {
            CharSequence error = ((TextInputLayout) post.findViewById(LAYOUTS[i])).getError();
            // A missing error reads as null, so every other layout must have none.
            assertEquals(i == field ? "Tidak Boleh Kosong" : null, error == null ? null : error.toString());
        }
    }

    private static void type(PostJadwalActivity post, int id, String text) {
        ((TextView) post.findViewById(id)).setText(text);
    }

    private static String text(PostJadwalActivity post, int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }
}
