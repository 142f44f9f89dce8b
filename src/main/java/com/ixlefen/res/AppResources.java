/*
 * Holds integer identifiers for boolean, color, dimension, drawable, layout, view, integer and
 * attribute resources, grouped into nested holder classes by kind so callers can refer to them by
 * name instead of by number. There are no methods and no mutable fields of its own: every member
 * is public static final, and the int fields are compile-time constants that Java copies into each
 * class that reads them, so a changed value reaches other classes only once they are recompiled.
 * The Styleable group ties the rest together: its int arrays list attribute identifiers, most of
 * them equal to values in Attrs, and its index constants give each attribute's position within
 * those arrays.
 */
package com.ixlefen.res;

/**
 * Declared final with no instance members, so the nested classes serve purely as groupings and a
 * value is reached through the group name followed by the constant name.
 */
public final class AppResources {

	/**
	 * Boolean resource identifiers; each int names an entry rather than holding the flag, so a
	 * resource lookup is needed to obtain true or false.
	 */
	public static final class Bools{
		public static final int default_circle_indicator_centered = 2131165191;
		public static final int default_circle_indicator_snap = 2131165192;
	}
	
	/**
	 * Color resource identifiers; as in every group here, the int names a color entry rather than
	 * encoding the color, so it must be resolved before use as a color value.
	 */
	public static final class Colors{
		public static final int background_tab_pressed = 2131230733;
		public static final int default_circle_indicator_fill_color = 2131230767;
		public static final int default_circle_indicator_page_color = 2131230768;
		public static final int default_circle_indicator_stroke_color = 2131230769;
		public static final int indicator_color = 2131230807;
		public static final int item_background = 2131230812;
		public static final int item_header_background = 2131230813;
		public static final int main_tab_selected = 2131230829;
		public static final int selector_background = 2131230861;
		public static final int split_line = 2131230868;
		public static final int stock_rise = 2131230869;
		public static final int stock_slumped = 2131230871;
		public static final int tab_button_font_selected = 2131230884;
		public static final int tab_button_font_unselected = 2131230885;
		public static final int transparent = 2131230893;
	}

	public static final class Dimens{
		public static final int default_circle_indicator_radius = 2131296324;
		public static final int default_circle_indicator_stroke_width = 2131296325;
	}

	/**
	 * Drawable identifiers, listed by name; here the name order and the numeric order happen to
	 * coincide, unlike in ViewIds.
	 */
	public static final class Drawables{
		public static final int background_tab = 2130837609;
		public static final int emoji_bg = 2130837894;
		public static final int emoji_ime_bg = 2130837895;
		public static final int ic_emoji_people_light = 2130837922;
		public static final int ic_emoji_people_light_activated = 2130837923;
		public static final int ic_emoji_people_light_normal = 2130837924;
		public static final int ic_emoji_recent_light = 2130837925;
		public static final int ic_emoji_recent_light_activated = 2130837926;
		public static final int ic_emoji_recent_light_normal = 2130837927;
		public static final int ic_launcher = 2130837928;
		public static final int ic_no_emoji_history_light = 2130837929;
		public static final int list_item_hold_change_stock_selector = 2130838064;
		public static final int list_item_selector = 2130838070;
		/**
		 * The qnemoji_first entries come in pairs numbered 01 to 32, an l entry followed by an s
		 * entry with consecutive values, so the l entry of pair n equals qnemoji_first_01l plus
		 * 2(n-1) and the s entry is one higher; for pair 05 that gives 2130838226 + 8 =
		 * 2130838234, matching qnemoji_first_05l. Code that computes an identifier this way
		 * depends on the pairs staying contiguous.
		 */
		public static final int qnemoji_first_01l = 2130838226;
		public static final int qnemoji_first_01s = 2130838227;
		public static final int qnemoji_first_02l = 2130838228;
		public static final int qnemoji_first_02s = 2130838229;
		public static final int qnemoji_first_03l = 2130838230;
		public static final int qnemoji_first_03s = 2130838231;
		public static final int qnemoji_first_04l = 2130838232;
		public static final int qnemoji_first_04s = 2130838233;
		public static final int qnemoji_first_05l = 2130838234;
		public static final int qnemoji_first_05s = 2130838235;
		public static final int qnemoji_first_06l = 2130838236;
		public static final int qnemoji_first_06s = 2130838237;
		public static final int qnemoji_first_07l = 2130838238;
		public static final int qnemoji_first_07s = 2130838239;
		public static final int qnemoji_first_08l = 2130838240;
		public static final int qnemoji_first_08s = 2130838241;
		public static final int qnemoji_first_09l = 2130838242;
		public static final int qnemoji_first_09s = 2130838243;
		public static final int qnemoji_first_10l = 2130838244;
		public static final int qnemoji_first_10s = 2130838245;
		public static final int qnemoji_first_11l = 2130838246;
		public static final int qnemoji_first_11s = 2130838247;
		public static final int qnemoji_first_12l = 2130838248;
		public static final int qnemoji_first_12s = 2130838249;
		public static final int qnemoji_first_13l = 2130838250;
		public static final int qnemoji_first_13s = 2130838251;
		public static final int qnemoji_first_14l = 2130838252;
		public static final int qnemoji_first_14s = 2130838253;
		public static final int qnemoji_first_15l = 2130838254;
		public static final int qnemoji_first_15s = 2130838255;
		public static final int qnemoji_first_16l = 2130838256;
		public static final int qnemoji_first_16s = 2130838257;
		public static final int qnemoji_first_17l = 2130838258;
		public static final int qnemoji_first_17s = 2130838259;
		public static final int qnemoji_first_18l = 2130838260;
		public static final int qnemoji_first_18s = 2130838261;
		public static final int qnemoji_first_19l = 2130838262;
		public static final int qnemoji_first_19s = 2130838263;
		public static final int qnemoji_first_20l = 2130838264;
		public static final int qnemoji_first_20s = 2130838265;
		public static final int qnemoji_first_21l = 2130838266;
		public static final int qnemoji_first_21s = 2130838267;
		public static final int qnemoji_first_22l = 2130838268;
		public static final int qnemoji_first_22s = 2130838269;
		public static final int qnemoji_first_23l = 2130838270;
		public static final int qnemoji_first_23s = 2130838271;
		public static final int qnemoji_first_24l = 2130838272;
		public static final int qnemoji_first_24s = 2130838273;
		public static final int qnemoji_first_25l = 2130838274;
		public static final int qnemoji_first_25s = 2130838275;
		public static final int qnemoji_first_26l = 2130838276;
		public static final int qnemoji_first_26s = 2130838277;
		public static final int qnemoji_first_27l = 2130838278;
		public static final int qnemoji_first_27s = 2130838279;
		public static final int qnemoji_first_28l = 2130838280;
		public static final int qnemoji_first_28s = 2130838281;
		public static final int qnemoji_first_29l = 2130838282;
		public static final int qnemoji_first_29s = 2130838283;
		public static final int qnemoji_first_30l = 2130838284;
		public static final int qnemoji_first_30s = 2130838285;
		public static final int qnemoji_first_31l = 2130838286;
		public static final int qnemoji_first_31s = 2130838287;
		public static final int qnemoji_first_32l = 2130838288;
		public static final int qnemoji_first_32s = 2130838289;
		public static final int seek_bar = 2130838330;
		public static final int seek_bar_background = 2130838331;
		public static final int seek_bar_progress = 2130838332;
		public static final int seek_bar_progress_fill = 2130838333;
		public static final int seekbar_arrow_left = 2130838336;
		public static final int seekbar_arrow_left_press = 2130838337;
		public static final int seekbar_arrow_right = 2130838338;
		public static final int seekbar_arrow_right_press = 2130838339;
		public static final int seekbar_left_arrow_selector = 2130838340;
		public static final int seekbar_right_arrow_selector = 2130838341;
		public static final int seekbar_text_bg = 2130838342;
		public static final int seekbar_thumb = 2130838343;
		public static final int sym_keyboard_delete_holo = 2130838435;
		public static final int tab_btn_bg_pressed = 2130838436;
		public static final int tab_button_font_selector = 2130838437;
		public static final int tab_button_indicator_selector = 2130838438;
	}

	public static final class Layout2{
		public static final int emoji_cell = 2130903219;
		public static final int emoji_grid = 2130903220;
		public static final int emoji_keyboard = 2130903221;
		public static final int layout_adjust_seek_bar = 2130903272;
		public static final int layout_tab_button = 2130903309;
		public static final int tab_emoji_qq = 2130903488;
		public static final int tab_emoji_recent = 2130903489;
	}

	/**
	 * View identifiers, listed by name, so their values are not in ascending order: grid
	 * (2131362535) comes after child_pager (2131362799) yet is smaller.
	 */
	public static final class ViewIds{
		public static final int btn_decrease = 2131362658;
		public static final int btn_increase = 2131362660;
		public static final int child_pager = 2131362799;
		public static final int grid = 2131362535;
		public static final int image = 2131361868;
		public static final int imageCommet = 2131362534;
		public static final int indicator = 2131362617;
		public static final int item_view = 2131362533;
		public static final int layout_seek_bar = 2131362657;
		public static final int no_recent = 2131363136;
		public static final int parent_pager = 2131362536;
		public static final int seek_bar = 2131362659;
		public static final int title = 2131361872;
		public static final int tv_percent = 2131362656;
	}

	public static final class IntegerRes{
		public static final int default_circle_indicator_orientation = 2131427332;
	}

	/**
	 * Attribute identifiers, listed by name rather than by value, so isDynamic (2130772040) sits
	 * before pageColor (2130772022). Several of these values are repeated inside the Styleable
	 * arrays, so changing one here without the matching array entry leaves the two groups naming
	 * different attributes.
	 */
	public static final class Attrs{
		public static final int centered = 2130772020;
		public static final int fillColor = 2130772021;
		public static final int isDynamic = 2130772040;
		public static final int pageColor = 2130772022;
		public static final int pstsDividerColor = 2130772055;
		public static final int pstsDividerPadding = 2130772059;
		public static final int pstsIndicatorColor = 2130772053;
		public static final int pstsIndicatorHeight = 2130772057;
		public static final int pstsScrollOffset = 2130772061;
		public static final int pstsShouldExpand = 2130772063;
		public static final int pstsTabBackground = 2130772062;
		public static final int pstsTabPaddingLeftRight = 2130772060;
		public static final int pstsTextAllCaps = 2130772064;
		public static final int pstsUnderlineColor = 2130772054;
		public static final int pstsUnderlineHeight = 2130772058;
		public static final int radius = 2130772023;
		public static final int snap = 2130772024;
		public static final int strokeColor = 2130772025;
		public static final int strokeWidth = 2130772026;
		public static final int titleText = 2130772138;
		public static final int vpiCirclePageIndicatorStyle = 2130771972;
	}

	/**
	 * Each int array lists attribute identifiers for one component name, and each constant named
	 * after that array is an index into it, not an identifier. Entries sit in ascending numeric
	 * order, so inserting one would shift every later position and every index constant that
	 * points past it.
	 */
	public static final class Styleable{
		/**
		 * Positions 0 and 1 hold values outside the Attrs group, addressed by
		 * CirclePageIndicator_android_orientation and CirclePageIndicator_android_background;
		 * positions 2 through 8 repeat Attrs.centered, fillColor, pageColor, radius, snap,
		 * strokeColor and strokeWidth, whose values run from 2130772020 to 2130772026.
		 */
		public static final int[] CirclePageIndicator = {16842948, 16842964, 2130772020, 2130772021, 2130772022, 2130772023,
				2130772024, 2130772025, 2130772026};
		/**
		 * The index constants are listed alphabetically, not by position, so background (1)
		 * appears before orientation (0).
		 */
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_android_orientation = 0;
		/**
		 * Worked lookup: CirclePageIndicator[CirclePageIndicator_snap] is CirclePageIndicator[6],
		 * which is 2130772024, the same value as Attrs.snap.
		 */
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_fillColor = 3;
		public static final int CirclePageIndicator_pageColor = 4;
		public static final int CirclePageIndicator_radius = 5;
		public static final int CirclePageIndicator_snap = 6;
		public static final int CirclePageIndicator_strokeColor = 7;
		public static final int CirclePageIndicator_strokeWidth = 8;
		/**
		 * Single-entry array; Emojicon_isDynamic is 0, and Emojicon[0] equals Attrs.isDynamic
		 * (2130772040).
		 */
		public static final int[] Emojicon = {2130772040};
		public static final int Emojicon_isDynamic = 0;
		/**
		 * Twelve entries running from 2130772053 to 2130772064 in steps of one, so each index
		 * constant below equals its attribute's value minus 2130772053; for pstsScrollOffset,
		 * 2130772061 - 2130772053 = 8, matching PagerSlidingTabStrip_pstsScrollOffset.
		 */
		public static final int[] PagerSlidingTabStrip = {2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058,
				2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064};
		/**
		 * Listed alphabetically, so the true position order (indicator color 0, underline color 1,
		 * divider color 2) differs from the order in which the constants appear.
		 */
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 8;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 10;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 5;
		/**
		 * Single-entry array whose only element equals Attrs.titleText, read at position
		 * TabButton_titleText, which is 0.
		 */
		public static final int[] TabButton = {2130772138};
		public static final int TabButton_titleText = 0;
	}
}
