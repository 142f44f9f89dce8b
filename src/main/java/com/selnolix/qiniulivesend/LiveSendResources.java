/*
 * Holds color resource ids as int constants in the nested Color2 class. ScreenAudioRecord reads
 * k_line_background and passes it to Resources.getColor. Each id is resolved against the app's
 * resources at runtime, so a value that names no color resource makes getColor throw
 * Resources.NotFoundException.
 */
package com.selnolix.qiniulivesend;

public final class LiveSendResources {
    public static final class Color2 {

        public static final int item_background = 0x7f08005c;

        public static final int item_header_background = 0x7f08005d;

        public static final int k_line_background = 0x7f08005f;

        public static final int main_tab_selected = 0x7f08006d;

        public static final int selector_background = 0x7f08008d;

        public static final int split_line = 0x7f080094;

        public static final int stock_rise = 0x7f080095;

        public static final int stock_slumped = 0x7f080097;

        public static final int tab_button_font_selected = 0x7f0800a4;

        public static final int tab_button_font_unselected = 0x7f0800a5;

        public static final int transparent = 0x7f0800ad;
    }
}
