/*
 * Holds fixed sizes, refresh intervals, ad position and type codes, and ad-network id strings for
 * the SDK, plus two mutable statics that choose the network used for the top and bottom slots.
 */
package com.sollabex.sdklibrary;

public class SDK_Constants {
    public static final int FULL_WIDTH 			= 10;
    public static final int FULL_HEIGHT		 	= 10;
    public static final int RECT_WIDTH 			= 10;
    public static final int RECT_HEIGH 			= 10;

    /**
     * Given in milliseconds (15 000); the refresh constants below carry no unit.
     */
    public static final int MMEDIA_REFRESH_IN_MILLIS    = 15 *1000;
    public static final int INNERACTIVE_REFRESH 		= 15;
    public static final int INMOBI_REFRESH 				= 10;
    public static final int VSERV_REFRESH				= 10;

    public static final byte ADPOS_TOP = 0;
    public static final byte ADPOS_BOTTOM = 1;
    public static final byte ADPOS_OTHER = 2;

    /**
     * Non-final, so any code can change the network chosen for a slot; these are only the starting
     * values.
     */
    public static String topAdType = SDK_Constants.ADTYPE_INNERACTIVE;
    public static String bottomAdType = SDK_Constants.ADTYPE_VSERV;

    public static final byte ADTYPE_BANNER = 0;
    public static final byte ADTYPE_FULL = 1;
    public static final byte ADTYPE_RECT = 2;
    /**** Ad Network type ****/
    public static final String ADTYPE_INNERACTIVE = "71";
    public static final String ADTYPE_VSERV = "72";
    public static final String ADTYPE_INMOBI = "73";
    public static final String ADTYPE_MMEDIA = "74";
    public static final String ADTYPE_ADMOB = "75";
    public static final String ADTYPE_STARTAPP = "76";
    public static final String ADTYPE_SOLLABEX = "77";

}
