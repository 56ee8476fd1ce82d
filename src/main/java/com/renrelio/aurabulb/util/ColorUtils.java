/*
 * Converts a bulb color byte into a color resource id through one static switch, with no other
 * state.
 */
package com.renrelio.aurabulb.util;

import com.renrelio.aurabulb.R;

/**
 * Maps a bulb color byte to its color resource.
 */
public class ColorUtils {

    public static int getColorByData(byte data) {
        int color = 0;

        // The ids do not follow byte order: for example 0x03 gives color4 while 0x04 gives color3,
        // and 0x05 gives color6 while 0x06 gives color5.
        switch (data) {
            case 0x01:
                color = R.color.color1;
                break;
            case 0x02:
                color = R.color.color2;
                break;
            case 0x04:
                color = R.color.color3;
                break;
            case 0x07:
                color = R.color.color7;
                break;
            case 0x03:
                color = R.color.color4;
                break;
            case 0x06:
                color = R.color.color5;
                break;
            case 0x05:
                color = R.color.color6;
                break;
            // Byte 0x00 and any value outside 0x01 to 0x07, such as 0x08 or a negative byte, all
            // fall back to color8.
            case 0x00:
                color = R.color.color8;
                break;
            default:
                color = R.color.color8;
                break;
        }

        return color;
    }
}
