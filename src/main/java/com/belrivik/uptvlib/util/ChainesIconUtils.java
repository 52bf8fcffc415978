/*
 * Maps integer channel ids to Android resource ids: a drawable for each channel's icon and a
 * string resource for each channel's live URL. Both maps are built once when the class loads and
 * are only read afterwards by two static lookups. Each lookup falls back to the resource for id 1
 * when the id has no entry, so callers always get a usable resource id.
 */
package com.belrivik.uptvlib.util;

import android.content.Context;

import com.belrivik.uptvlib.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChainesIconUtils {

    /**
     * Filled with ids 1 to 27 during static initialisation and wrapped as unmodifiable, so no
     * lookup can alter it. Ids 21 and 27 map to the same drawable.
     */
    private static final Map<Integer, Integer> MAP_CHANNEL = createMap();
    /**
     * Covers ids 1 to 26 only, so id 27 has an icon here but no live URL entry.
     */
    private static final Map<Integer, Integer> MAP_CHANNEL_LIVE = createMapLive();
    private Context mContext;

    private static Map<Integer, Integer> createMap() {
        Map<Integer, Integer> myMap = new HashMap<>();
        myMap.put(1, R.drawable.tf1_solo);
        myMap.put(2, R.drawable.france_2_solo);
        myMap.put(3, R.drawable.france_3_solo);
        myMap.put(4, R.drawable.canal_solo);
        myMap.put(5, R.drawable.france_5_solo);
        myMap.put(6, R.drawable.m6_solo);
        myMap.put(7, R.drawable.arte_solo);
        myMap.put(8, R.drawable.d8_solo);
        myMap.put(9, R.drawable.w9_solo);
        myMap.put(10, R.drawable.tmc_solo);
        myMap.put(11, R.drawable.nt1_solo);
        myMap.put(12, R.drawable.nrj_solo);
        myMap.put(13, R.drawable.lcp_solo);
        myMap.put(14, R.drawable.france_4_solo);
        myMap.put(15, R.drawable.bfm_solo);
        myMap.put(16, R.drawable.itele_solo);
        myMap.put(17, R.drawable.d17_solo);
        myMap.put(18, R.drawable.gulli_solo);
        myMap.put(19, R.drawable.france_o_solo);
        myMap.put(20, R.drawable.hd1_solo);
        myMap.put(21, R.drawable.l_equipe_solo);
        myMap.put(22, R.drawable._6ster_solo);
        myMap.put(23, R.drawable.numero_23_solo);
        myMap.put(24, R.drawable.rmc_solo);
        myMap.put(25, R.drawable.cherie_solo);
        myMap.put(26, R.drawable.lci_solo);
        myMap.put(27, R.drawable.l_equipe_solo);
        return Collections.unmodifiableMap(myMap);
    }
    private static Map<Integer, Integer> createMapLive() {
        Map<Integer, Integer> myMap = new HashMap<>();
        myMap.put(1, R.string.url_channel_1);
        myMap.put(2, R.string.url_channel_2);
        myMap.put(3, R.string.url_channel_3);
        myMap.put(4, R.string.url_channel_4);
        myMap.put(5, R.string.url_channel_5);
        myMap.put(6, R.string.url_channel_6);
        myMap.put(7, R.string.url_channel_7);
        myMap.put(8, R.string.url_channel_8);
        myMap.put(9, R.string.url_channel_9);
        myMap.put(10, R.string.url_channel_10);
        myMap.put(11, R.string.url_channel_11);
        myMap.put(12, R.string.url_channel_12);
        myMap.put(13, R.string.url_channel_13);
        myMap.put(14, R.string.url_channel_14);
        myMap.put(15, R.string.url_channel_15);
        myMap.put(16, R.string.url_channel_16);
        myMap.put(17, R.string.url_channel_17);
        myMap.put(18, R.string.url_channel_18);
        myMap.put(19, R.string.url_channel_19);
        myMap.put(20, R.string.url_channel_20);
        myMap.put(21, R.string.url_channel_21);
        myMap.put(22, R.string.url_channel_22);
        myMap.put(23, R.string.url_channel_23);
        myMap.put(24, R.string.url_channel_24);
        myMap.put(25, R.string.url_channel_25);
        myMap.put(26, R.string.url_channel_26);
        return Collections.unmodifiableMap(myMap);
    }
    /**
     * Returns a drawable resource id rather than an image, so the caller must resolve it with its
     * own Context. For example, id 5 yields france_5_solo, while id 0 or 28 gets null from the map
     * and keeps the tf1_solo default.
     */
    public static int getIconDrawable(int idChannel) {
        Integer icon = R.drawable.tf1_solo;
        try {
            // Unknown channels keep the default icon
            Integer found = MAP_CHANNEL.get(idChannel);
            if (found != null) {
                icon = found;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }
    public static int getChannelLive(int idChannel) {
        int icon = R.string.url_channel_1;
        try {
            // A missing id makes get return null, and unboxing that into an int throws
            // NullPointerException. The catch logs it and icon stays url_channel_1, so id 27
            // returns channel 1's URL resource.
            icon = MAP_CHANNEL_LIVE.get(idChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

}
