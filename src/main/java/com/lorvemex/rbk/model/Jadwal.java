/*
 * A schedule record stored in and read from Firebase Realtime Database. Its public fields map
 * directly to stored keys, and the no-argument constructor lets the database build instances from
 * snapshots.
 */
package com.lorvemex.rbk.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in a snapshot that have no matching field are ignored instead of failing the mapping.
 */
@IgnoreExtraProperties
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

    @Exclude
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
