/*
 * Tables of style attribute identifiers, grouped by widget, plus integer constants that index into
 * them. Each constant's value equals its numeric suffix and selects that position in the array
 * whose name matches its prefix. Keep each array's order in step with its constants, because
 * reordering or inserting an entry shifts every later index.
 */
package net.ixvelix.webdisk;

public final class StyleableIds {
	/**
	 * Three entries, indexed by PROGRESS_ATTR_0 to PROGRESS_ATTR_2. Values across the Progress,
	 * ListView, Spinner, Toolbar, Switch and Search arrays form one unbroken ascending run, in
	 * that order.
	 */
	public static final int[] ProgressStyleableAttrs = {  
		2130771968,    
		2130771969,
		2130771970
	};


	/**
	 * Index constants for ToolbarStyleableAttrs, declared out of order; TOOLBAR_ATTR_1 sits
	 * further down the class.
	 */
	public static final int TOOLBAR_ATTR_2 = 2;
	public static final int TOOLBAR_ATTR_3 = 3;
	public static final int TOOLBAR_ATTR_4 = 4;
	public static final int TOOLBAR_ATTR_5 = 5;
	public static final int TOOLBAR_ATTR_6 = 6;
	public static final int TOOLBAR_ATTR_0 = 0;
	public static final int TOOLBAR_ATTR_7 = 7;

	/**
	 * Eighteen entries, indexed by LIST_VIEW_ATTR_0 to LIST_VIEW_ATTR_17.
	 */
	public static final int[] ListViewStyleableAttrs = {
		2130771971,
		2130771972,
		2130771973,
		2130771974,
		2130771975,
		2130771976,
		2130771977,
		2130771978,
		2130771979,
		2130771980,
		2130771981,
		2130771982,
		2130771983,
		2130771984,
		2130771985,
		2130771986,
		2130771987,
		2130771988
	};

	public static final int TOOLBAR_ATTR_15 = 15;
	public static final int TOOLBAR_ATTR_8 = 8;
	public static final int TOOLBAR_ATTR_9 = 9;
	public static final int TOOLBAR_ATTR_10 = 10;
	public static final int TOOLBAR_ATTR_11 = 11;
	public static final int TOOLBAR_ATTR_12 = 12;

	public static final int TOOLBAR_ATTR_13 = 13;
	public static final int TOOLBAR_ATTR_14 = 14;

	/**
	 * One entry, outside the run shared by the other arrays, indexed by THEME_ATTR_0.
	 */
	public static final int[] ThemeStyleableAttrs = {
		16842828
	};

	public static final int PROGRESS_ATTR_0 = 0;
	public static final int SWITCH_ATTR_0 = 0;
	public static final int PROGRESS_ATTR_1 = 1;
	public static final int SWITCH_ATTR_1 = 1;
	public static final int PROGRESS_ATTR_2 = 2;

	/**
	 * Three entries, indexed by SPINNER_ATTR_0 to SPINNER_ATTR_2.
	 */
	public static final int[] SpinnerStyleableAttrs = {
		2130771989,
		2130771990,
		2130771991
	};
	public static final int LIST_VIEW_ATTR_16 = 16;
	public static final int SWITCH_ATTR_3 = 3;
	public static final int LIST_VIEW_ATTR_0 = 0;

	public static final int SWITCH_ATTR_2 = 2;
	public static final int LIST_VIEW_ATTR_10 = 10;
	public static final int LIST_VIEW_ATTR_14 = 14;

	public static final int LIST_VIEW_ATTR_1 = 1;
	public static final int LIST_VIEW_ATTR_13 = 13;
	public static final int SEARCH_ATTR_3 = 3;
	public static final int LIST_VIEW_ATTR_9 = 9;

	/**
	 * Sixteen entries, so TOOLBAR_ATTR_15 selects the last one.
	 */
	public static final int[] ToolbarStyleableAttrs = {
		2130771992, 
		2130771993, 
		2130771994, 
		2130771995, 
		2130771996, 
		2130771997, 
		2130771998, 
		2130771999, 
		2130772000, 
		2130772001, 
		2130772002, 
		2130772003, 
		2130772004, 
		2130772005, 
		2130772006, 
		2130772007
	};

	public static final int LIST_VIEW_ATTR_15 = 15;
	public static final int SEARCH_ATTR_0 = 0;

	public static final int LIST_VIEW_ATTR_6 = 6;
	public static final int LIST_VIEW_ATTR_3 = 3;
	public static final int SEARCH_ATTR_2 = 2;
	public static final int LIST_VIEW_ATTR_2 = 2;

	public static final int SEARCH_ATTR_1 = 1;
	public static final int LIST_VIEW_ATTR_8 = 8;
	public static final int LIST_VIEW_ATTR_12 = 12;
	public static final int LIST_VIEW_ATTR_4 = 4;
	public static final int LIST_VIEW_ATTR_7 = 7;

	public static final int LIST_VIEW_ATTR_11 = 11;
	public static final int LIST_VIEW_ATTR_5 = 5;
	public static final int LIST_VIEW_ATTR_17 = 17;
	public static final int THEME_ATTR_0 = 0;
	public static final int SPINNER_ATTR_2 = 2;
	public static final int SPINNER_ATTR_1 = 1;
	public static final int SPINNER_ATTR_0 = 0;
	public static final int TOOLBAR_ATTR_1 = 1;

	/**
	 * Four entries, indexed by SWITCH_ATTR_0 to SWITCH_ATTR_3.
	 */
	public static final int[] SwitchStyleableAttrs = {
	   2130772008, 
	   2130772009, 
	   2130772010, 
	   2130772011
	};
	   public static final int SEARCH_ATTR_6 = 6;
       public static final int SEARCH_ATTR_8 = 8;
       public static final int SEARCH_ATTR_7 = 7;
       public static final int SEARCH_ATTR_5 = 5;

	public static final int SEARCH_ATTR_10 = 10;
	public static final int SEARCH_ATTR_9 = 9;
	public static final int SEARCH_ATTR_4 = 4;

	/**
	 * Eleven entries, indexed by SEARCH_ATTR_0 to SEARCH_ATTR_10.
	 */
	public static final int[] SearchStyleableAttrs = {
		2130772012, 
		2130772013, 
		2130772014, 
		2130772015, 
		2130772016, 
		2130772017, 
		2130772018, 
		2130772019, 
		2130772020, 
		2130772021, 
		2130772022
	};
}
