/*
 * Holds integer constants grouped into nested classes by resource kind: layouts, view ids, one raw
 * resource, dimensions, arrays, drawables, styles, strings and integers. Other code names a value,
 * such as AppResources.Layout.RES_7F0301BE, instead of writing the bare number. There are no
 * methods and no mutable state: each member is a static final int with a literal initializer, so
 * the compiler treats it as a constant expression. A name such as RES_7F0301BE spells its value in
 * hexadecimal: 0x7F0301BE is 2130903486. Within each nested class, the two hex digits after 7F in
 * the names stay the same, which fits the Android resource-ID layout of package byte, type byte
 * and 16-bit entry index.
 */
package com.quabetra;

/**
 * Final, so it cannot be subclassed, and it holds nothing but nested classes of constants. Because
 * every field is a compile-time constant, javac copies the number into each class that uses it, so
 * a changed value reaches callers only once they are recompiled too. For the same reason these
 * fields can serve as case labels in a switch on an int.
 */
public final class AppResources {

  // =========================================================================
  //                           Layout  2130903457 - 2130903495
  // =========================================================================
 
  	public final static class Layout{
  		/**
  		 * Layout constants all carry the prefix 7F03 in their names. The range header above is a
  		 * plain comment that the compiler never checks, so it must be updated by hand if a value
  		 * outside it is added. Its bounds are the lowest and highest values here, and 0x7F0301A3
  		 * to 0x7F0301A5 lie inside it with no field. Fields are not in numeric order, so search by
  		 * name before adding one; a repeated name fails to compile.
  		 */
  		public final static int RES_7F0301BE = 2130903486;
  		public final static int RES_7F0301BF = 2130903487;
  		public final static int RES_7F0301C0 = 2130903488;
  		public final static int RES_7F0301C1 = 2130903489;
  		public final static int RES_7F0301C2 = 2130903490;
  		public final static int RES_7F0301C3 = 2130903491;
  		public final static int RES_7F0301C4 = 2130903492;
  		public final static int RES_7F0301C5 = 2130903493;
  		public final static int RES_7F0301C6 = 2130903494;
  		public final static int RES_7F0301C7 = 2130903495;
  		/**
  		 * The ascending run from 01A1 starts here. 0x01A1 is 417, and 0x7F030000 (2130903040) plus
  		 * 417 gives 2130903457, the low end of the header range.
  		 */
  		public final static int RES_7F0301A1 = 2130903457;
  		public final static int RES_7F0301A2 = 2130903458;
  		public final static int RES_7F0301A6 = 2130903462;
  		public final static int RES_7F0301A7 = 2130903463;
  		public final static int RES_7F0301A8 = 2130903464;
  		public final static int RES_7F0301A9 = 2130903465;
  		public final static int RES_7F0301AA = 2130903466;
  		public final static int RES_7F0301AB = 2130903467;
  		public final static int RES_7F0301AC = 2130903468;
  		public final static int RES_7F0301AD = 2130903469;
  		public final static int RES_7F0301AE = 2130903470;
  		public final static int RES_7F0301AF = 2130903471;
  		public final static int RES_7F0301B0 = 2130903472;
  		public final static int RES_7F0301B1 = 2130903473;
  		public final static int RES_7F0301B2 = 2130903474;
  		public final static int RES_7F0301B3 = 2130903475;
  		public final static int RES_7F0301B4 = 2130903476;
  		public final static int RES_7F0301B5 = 2130903477;
  		public final static int RES_7F0301B6 = 2130903478;
  		public final static int RES_7F0301B7 = 2130903479;
  		public final static int RES_7F0301B8 = 2130903480;
  		public final static int RES_7F0301B9 = 2130903481;
  		public final static int RES_7F0301BA = 2130903482;
  		public final static int RES_7F0301BB = 2130903483;
  		public final static int RES_7F0301BC = 2130903484;
  		/**
  		 * RES_7F0301BD ends the list yet sits one below RES_7F0301BE, the first field. The two
  		 * blocks therefore join into a single run up to 0x01C7 (2130903495).
  		 */
  		public final static int RES_7F0301BD = 2130903485;
  	}

  // =========================================================================
  //                           Id   2131362014 -  2131363831
  // =========================================================================
  	
  	public final static class Id{
		/**
		 * View id constants, all with the prefix 7F0A. Most values fall in the band 0x0744 to
		 * 0x07F7. RES_7F0A01DC, RES_7F0A03EA and RES_7F0A00DE lie far below that band, and the
		 * last of these is why the header range starts at 2131362014. The declarations follow
		 * neither name nor value order, for example 0x0790 comes after 0x0796, so a lookup or an
		 * insertion should search by name.
		 */
		public final static int RES_7F0A0788=2131363720;
		public final static int RES_7F0A0789=2131363721;
		public final static int RES_7F0A078D=2131363725;
		public final static int RES_7F0A0795=2131363733;
		public final static int RES_7F0A0796=2131363734;
		public final static int RES_7F0A0790=2131363728;
		public final static int RES_7F0A0791=2131363729;
		public final static int RES_7F0A0793=2131363731;
		public final static int RES_7F0A0794=2131363732;
		public final static int RES_7F0A079E=2131363742;
		public final static int RES_7F0A07A0=2131363744;
		public final static int RES_7F0A079F=2131363743;
		public final static int RES_7F0A077D=2131363709;
		public final static int RES_7F0A07A7=2131363751;
		public final static int RES_7F0A07A5=2131363749;
		public final static int RES_7F0A07A6=2131363750;
		public final static int RES_7F0A07A1=2131363745;
		public final static int RES_7F0A07A4=2131363748;
		public final static int RES_7F0A07A3=2131363747;
		public final static int RES_7F0A07A2=2131363746;
		public final static int RES_7F0A07AA=2131363754;
		public final static int RES_7F0A0787=2131363719;
		public final static int RES_7F0A07A8=2131363752;
		public final static int RES_7F0A07AC=2131363756;
		public final static int RES_7F0A07AE=2131363758;
		public final static int RES_7F0A07AB=2131363755;
		/**
		 * 0x0761 is 1889, so 2131361792 + 1889 = 2131363681. It falls among much higher ids, an
		 * example of the unordered listing.
		 */
		public final static int RES_7F0A0761=2131363681;
		public final static int RES_7F0A0798=2131363736;
		public final static int RES_7F0A077A=2131363706;
		public final static int RES_7F0A077C=2131363708;
		public final static int RES_7F0A077B=2131363707;
		public final static int RES_7F0A0779=2131363705;
		public final static int RES_7F0A07E9=2131363817;
		public final static int RES_7F0A07CA=2131363786;
		public final static int RES_7F0A07CB=2131363787;
		public final static int RES_7F0A07F0=2131363824;
		public final static int RES_7F0A07EF=2131363823;
		public final static int RES_7F0A07ED=2131363821;
		public final static int RES_7F0A07EE=2131363822;
		public final static int RES_7F0A07AF=2131363759;
		public final static int RES_7F0A07B0=2131363760;
		public final static int RES_7F0A07F5=2131363829;
		public final static int RES_7F0A07B5=2131363765;
		public final static int RES_7F0A0784=2131363716;
		public final static int RES_7F0A0785=2131363717;
		public final static int RES_7F0A07C7=2131363783;
		public final static int RES_7F0A07CD=2131363789;
		public final static int RES_7F0A07CE=2131363790;
		public final static int RES_7F0A07C8=2131363784;
		public final static int RES_7F0A07C9=2131363785;
		public final static int RES_7F0A07C6=2131363782;
		public final static int RES_7F0A07CF=2131363791;
		public final static int RES_7F0A07D0=2131363792;
		public final static int RES_7F0A07A9=2131363753;
		public final static int RES_7F0A07AD=2131363757;
		public final static int RES_7F0A07B8=2131363768;
		public final static int RES_7F0A07B9=2131363769;
		public final static int RES_7F0A07B2=2131363762;
		public final static int RES_7F0A07B7=2131363767;
		public final static int RES_7F0A07B3=2131363763;
		/**
		 * Highest id here: 0x07F7 is 2039, and 0x7F0A0000 (2131361792) + 2039 = 2131363831, the
		 * top of the header range.
		 */
		public final static int RES_7F0A07F7=2131363831;
		public final static int RES_7F0A07BE=2131363774;
		public final static int RES_7F0A07BD=2131363773;
		public final static int RES_7F0A07C3=2131363779;
		public final static int RES_7F0A07C4=2131363780;
		public final static int RES_7F0A07D4=2131363796;
		public final static int RES_7F0A07C1=2131363777;
		public final static int RES_7F0A077F=2131363711;
		public final static int RES_7F0A0781=2131363713;
		public final static int RES_7F0A0780=2131363712;
		public final static int RES_7F0A0786=2131363718;
		public final static int RES_7F0A07EB=2131363819;
		public final static int RES_7F0A07F4=2131363828;
		public final static int RES_7F0A07B1=2131363761;
		public final static int RES_7F0A078A=2131363722;
		public final static int RES_7F0A078E=2131363726;
		public final static int RES_7F0A078B=2131363723;
		public final static int RES_7F0A078C=2131363724;
		public final static int RES_7F0A07B6=2131363766;
		public final static int RES_7F0A07BB=2131363771;
		public final static int RES_7F0A077E=2131363710;
		public final static int RES_7F0A079D=2131363741;
		public final static int RES_7F0A0782=2131363714;
		public final static int RES_7F0A07E2=2131363810;
		public final static int RES_7F0A07E3=2131363811;
		public final static int RES_7F0A07E4=2131363812;
		public final static int RES_7F0A07E7=2131363815;
		public final static int RES_7F0A07E8=2131363816;
		public final static int RES_7F0A07E5=2131363813;
		public final static int RES_7F0A07E6=2131363814;
		public final static int RES_7F0A07EC=2131363820;
		public final static int RES_7F0A07C2=2131363778;
		public final static int RES_7F0A07F6=2131363830;
		public final static int RES_7F0A07EA=2131363818;
		public final static int RES_7F0A0792=2131363730;
		public final static int RES_7F0A07BC=2131363772;
		/**
		 * One of the three ids outside the main band: 0x01DC is 476, giving 2131361792 + 476 =
		 * 2131362268.
		 */
		public final static int RES_7F0A01DC=2131362268;
		public final static int RES_7F0A07DC=2131363804;
		public final static int RES_7F0A07CC=2131363788;
		public final static int RES_7F0A079C=2131363740;
		public final static int RES_7F0A07C0=2131363776;
		public final static int RES_7F0A07BF=2131363775;
		public final static int RES_7F0A07F1=2131363825;
		public final static int RES_7F0A07D6=2131363798;
		public final static int RES_7F0A07D3=2131363795;
		public final static int RES_7F0A078F=2131363727;
		public final static int RES_7F0A07F3=2131363827;
		public final static int RES_7F0A07DA=2131363802;
		public final static int RES_7F0A0783=2131363715;
		public final static int RES_7F0A07D5=2131363797;
		public final static int RES_7F0A07D7=2131363799;
		public final static int RES_7F0A07D9=2131363801;
		public final static int RES_7F0A07D8=2131363800;
		public final static int RES_7F0A07D1=2131363793;
		public final static int RES_7F0A07D2=2131363794;
		public final static int RES_7F0A07F2=2131363826;
		public final static int RES_7F0A07DB=2131363803;
		public final static int RES_7F0A07DE=2131363806;
		public final static int RES_7F0A07DF=2131363807;
		public final static int RES_7F0A07E0=2131363808;
		public final static int RES_7F0A07E1=2131363809;
		public final static int RES_7F0A0778=2131363704;
		public final static int RES_7F0A07B4=2131363764;
		public final static int RES_7F0A0760=2131363680;
		public final static int RES_7F0A0767=2131363687;
		public final static int RES_7F0A075F=2131363679;
		public final static int RES_7F0A075E=2131363678;
		public final static int RES_7F0A07BA=2131363770;
		public final static int RES_7F0A079A=2131363738;
		public final static int RES_7F0A0762=2131363682;
		public final static int RES_7F0A0763=2131363683;
		public final static int RES_7F0A0764=2131363684;
		public final static int RES_7F0A0765=2131363685;
		public final static int RES_7F0A0766=2131363686;
		public final static int RES_7F0A07C5=2131363781;
		/**
		 * Start of the lowest run in the main band, 0x0744 to 0x0746. 0x0744 is 1860, so the value
		 * is 2131361792 + 1860 = 2131363652.
		 */
		public final static int RES_7F0A0744=2131363652;
		public final static int RES_7F0A0745=2131363653;
		public final static int RES_7F0A0746=2131363654;
		public final static int RES_7F0A07DD=2131363805;
		public final static int RES_7F0A075B=2131363675;
		public final static int RES_7F0A075C=2131363676;
		public final static int RES_7F0A0799=2131363737;
		public final static int RES_7F0A0797=2131363735;
		/**
		 * Another id well below the band: 0x03EA is 1002, giving 2131362794.
		 */
		public final static int RES_7F0A03EA=2131362794;
		public final static int RES_7F0A079B=2131363739;
		/**
		 * Lowest id in the class: 0x00DE is 222, and 2131361792 + 222 = 2131362014, the start of
		 * the header range, even though it is declared near the end.
		 */
		public final static int RES_7F0A00DE=2131362014;
		public final static int RES_7F0A075D=2131363677;
  	}

  	/**
  	 * The only constant of its kind, with no range header. 0x7F050000 is 2131034112 and 0x0049 is
  	 * 73, so the sum is 2131034185.
  	 */
  	public final static class Raw{
  		public final static int RES_7F050049 = 2131034185;
  	}

  // =========================================================================
  //                           Dimen  2131230885 - 2131230897
  // =========================================================================
  	public final static class Dimen{
  		/**
  		 * Dimension constants form one unbroken run from 0x00A5 to 0x00B1, thirteen values from
  		 * 2131230885 to 2131230897. They are declared in value order, each one above the last, so
  		 * the header range lists every value. 0x00A5 is 165, and 0x7F080000 (2131230720) + 165 =
  		 * 2131230885.
  		 */
  		public final static int RES_7F0800A5= 2131230885;
  		public final static int RES_7F0800A6= 2131230886;
  		public final static int RES_7F0800A7= 2131230887;
  		public final static int RES_7F0800A8= 2131230888;
  		public final static int RES_7F0800A9= 2131230889;
  		public final static int RES_7F0800AA= 2131230890;
  		public final static int RES_7F0800AB= 2131230891;
  		public final static int RES_7F0800AC= 2131230892;
  		public final static int RES_7F0800AD= 2131230893;
  		public final static int RES_7F0800AE= 2131230894;
  		public final static int RES_7F0800AF= 2131230895;
  		public final static int RES_7F0800B0= 2131230896;
  		public final static int RES_7F0800B1= 2131230897;
  	}
  	
  	// =========================================================================
  	//                           Array   2130968605 - 2130968624
  	// =========================================================================
  	public final static class Array2{
    	/**
    	 * The class is called Array2 although its header says Array, so callers must write
    	 * AppResources.Array2. It holds two runs, 0x001D to 0x0022 and 0x002B to 0x0030. The
    	 * header range 2130968605 to 2130968624 spans both, and 0x0023 to 0x002A sit in the gap
    	 * with no field. 0x001D is 29, and 0x7F040000 (2130968576) + 29 = 2130968605.
    	 */
    	public final static int RES_7F04001D= 2130968605;
    	public final static int RES_7F04001E= 2130968606;
    	public final static int RES_7F04001F= 2130968607;
    	public final static int RES_7F040020= 2130968608;
    	public final static int RES_7F040021= 2130968609;
    	public final static int RES_7F040022= 2130968610;
    	/**
    	 * The second run begins here: 0x002B is 43, and 2130968576 + 43 = 2130968619.
    	 */
    	public final static int RES_7F04002B= 2130968619;
    	public final static int RES_7F04002C= 2130968620;
    	public final static int RES_7F04002D= 2130968621;
    	public final static int RES_7F04002E= 2130968622;
    	public final static int RES_7F04002F= 2130968623;
    	public final static int RES_7F040030= 2130968624;
  	}
  	// =========================================================================
  	// 				Drawable  2130838159 - 2130838351   
  	// =========================================================================	
  	public final static class Drawable2{
  		/**
  		 * Named Drawable2, not as its header reads, so callers use AppResources.Drawable2. The 126
  		 * values make two runs: 0x028F to 0x0296, and 0x02DA to 0x034F with no gap. Entries 0x0297
  		 * to 0x02D9 fall inside the header range but have no field. Declarations are grouped in
  		 * blocks out of value order, so a new entry must be checked by name against the whole
  		 * class.
  		 */
  		public final static int RES_7F0202EC = 2130838252;
  		public final static int RES_7F0202ED = 2130838253;
  		public final static int RES_7F0202EE = 2130838254;
  		public final static int RES_7F0202EF = 2130838255;
  		public final static int RES_7F0202F0 = 2130838256;
  		public final static int RES_7F0202F1 = 2130838257;
  		public final static int RES_7F0202F2 = 2130838258;
  		public final static int RES_7F0202F3 = 2130838259;
  		public final static int RES_7F0202F4 = 2130838260;
  		public final static int RES_7F0202F5 = 2130838261;
  		public final static int RES_7F0202F6 = 2130838262;
  		public final static int RES_7F0202F7 = 2130838263;
  		public final static int RES_7F0202F8 = 2130838264;
  		public final static int RES_7F0202F9 = 2130838265;
  		public final static int RES_7F0202FA = 2130838266;
  		public final static int RES_7F0202FB = 2130838267;
  		public final static int RES_7F0202FC = 2130838268;
  		public final static int RES_7F0202FD = 2130838269;
  		public final static int RES_7F0202FE = 2130838270;
  		public final static int RES_7F0202FF = 2130838271;
  		public final static int RES_7F020300 = 2130838272;
  		public final static int RES_7F020301 = 2130838273;
  		public final static int RES_7F020302 = 2130838274;
  		public final static int RES_7F020303 = 2130838275;
  		public final static int RES_7F020304 = 2130838276;
  		public final static int RES_7F020305 = 2130838277;
  		/**
  		 * Lowest drawable value, though it appears mid-list: 0x028F is 655, and 0x7F020000
  		 * (2130837504) + 655 = 2130838159, the lower bound of the header.
  		 */
  		public final static int RES_7F02028F = 2130838159;
  		public final static int RES_7F020320 = 2130838304;
  		public final static int RES_7F020321 = 2130838305;
  		public final static int RES_7F020322 = 2130838306;
  		public final static int RES_7F020323 = 2130838307;
  		public final static int RES_7F020324 = 2130838308;
  		public final static int RES_7F020325 = 2130838309;
  		public final static int RES_7F020326 = 2130838310;
  		public final static int RES_7F020327 = 2130838311;
  		public final static int RES_7F020328 = 2130838312;
  		public final static int RES_7F020329 = 2130838313;
  		public final static int RES_7F02032A = 2130838314;
  		public final static int RES_7F02032B = 2130838315;
  		public final static int RES_7F02032C = 2130838316;
  		public final static int RES_7F02032D = 2130838317;
  		public final static int RES_7F02032E = 2130838318;
  		public final static int RES_7F02032F = 2130838319;
  		public final static int RES_7F020330 = 2130838320;
  		public final static int RES_7F020331 = 2130838321;
  		public final static int RES_7F020332 = 2130838322;
  		public final static int RES_7F020333 = 2130838323;
  		public final static int RES_7F020334 = 2130838324;
  		public final static int RES_7F020335 = 2130838325;
  		public final static int RES_7F020336 = 2130838326;
  		public final static int RES_7F020337 = 2130838327;
  		public final static int RES_7F020338 = 2130838328;
  		public final static int RES_7F020339 = 2130838329;
  		/**
  		 * The block from 0x0306 to 0x031F continues the run that stops at 0x0305 above. The 0x0320
  		 * to 0x0339 block sits between the two.
  		 */
  		public final static int RES_7F020306 = 2130838278;
  		public final static int RES_7F020307 = 2130838279;
  		public final static int RES_7F020308 = 2130838280;
  		public final static int RES_7F020309 = 2130838281;
  		public final static int RES_7F02030A = 2130838282;
  		public final static int RES_7F02030B = 2130838283;
  		public final static int RES_7F02030C = 2130838284;
  		public final static int RES_7F02030D = 2130838285;
  		public final static int RES_7F02030E = 2130838286;
  		public final static int RES_7F02030F = 2130838287;
  		public final static int RES_7F020310 = 2130838288;
  		public final static int RES_7F020311 = 2130838289;
  		public final static int RES_7F020312 = 2130838290;
  		public final static int RES_7F020313 = 2130838291;
  		public final static int RES_7F020314 = 2130838292;
  		public final static int RES_7F020315 = 2130838293;
  		public final static int RES_7F020316 = 2130838294;
  		public final static int RES_7F020317 = 2130838295;
  		public final static int RES_7F020318 = 2130838296;
  		public final static int RES_7F020319 = 2130838297;
  		public final static int RES_7F02031A = 2130838298;
  		public final static int RES_7F02031B = 2130838299;
  		public final static int RES_7F02031C = 2130838300;
  		public final static int RES_7F02031D = 2130838301;
  		public final static int RES_7F02031E = 2130838302;
  		public final static int RES_7F02031F = 2130838303;
  		/**
  		 * 0x0290 (656, giving 2130838160) is the second member of the low run, separated from
  		 * 0x028F and from 0x0291 to 0x0296 by other blocks.
  		 */
  		public final static int RES_7F020290 = 2130838160;
  		public final static int RES_7F02033A = 2130838330;
  		public final static int RES_7F02033B = 2130838331;
  		public final static int RES_7F02033C = 2130838332;
  		public final static int RES_7F02033D = 2130838333;
  		public final static int RES_7F02033E = 2130838334;
  		public final static int RES_7F02033F = 2130838335;
  		public final static int RES_7F020340 = 2130838336;
  		public final static int RES_7F020341 = 2130838337;
  		public final static int RES_7F020342 = 2130838338;
  		public final static int RES_7F020343 = 2130838339;
  		public final static int RES_7F020344 = 2130838340;
  		public final static int RES_7F020345 = 2130838341;
  		public final static int RES_7F020346 = 2130838342;
  		public final static int RES_7F020347 = 2130838343;
  		public final static int RES_7F020348 = 2130838344;
  		public final static int RES_7F020349 = 2130838345;
  		public final static int RES_7F02034A = 2130838346;
  		public final static int RES_7F02034B = 2130838347;
  		public final static int RES_7F02034C = 2130838348;
  		public final static int RES_7F02034D = 2130838349;
  		public final static int RES_7F02034E = 2130838350;
  		/**
  		 * Highest drawable value: 0x034F is 847, giving 2130838351, the upper bound of the header.
  		 */
  		public final static int RES_7F02034F = 2130838351;
  		public final static int RES_7F020291 = 2130838161;
  		public final static int RES_7F020292 = 2130838162;
  		public final static int RES_7F020293 = 2130838163;
  		public final static int RES_7F020294 = 2130838164;
  		public final static int RES_7F020295 = 2130838165;
  		public final static int RES_7F020296 = 2130838166;
  		/**
  		 * The 0x02DA to 0x02EB block comes last in the source but starts the long run: 0x02DA is
  		 * 730, giving 2130838234.
  		 */
  		public final static int RES_7F0202DA = 2130838234;
  		public final static int RES_7F0202DB = 2130838235;
  		public final static int RES_7F0202DC = 2130838236;
  		public final static int RES_7F0202DD = 2130838237;
  		public final static int RES_7F0202DE = 2130838238;
  		public final static int RES_7F0202DF = 2130838239;
  		public final static int RES_7F0202E0 = 2130838240;
  		public final static int RES_7F0202E1 = 2130838241;
  		public final static int RES_7F0202E2 = 2130838242;
  		public final static int RES_7F0202E3 = 2130838243;
  		public final static int RES_7F0202E4 = 2130838244;
  		public final static int RES_7F0202E5 = 2130838245;
  		public final static int RES_7F0202E6 = 2130838246;
  		public final static int RES_7F0202E7 = 2130838247;
  		public final static int RES_7F0202E8 = 2130838248;
  		public final static int RES_7F0202E9 = 2130838249;
  		public final static int RES_7F0202EA = 2130838250;
  		public final static int RES_7F0202EB = 2130838251;
  	}
  		
	//= =============================================================================
	//*style   2131492872 - 2131492911
	//= =============================================================================
	public final static class Style{
		/**
		 * Style constants carry the prefix 7F0C and are sparse: nineteen values chosen between
		 * 0x0008 and 0x002F. The header range 2131492872 to 2131492911 gives only the lowest and
		 * highest. 0x0008 plus 0x7F0C0000 (2131492864) gives 2131492872.
		 */
		public final static int RES_7F0C0008= 2131492872;
		public final static int RES_7F0C000E= 2131492878;
		public final static int RES_7F0C0011= 2131492881;
		public final static int RES_7F0C0012= 2131492882;
		public final static int RES_7F0C001C= 2131492892;
		public final static int RES_7F0C001D= 2131492893;
		public final static int RES_7F0C0020= 2131492896;
		public final static int RES_7F0C0022= 2131492898;
		/**
		 * The longest unbroken style run, 0x0025 to 0x002F, starts here. 0x0025 is 37, so the
		 * value is 2131492864 + 37 = 2131492901.
		 */
		public final static int RES_7F0C0025= 2131492901;
		public final static int RES_7F0C0026= 2131492902;
		public final static int RES_7F0C0027= 2131492903;
		public final static int RES_7F0C0028= 2131492904;
		public final static int RES_7F0C0029= 2131492905;
		public final static int RES_7F0C002A= 2131492906;
		public final static int RES_7F0C002B= 2131492907;
		public final static int RES_7F0C002C= 2131492908;
		public final static int RES_7F0C002D= 2131492909;
		public final static int RES_7F0C002E= 2131492910;
		public final static int RES_7F0C002F= 2131492911;
	}
	
	//*
	//*String  2131427393 - 2131427417;  2131427646 - 2131427649
	//* 2131427718 - 2131427775
	//*
	public final static class String{
			/**
			 * Within AppResources, and in any file that imports this nested class, the simple name
			 * String means this class, not java.lang.String. Code added there that needs text must
			 * write java.lang.String in full. As with Dimen, the header ranges hold every value:
			 * 0x0041 to 0x0059, 0x013E to 0x0141 and 0x0186 to 0x01BF, 87 fields in all, declared
			 * out of order.
			 */
			public final static int RES_7F0B013F= 2131427647;
			public final static int RES_7F0B0140= 2131427648;
			public final static int RES_7F0B0141= 2131427649;
			public final static int RES_7F0B0186= 2131427718;
			public final static int RES_7F0B0187= 2131427719;
			public final static int RES_7F0B0188= 2131427720;
			public final static int RES_7F0B0189= 2131427721;
			public final static int RES_7F0B018A= 2131427722;
			public final static int RES_7F0B018B= 2131427723;
			public final static int RES_7F0B018C= 2131427724;
			public final static int RES_7F0B018D= 2131427725;
			public final static int RES_7F0B018E= 2131427726;
			public final static int RES_7F0B018F= 2131427727;
			public final static int RES_7F0B0190= 2131427728;
			public final static int RES_7F0B0191= 2131427729;
			public final static int RES_7F0B0192= 2131427730;
			public final static int RES_7F0B0193= 2131427731;
			public final static int RES_7F0B0194= 2131427732;
			public final static int RES_7F0B0195= 2131427733;
			public final static int RES_7F0B0196= 2131427734;
			public final static int RES_7F0B0197= 2131427735;
			public final static int RES_7F0B0198= 2131427736;
			public final static int RES_7F0B0199= 2131427737;
			public final static int RES_7F0B019A= 2131427738;
			public final static int RES_7F0B019B= 2131427739;
			public final static int RES_7F0B019C= 2131427740;
			/**
			 * The lowest string value sits mid-list: 0x7F0B0000 is 2131427328 and 0x41 is 65,
			 * giving 2131427393.
			 */
			public final static int RES_7F0B0041= 2131427393;
			/**
			 * The 0x01B7 to 0x01BF block is declared before 0x019D to 0x01B6, but together with
			 * the block above they cover 0x0186 to 0x01BF with no gap.
			 */
			public final static int RES_7F0B01B7= 2131427767;
			public final static int RES_7F0B01B8= 2131427768;
			public final static int RES_7F0B01B9= 2131427769;
			public final static int RES_7F0B01BA= 2131427770;
			public final static int RES_7F0B01BB= 2131427771;
			public final static int RES_7F0B01BC= 2131427772;
			public final static int RES_7F0B01BD= 2131427773;
			public final static int RES_7F0B01BE= 2131427774;
			public final static int RES_7F0B01BF= 2131427775;
			public final static int RES_7F0B019D= 2131427741;
			public final static int RES_7F0B019E= 2131427742;
			public final static int RES_7F0B019F= 2131427743;
			public final static int RES_7F0B01A0= 2131427744;
			public final static int RES_7F0B01A1= 2131427745;
			public final static int RES_7F0B01A2= 2131427746;
			public final static int RES_7F0B01A3= 2131427747;
			public final static int RES_7F0B01A4= 2131427748;
			public final static int RES_7F0B01A5= 2131427749;
			public final static int RES_7F0B01A6= 2131427750;
			public final static int RES_7F0B01A7= 2131427751;
			public final static int RES_7F0B01A8= 2131427752;
			public final static int RES_7F0B01A9= 2131427753;
			public final static int RES_7F0B01AA= 2131427754;
			public final static int RES_7F0B01AB= 2131427755;
			public final static int RES_7F0B01AC= 2131427756;
			public final static int RES_7F0B01AD= 2131427757;
			public final static int RES_7F0B01AE= 2131427758;
			public final static int RES_7F0B01AF= 2131427759;
			public final static int RES_7F0B01B0= 2131427760;
			public final static int RES_7F0B01B1= 2131427761;
			public final static int RES_7F0B01B2= 2131427762;
			public final static int RES_7F0B01B3= 2131427763;
			public final static int RES_7F0B01B4= 2131427764;
			public final static int RES_7F0B01B5= 2131427765;
			public final static int RES_7F0B01B6= 2131427766;
			public final static int RES_7F0B0042= 2131427394;
			public final static int RES_7F0B0043= 2131427395;
			public final static int RES_7F0B0044= 2131427396;
			public final static int RES_7F0B0045= 2131427397;
			public final static int RES_7F0B0046= 2131427398;
			public final static int RES_7F0B0047= 2131427399;
			public final static int RES_7F0B0048= 2131427400;
			public final static int RES_7F0B0049= 2131427401;
			public final static int RES_7F0B004A= 2131427402;
			public final static int RES_7F0B004B= 2131427403;
			public final static int RES_7F0B004C= 2131427404;
			public final static int RES_7F0B004D= 2131427405;
			public final static int RES_7F0B004E= 2131427406;
			public final static int RES_7F0B004F= 2131427407;
			public final static int RES_7F0B0050= 2131427408;
			public final static int RES_7F0B0051= 2131427409;
			public final static int RES_7F0B0052= 2131427410;
			public final static int RES_7F0B0053= 2131427411;
			public final static int RES_7F0B0054= 2131427412;
			public final static int RES_7F0B0055= 2131427413;
			public final static int RES_7F0B0056= 2131427414;
			public final static int RES_7F0B0057= 2131427415;
			public final static int RES_7F0B0058= 2131427416;
			public final static int RES_7F0B0059= 2131427417;
			/**
			 * 0x013E (318) opens the middle header range at 2131427646, even though it is declared
			 * after the other three values of that range.
			 */
			public final static int RES_7F0B013E= 2131427646;
	}
	
	
	/**
	 * Like String, this name hides java.lang.Integer within AppResources and in files that import
	 * it, so parsing or boxing code there must write java.lang.Integer. It holds three values
	 * under 7F09 and has no range header: 0x0002 and the adjacent pair 0x006E and 0x006F.
	 */
	public final static class Integer{
		public final static int RES_7F090002= 2131296258;
		/**
		 * 0x006E is 110, and 0x7F090000 (2131296256) + 110 = 2131296366. The next field is one
		 * above it.
		 */
		public final static int RES_7F09006E= 2131296366;
		public final static int RES_7F09006F= 2131296367;
	}
	
}
