/*
 * Maps avatar indexes 1 to 6 to bundled drawables, and builds or parses avatar file names of the
 * form "tx_<n>.png".
 */
package com.netease.nim.uikit.custom.util;

import com.netease.nim.uikit.R;

import java.util.Random;

public class RandomUtil {
    private static int[] avatarIds = new int[]{
            R.drawable.tx_1,
            R.drawable.tx_2,
            R.drawable.tx_3,
            R.drawable.tx_4,
            R.drawable.tx_5,
            R.drawable.tx_6
    };

    public static int randomInt(int a, int b) {
        Random random = new Random();
        // Both ends are included: randomInt(1, 6) calls nextInt(6) and adds 1, giving 1 to 6; b
        // must be at least a.
        return random.nextInt(b + 1 - a) + a;
    }

    public static int getAvatarIdByIndex(int index) {
        if (index < 1 || index > 6) {
            throw new RuntimeException("index is error");
        }
        return avatarIds[index - 1];
    }

    public static int getAvatarIdByName(String name) {
        int length = name.length();
        if (length < 4) {
            throw new RuntimeException("name is error, name=" + name);
        }
        // Reads only the character at position 3, so "tx_4.png" gives 4 and avatarIds[3]; a
        // non-digit there throws NumberFormatException.
        int index = Integer.valueOf(name.substring(3, length).substring(0, 1));
        if (index < 1 || index > 6) {
            throw new RuntimeException("index is error, index=" + index + ", name=" + name);
        }
        return avatarIds[index - 1];
    }

    public static String getAvatarNameByIndex(int index) {
        return "tx_" + index + ".png";
    }

    public static String getRandomAvatar() {
        int index = randomInt(1, 6);
        return "tx_" + index + ".png";
    }
}
