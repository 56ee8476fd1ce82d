/*
 * Defines the numeric codes of a command set as fixed int constants, an enum that gives each
 * command its code, and two enums that hold byte values for box colours and light modes. Each enum
 * keeps its value in a private field set by its constructor and returns it through a getter.
 * Nothing else in the file reads or changes those fields.
 */
package com.renrelio.aurabulb.bluetooth;

public class SppProc {
    /**
     * Six small codes from 1 to 6, then two one-byte codes, 0x55 and 0xAA. As public static final
     * ints they are compile-time constants, copied into any class that reads them.
     */
    public static final int PACK_PREFIX = 1;
    public static final int PACK_SUFFIX = 2;
    public static final int PACK_REPLACE_PREFIX = 3;
    public static final int PACK_REPLACE_A = 4;
    public static final int PACK_REPLACE_B = 5;
    public static final int PACK_REPLACE_C = 6;
    public static final int PACK_ACCEPT = 0x55;
    public static final int PACK_ERROR = 0xAA;

    /**
     * Codes run in order from 4 to 43, then jump to hex values between 0x30 and 0x50 that are
     * listed out of order, so ordinal() differs from value(). For example, SPP_COMMAND_CHECK has
     * ordinal 0 but value 4.
     */
    public static enum CMD_TYPE {
        SPP_COMMAND_CHECK(4),    SPP_CHANGE_MODE(5),   SPP_GET_PLAY_NAME(6),   SPP_GET_MUSIC_LIST(7),          SPP_SET_VOL(8),
        SPP_GET_VOL(9),          SPP_SET_PLAY_STATUS(10),SPP_GET_PLAY_STATUS(11),SPP_SET_EQ_MODE(12),
        SPP_GET_EQ_MODE(13),     SPP_SET_PLAY_MODE(14),   SPP_GET_PLAY_MODE(15), SPP_GET_VOLTAGE(16),

        SPP_SET_PLAY_MUSICID(17),SPP_SET_LAST_NEXT(18),  SPP_GET_STDB_MODE(19),  SPP_SEND_LIST_OVER(20),
        SPP_SEND_TF_STATUS(21),  SPP_GET_FM_LIST(22),     SPP_SET_FM_PLAY_ID(23), SPP_SET_SYSTEM_TIME(24),
        SPP_GET_ALARM_TIME(25),  SPP_SET_ALARM_TIME(26),

        SPP_SET_PLAY_BACK_FORWARD_START(27),SPP_SET_PLAY_BACK_FORWARD_STOP(28),
        SPP_GET_PRODUCE_NAME(29),SPP_GET_SOFTWARE_VERSION(30), SPP_GET_PRODUCER_SERIAL_ID(31),  SPP_GET_RECORD_COUNT(32),
        SPP_GET_REC_CONTENT_BY_ID(33),
        SPP_SYNCH_SYSTEM_TIME(34),
        SPP_SET_USERINFO(35),    SPP_SYNCH_USERINFO(36),
        SPP_SHOW_BT_MUSICINFO(37), SPP_SHOW_BT_MUSICNAME(38),
        SPP_GET_FM_CURRENT_FREQ(39), SPP_SET_FM_CURRENT_FREQ(40),SPP_GET_FM_MAX_MIN_FREQ(41),
        SPP_SET_FM_AUTOMATIC_SEARCH(42),  SPP_GET_FM_COUNT_OR_FREQ(43),

        /**
         * From here on the hex codes sit above the decimal run. 0x30 is 48, so no constant in this
         * enum uses 44 to 47.
         */
        SPP_LIGHT_ADJUST_LEVEL(0x32),

        SPP_SET_SLEEP_TIME(0x40),   SPP_SET_SLEEP_SCENE(0x41),   SPP_GET_ALARM_TIME_SCENE(0x42), SPP_SET_ALARM_TIME_SCENE(0x43),
        SPP_SET_BOX_MODE(0x45),     SPP_LIEGHT_GET_LIGHT_MODE(0x46),
        SPP_SET_BOX_RGB(0x47),      SPP_LIEGHT_GET_LIGHT_COLOR(0x48),  SPP_SET_BOX_COLOR(0x44),
        SPP_SET_MUL_BOX_COLOR(0x49),
        SPP_SET_TEM(0x4C),          SPP_SET_ANDROID_ANCS(0x50),//通知设置
        /**
         * Listed after 0x50 yet holds the lowest hex codes, 0x30 and 0x31, another case where
         * declaration order is not code order.
         */
        SPP_LIGHT_TURN_ON_OFF(0x30), SPP_LIGHT_CURRENT_LEVEL(0x31),

        SPP_GET_ALARM_TIME_EXT(0x33), SPP_SET_ALARM_TIME_EXT(0x34),
        SPP_COLOR_ADJUST(0x35),

        SPP_LIGHT_SET_MODE(0x38);

        private int _value;
        private CMD_TYPE(int data){
            _value = data;
        }

        /**
         * Returns the code given at construction. Because ordinal() does not match it, callers
         * need this method to get the code.
         */
        public int value(){
            return _value;
        }
    }

    /**
     * Byte values 0 to 7 each appear once but not in name order. COLOR3 is 0x04 while COLOR4 is
     * 0x03, COLOR5 is 0x06 while COLOR6 is 0x05, and COLOR8 is 0x00.
     */
    public enum BOX_COLOR{
        COLOR1( (byte)0x01), COLOR2((byte)0x02),
        COLOR3((byte)0x04), COLOR4((byte)0x03),
        COLOR5((byte)0x06), COLOR6((byte)0x05),
        COLOR7((byte)0x07), COLOR8((byte)0x00);

        private byte color_byte;
        private BOX_COLOR(byte b){
            color_byte = b;
        }
        public byte getByte(){
            return color_byte;
        }
    }

    /**
     * Each mode wraps a one-byte array whose single value equals its ordinal, from CLOCK at 0x00
     * to COUNT_DOWN at 0x07.
     */
    public enum LIGHT_MODE {
        CLOCK(new byte[]{0x00}),        TEMPRETURE(new byte[]{0x01}),       COLOR_LIGHT(new byte[]{0x02}),
        SOUND_LIGHT(new byte[]{0x03}),  FOREST(new byte[]{0x04}),           MARQUEEN(new byte[]{0x05}),
        COLOR_PIECE(new byte[]{0x06}),  COUNT_DOWN(new byte[]{0x07});

        private byte[] cmd_data;
        private LIGHT_MODE(byte[] bytes){
            cmd_data = bytes;
        }

        /**
         * Returns the stored array itself, of length one, instead of building a new array on each
         * call.
         */
        public byte[] getCmd_data(){
            return cmd_data;
        }
    }

}
