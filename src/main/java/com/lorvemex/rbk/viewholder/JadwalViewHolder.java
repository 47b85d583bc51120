/*
 * Holds the views of one schedule row and fills them from a Jadwal. Views are looked up once in
 * the constructor and then rebound for each record. bindToPost sets text, typeface and the delete
 * click handler, and showDeletePost reveals the delete icon.
 */
package com.lorvemex.rbk.viewholder;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.radiotazkiyah.channel.riss.R;
import com.lorvemex.rbk.model.Jadwal;

public class JadwalViewHolder extends RecyclerView.ViewHolder {

    public TextView temaView;
    public TextView hariTanggalView;
    public TextView ustadzView;
    public TextView tempatView;
    public TextView waktuView;
    public ImageView deleteView;


    public JadwalViewHolder(View itemView) {
        super(itemView);
        temaView = itemView.findViewById(R.id.postTema);
        hariTanggalView = itemView.findViewById(R.id.postHariTanggal);
        ustadzView = itemView.findViewById(R.id.postUstadz);
        tempatView = itemView.findViewById(R.id.postTempat);
        waktuView = itemView.findViewById(R.id.postWaktu);
        deleteView = itemView.findViewById(R.id.postDelete);
    }

    /**
     * Sets all five texts and fonts and attaches the caller's delete handler. It never changes the
     * delete icon's visibility.
     */
    public void bindToPost(Jadwal jadwal, Typeface typeface, View.OnClickListener deleteClickListener) {
        temaView.setText(jadwal.tema);
        hariTanggalView.setText(jadwal.hari_tanggal);
        ustadzView.setText(jadwal.ustadz);
        tempatView.setText(jadwal.tempat);
        waktuView.setText(jadwal.waktu);

        temaView.setTypeface(typeface);
        hariTanggalView.setTypeface(typeface);
        ustadzView.setTypeface(typeface);
        tempatView.setTypeface(typeface);
        waktuView.setTypeface(typeface);

        deleteView.setOnClickListener(deleteClickListener);

    }

    /**
     * Only makes the icon visible; nothing in this class hides it again.
     */
    public void showDeletePost(){
        deleteView.setVisibility(View.VISIBLE);
    }

}
