/*
 * Holds fixed integer resource ids for the tag item layout and FlowLayout attribute lookup.
 */
package com.galvolor.FlowLayout;

/**
 * 自定义控件资源Id
 */
public final class ResourceIds {

	public static final class Layout {
		public static final int item_tag = 0x7f040054;
	}

	public static final class Styleable {
		public static final int[] FlowLayout = { 0x7f0100ae,
				0x7f0100af };
		/**
		 * Indexes into the two-entry FlowLayout array above.
		 */
		public static final int FlowLayout_horizontal_spacing = 0;
		public static final int FlowLayout_vertical_spacing = 1;

	}
}
