package com.lorvemex.rbk.model;

import com.google.firebase.b.f_2;
import com.google.firebase.b.h_2;

import java.util.HashMap;
import java.util.Map;

/**
 * FirebaseRecyclerOptions builds rows from Jadwal.class, so the public fields and the public
 * no-argument constructor must stay.
 */
@h_2
public class Jadwal {

    public String uid;
    public String tema;
    public String hari_tanggal;
    public String ustadz;
    public String tempat;
    public String waktu;

    public Jadwal() {
    }

    public Jadwal(String uid, String tema, String hari_tanggal, String ustadz, String tempat, String waktu) {
        this.uid = uid;
        this.tema = tema;
        this.hari_tanggal = hari_tanggal;
        this.ustadz = ustadz;
        this.tempat = tempat;
        this.waktu = waktu;
    }

    @f_2
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("tema", tema);
        result.put("hari_tanggal", hari_tanggal);
        result.put("ustadz", ustadz);
        result.put("tempat", tempat);
        result.put("waktu", waktu);
        return result;
    }

}
