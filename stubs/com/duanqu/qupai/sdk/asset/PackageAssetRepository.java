/*
 * Stand-in for the Qupai recorder SDK: the music the recorder offers.
 */
package com.duanqu.qupai.sdk.asset;

import java.util.ArrayList;
import java.util.List;

public class PackageAssetRepository {
    private final List<String[]> music = new ArrayList<>();

    public void addMusic(int position, String name, String musicPath) {
        music.add(Math.min(Math.max(position, 0), music.size()), new String[]{name, musicPath});
    }
}
