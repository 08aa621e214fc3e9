/*
 * Holds Android resource ids as int constants, grouped into nested classes by resource kind. A few
 * constants copy a field of the generated R class. Most hold a literal id whose hexadecimal form
 * is written into the constant's name, such as STRING_7F0B0007 = 2131427335 = 0x7F0B0007.
 * Styleable pairs arrays of attribute ids with the position of each attribute inside its array,
 * and Attr repeats those same attribute ids as single constants.
 */
package com.solvinia.android.res;

import com.huhoochat.R;

/**
 * Resource ids used by the library; each constant is named after its id value.
 */
public final class AppResourceIds {
	/**
	 * Attribute arrays and the index of each attribute within its array.
	 */
	public static final class Styleable {
		/**
		 * Each INDEX_ATTR_x is the position of attribute x in the ATTRS array whose range covers
		 * it, counted from that array's first id. Example: INDEX_ATTR_7F010035 = 14 because 0x35 -
		 * 0x27 = 14, and ATTRS_7F010027_TO_7F010039[14] is 2130772021, the value of
		 * Attr.ATTR_7F010035.
		 */
		public static final int INDEX_ATTR_7F010035 = 14;
		public static final int INDEX_ATTR_7F01002B = 4;
		public static final int INDEX_ATTR_7F010030 = 9;
		public static final int INDEX_ATTR_7F010027 = 0;
		public static final int INDEX_ATTR_7F010036 = 15;
		public static final int INDEX_ATTR_7F010034 = 13;
		public static final int INDEX_ATTR_7F01002C = 5;
		public static final int INDEX_ATTR_7F010032 = 11;
		/**
		 * Index values repeat across arrays: 7F010048, 7F010027 and 7F01001A are all 0, so an
		 * index has meaning only together with the array that contains its attribute.
		 */
		public static final int INDEX_ATTR_7F010048 = 0;
		public static final int INDEX_ATTR_7F01001D = 3;
		public static final int INDEX_ATTR_7F010024 = 10;
		public static final int INDEX_ATTR_7F010023 = 9;
		public static final int INDEX_ATTR_7F010022 = 8;
		public static final int INDEX_ATTR_7F010025 = 11;
		public static final int INDEX_ATTR_7F010026 = 12;
		public static final int INDEX_ATTR_7F010021 = 7;
		public static final int INDEX_ATTR_7F01001E = 4;
		public static final int INDEX_ATTR_7F01001F = 5;
		public static final int INDEX_ATTR_7F010020 = 6;
		/**
		 * These three, together with 7F01001D through 7F010026, fill positions 0 to 12 of
		 * ATTRS_7F01001A_TO_7F010026, one each, with no gaps.
		 */
		public static final int INDEX_ATTR_7F01001A = 0;
		public static final int INDEX_ATTR_7F01001B = 1;
		public static final int INDEX_ATTR_7F01001C = 2;
		public static final int INDEX_ATTR_7F010037 = 16;
		public static final int INDEX_ATTR_7F010033 = 12;
		public static final int INDEX_ATTR_7F01002D = 6;
		public static final int INDEX_ATTR_7F010039 = 18;
		public static final int INDEX_ATTR_7F01002F = 8;
		public static final int INDEX_ATTR_7F01002E = 7;
		public static final int INDEX_ATTR_7F010038 = 17;
		public static final int INDEX_ATTR_7F010028 = 1;
		public static final int INDEX_ATTR_7F01002A = 3;
		public static final int INDEX_ATTR_7F010031 = 10;
		public static final int INDEX_ATTR_7F010029 = 2;
		/**
		 * Thirteen consecutive attribute ids, 2130771994 through 2130772006, in ascending order;
		 * reordering them would shift the element that every matching INDEX_ATTR constant points
		 * to.
		 */
		public static final int[] ATTRS_7F01001A_TO_7F010026 = {2130771994, 2130771995, 2130771996, 2130771997,
				2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
				2130772006};
		/**
		 * Nineteen consecutive ids, 2130772007 through 2130772025, read with indexes 0 to 18.
		 */
		public static final int[] ATTRS_7F010027_TO_7F010039 = {2130772007, 2130772008, 2130772009, 2130772010,
				2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018,
				2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
		/**
		 * One-element array holding the same id as Attr.ATTR_7F010048, read with index 0.
		 */
		public static final int[] ATTRS_7F010048 = {2130772040};
	}

	public static final class Style {
		/**
		 * An R reference takes its value from the generated R class when this class initializes,
		 * so it follows R if R is regenerated; the literal ids below stay fixed and hold only
		 * while the resource table keeps assigning those same numbers.
		 */
		public static final int tab_theme = R.style.tab_theme;
		public static final int STYLE_7F0C0003 = 2131492867;
		public static final int STYLE_7F0C0004 = 2131492868;
		public static final int STYLE_7F0C0005 = 2131492869;
		public static final int STYLE_7F0C0006 = 2131492870;
		/**
		 * Declared without an initializer and set in the static block. A static final assigned
		 * there is not a compile-time constant, so readers load the field at run time instead of
		 * inlining the number, and it cannot serve as a switch case label. Fields initialized on
		 * their declaration with a literal are constants and get inlined.
		 */
		public static final int STYLE_7F0C0007;
		public static final int STYLE_7F0C0010;

		static {
			// Runs once, when Style is first initialized, before other code can read any of its
			// fields.
			STYLE_7F0C0007 = 2131492871;
			STYLE_7F0C0010 = 2131492880;
		}
	}

	public static final class Strings {
		/**
		 * tip_dialog_title and confirm come from R.string; every other constant in this class is a
		 * literal, and all of their names share the 7F0B prefix.
		 */
		public static final int tip_dialog_title = R.string.tip_dialog_title;
		public static final int confirm = R.string.confirm;
		public static final int STRING_7F0B01D9 = 2131427801;
		public static final int STRING_7F0B01DB = 2131427803;
		public static final int STRING_7F0B01DC = 2131427804;
		public static final int STRING_7F0B01DD = 2131427805;
		public static final int STRING_7F0B0007 = 2131427335;
		public static final int STRING_7F0B001A = 2131427354;
		public static final int STRING_7F0B001F;
		public static final int STRING_7F0B0079 = 2131427449;
		public static final int STRING_7F0B007A = 2131427450;
		public static final int STRING_7F0B0089 = 2131427465;
		public static final int STRING_7F0B008E = 2131427470;
		public static final int STRING_7F0B00F6;
		public static final int STRING_7F0B00F9;
		public static final int STRING_7F0B00FD = 2131427581;
		public static final int STRING_7F0B0135;
		public static final int STRING_7F0B013A;
		public static final int STRING_7F0B013B;
		public static final int STRING_7F0B013C;
		public static final int STRING_7F0B013E;
		public static final int STRING_7F0B013F;
		public static final int STRING_7F0B0140;
		public static final int STRING_7F0B0159;
		public static final int STRING_7F0B015B;
		public static final int STRING_7F0B0168;
		public static final int STRING_7F0B016E = 2131427694;
		public static final int STRING_7F0B017C;
		public static final int STRING_7F0B01D4;
		public static final int STRING_7F0B01D6 = 2131427798;
		public static final int STRING_7F0B01D7 = 2131427799;
		public static final int STRING_7F0B01D8 = 2131427800;

		static {
			// Each blank final of Strings must be assigned exactly once here or compilation fails;
			// the order of these assignments does not matter because none reads another.
			STRING_7F0B001F = 2131427359;
			STRING_7F0B00F6 = 2131427574;
			STRING_7F0B00F9 = 2131427577;
			STRING_7F0B0135 = 2131427637;
			STRING_7F0B013A = 2131427642;
			STRING_7F0B013B = 2131427643;
			STRING_7F0B013C = 2131427644;
			STRING_7F0B013E = 2131427646;
			STRING_7F0B013F = 2131427647;
			STRING_7F0B0140 = 2131427648;
			STRING_7F0B0159 = 2131427673;
			STRING_7F0B015B = 2131427675;
			STRING_7F0B0168 = 2131427688;
			STRING_7F0B017C = 2131427708;
			STRING_7F0B01D4 = 2131427796;
		}
	}

	public static final class Layout {
		/**
		 * The six R.layout references resolve at class initialization; nine blank finals are set
		 * in the static block, and LAYOUT_7F0300AA is the only literal given on its declaration.
		 */
		public static final int fragment_tab = R.layout.fragment_tab;
		public static final int fragment_grid = R.layout.fragment_grid;
		public static final int fragment_list = R.layout.fragment_list;
		public static final int fragment_pull_refresh_list = R.layout.fragment_pull_refresh_list;
		public static final int fragment_pull_refresh_section_list = R.layout.fragment_pull_refresh_section_list;
		public static final int loadingDialog = R.layout.loadingDialog;
		public static final int LAYOUT_7F0300A1;
		public static final int LAYOUT_7F0300A6;
		public static final int LAYOUT_7F0300A7;
		public static final int LAYOUT_7F0300A8;
		public static final int LAYOUT_7F0300A9;
		public static final int LAYOUT_7F0300AA = 2130903210;
		public static final int LAYOUT_7F0300AB;
		public static final int LAYOUT_7F030197;
		public static final int LAYOUT_7F030198;
		public static final int LAYOUT_7F0301C8;

		static {
			LAYOUT_7F0300A1 = 2130903201;
			LAYOUT_7F0300A6 = 2130903206;
			LAYOUT_7F0300A7 = 2130903207;
			LAYOUT_7F0300A8 = 2130903208;
			LAYOUT_7F0300A9 = 2130903209;
			LAYOUT_7F0300AB = 2130903211;
			LAYOUT_7F030197 = 2130903447;
			LAYOUT_7F030198 = 2130903448;
			LAYOUT_7F0301C8 = 2130903496;
		}
	}

	public static final class Id {
		/**
		 * These four come from R.id.
		 */
		public static final int grid_view = R.id.grid_view;
		public static final int list_view = R.id.list_view;
		public static final int view_pager = R.id.view_pager;
		public static final int tab_indicator = R.id.tab_indicator;
		/**
		 * These three take their values from R.string, not R.id, so they are string resource ids
		 * kept in Id next to view ids.
		 */
		public static final int authFailed = R.string.authFailed;
		public static final int requestFailed = R.string.requestFailed;
		public static final int serverError = R.string.serverError;
		public static final int ID_7F0A0099 = 2131361945;
		public static final int ID_7F0A009A = 2131361946;
		public static final int ID_7F0A0205;
		public static final int ID_7F0A0743;
		public static final int ID_7F0A00A0 = 2131361952;
		public static final int ID_7F0A0003;
		public static final int ID_7F0A0011;
		public static final int ID_7F0A0012;
		public static final int ID_7F0A008C;
		public static final int ID_7F0A008D;
		public static final int ID_7F0A0203;
		public static final int ID_7F0A07F8;
		public static final int ID_7F0A009B = 2131361947;
		public static final int ID_7F0A01F3;
		public static final int ID_7F0A009C = 2131361948;
		public static final int ID_7F0A009D = 2131361949;
		public static final int ID_7F0A009E = 2131361950;
		public static final int ID_7F0A009F = 2131361951;
		public static final int ID_7F0A0744;
		public static final int ID_7F0A0745;
		public static final int ID_7F0A0747;
		public static final int ID_7F0A0746;
		public static final int ID_7F0A00A1 = 2131361953;
		public static final int ID_7F0A0204;
		public static final int ID_7F0A0095;
		public static final int ID_7F0A0098;

		static {
			ID_7F0A0205 = 2131362309;
			ID_7F0A0743 = 2131363651;
			ID_7F0A0003 = 2131361795;
			ID_7F0A0011 = 2131361809;
			ID_7F0A0012 = 2131361810;
			ID_7F0A008C = 2131361932;
			ID_7F0A008D = 2131361933;
			ID_7F0A0203 = 2131362307;
			ID_7F0A07F8 = 2131363832;
			ID_7F0A01F3 = 2131362291;
			ID_7F0A0744 = 2131363652;
			ID_7F0A0745 = 2131363653;
			ID_7F0A0747 = 2131363655;
			ID_7F0A0746 = 2131363654;
			ID_7F0A0204 = 2131362308;
			ID_7F0A0095 = 2131361941;
			ID_7F0A0098 = 2131361944;
		}
	}

	/**
	 * Like Anim, Attr and Styleable, this class holds no R reference, so every value here is a
	 * literal id.
	 */
	public static final class Drawable2 {
		public static final int DRAWABLE_7F02003C = 2130837564;
		public static final int DRAWABLE_7F02003D = 2130837565;
		public static final int DRAWABLE_7F020048 = 2130837576;
		public static final int DRAWABLE_7F0200AD;
		public static final int DRAWABLE_7F0200AE;
		public static final int DRAWABLE_7F0200D1 = 2130837713;
		public static final int DRAWABLE_7F0200D2 = 2130837714;
		public static final int DRAWABLE_7F0200D7;
		public static final int DRAWABLE_7F0200D8;
		public static final int DRAWABLE_7F0200DB = 2130837723;
		public static final int DRAWABLE_7F020137;
		public static final int DRAWABLE_7F02013D = 2130837821;
		public static final int DRAWABLE_7F020200;
		public static final int DRAWABLE_7F020201;
		public static final int DRAWABLE_7F020202;
		public static final int DRAWABLE_7F020203;

		static {
			DRAWABLE_7F0200AD = 2130837677;
			DRAWABLE_7F0200AE = 2130837678;
			DRAWABLE_7F0200D7 = 2130837719;
			DRAWABLE_7F0200D8 = 2130837720;
			DRAWABLE_7F020137 = 2130837815;
			DRAWABLE_7F020200 = 2130838016;
			DRAWABLE_7F020201 = 2130838017;
			DRAWABLE_7F020202 = 2130838018;
			DRAWABLE_7F020203 = 2130838019;
		}
	}

	public static final class Dimen {
		/**
		 * divider_height comes from R.dimen; the six literal dimension ids follow.
		 */
		public static final int divider_height = R.dimen.divider_height;
		public static final int DIMEN_7F09002E = 2131296302;
		public static final int DIMEN_7F09002F = 2131296303;
		public static final int DIMEN_7F09004A = 2131296330;
		public static final int DIMEN_7F09004B;
		public static final int DIMEN_7F09004C;
		public static final int DIMEN_7F09004F;

		static {
			DIMEN_7F09004B = 2131296331;
			DIMEN_7F09004C = 2131296332;
			DIMEN_7F09004F = 2131296335;
		}
	}

	public static final class Color {
		/**
		 * divider comes from R.color; every other entry is a literal color id, and COLOR_7F08006E
		 * is the only one set in the static block.
		 */
		public static final int divider = R.color.divider;
		public static final int COLOR_7F080003 = 2131230723;
		public static final int COLOR_7F080004 = 2131230724;
		public static final int COLOR_7F08002C = 2131230764;
		public static final int COLOR_7F0800BC = 2131230908;
		public static final int COLOR_7F080040 = 2131230784;
		public static final int COLOR_7F080057 = 2131230807;
		public static final int COLOR_7F08006D = 2131230829;
		public static final int COLOR_7F08006E;
		public static final int COLOR_7F080076 = 2131230838;

		static {
			COLOR_7F08006E = 2131230830;
		}
	}

	public static final class Bool {
		/**
		 * Holds the R.bool resource id, not the boolean itself; reading the value needs a
		 * Resources lookup such as getBoolean.
		 */
		public static final int debuggable = R.bool.debuggable;
		public static final int BOOL_7F070000;

		static {
			BOOL_7F070000 = 2131165184;
		}
	}

	/**
	 * Each literal here that falls inside a Styleable array's range equals that array's entry, for
	 * example ATTR_7F01001A = 2130771994 = ATTRS_7F01001A_TO_7F010026[0]; ATTR_7F010000 to
	 * ATTR_7F010003 appear in no array.
	 */
	public static final class Attr {
		public static final int ATTR_7F010032 = 2130772018;
		public static final int ATTR_7F01001E = 2130771998;
		public static final int ATTR_7F01001F = 2130771999;
		public static final int ATTR_7F010001 = 2130771969;
		public static final int ATTR_7F010020 = 2130772000;
		public static final int ATTR_7F010002 = 2130771970;
		public static final int ATTR_7F01001A = 2130771994;
		public static final int ATTR_7F01001B = 2130771995;
		public static final int ATTR_7F01001C = 2130771996;
		public static final int ATTR_7F010003 = 2130771971;
		/**
		 * The only blank final in Attr, set below to the same value held in ATTRS_7F010048.
		 */
		public static final int ATTR_7F010048;
		public static final int ATTR_7F01001D = 2130771997;
		public static final int ATTR_7F010024 = 2130772004;
		public static final int ATTR_7F010023 = 2130772003;
		public static final int ATTR_7F010000 = 2130771968;
		public static final int ATTR_7F010022 = 2130772002;
		public static final int ATTR_7F010025 = 2130772005;
		public static final int ATTR_7F010026 = 2130772006;
		public static final int ATTR_7F010021 = 2130772001;
		public static final int ATTR_7F010037 = 2130772023;
		public static final int ATTR_7F010033 = 2130772019;
		public static final int ATTR_7F01002D = 2130772013;
		public static final int ATTR_7F010039 = 2130772025;
		public static final int ATTR_7F01002F = 2130772015;
		public static final int ATTR_7F01002E = 2130772014;
		public static final int ATTR_7F010038 = 2130772024;
		public static final int ATTR_7F010028 = 2130772008;
		public static final int ATTR_7F01002A = 2130772010;
		public static final int ATTR_7F010031 = 2130772017;
		public static final int ATTR_7F010029 = 2130772009;
		public static final int ATTR_7F010035 = 2130772021;
		public static final int ATTR_7F01002B = 2130772011;
		public static final int ATTR_7F010030 = 2130772016;
		public static final int ATTR_7F010027 = 2130772007;
		public static final int ATTR_7F010036 = 2130772022;
		public static final int ATTR_7F010034 = 2130772020;
		public static final int ATTR_7F01002C = 2130772012;

		static {
			ATTR_7F010048 = 2130772040;
		}
	}

	public static final class Anim {
		/**
		 * Four consecutive animation ids, 2130968612 to 2130968615, all set in the static block.
		 */
		public static final int ANIM_7F040024;
		public static final int ANIM_7F040025;
		public static final int ANIM_7F040026;
		public static final int ANIM_7F040027;

		static {
			ANIM_7F040024 = 2130968612;
			ANIM_7F040025 = 2130968613;
			ANIM_7F040026 = 2130968614;
			ANIM_7F040027 = 2130968615;
		}
	}
}
