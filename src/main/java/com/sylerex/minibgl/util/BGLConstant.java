/*
 * Shared integer codes grouped by purpose. Values repeat across groups (INSIDE, REFERENCE_OBJECT,
 * DETECT_SPHERE, OUTSIDE_VIEWER, BGL_LOCAL_COORDINATE and ST_MOUSEUP are all 0), so a code is
 * meaningful only against constants from its own group.
 */
package com.sylerex.minibgl.util;

public class BGLConstant {
	
	public static final float PI = (float) 3.1415926535898;
	public static final int ON_PLANE 			= 1;
	public static final int INSIDE = 0;
	public static final int BEHIND = 2;
	public static final int DONT_CARE = -10000;
	public static final int DUPLICATE_OBJECT = 3;
	public static final int REFERENCE_OBJECT = 0;
	public static final int DUPLICATE_GEOMETRY_OBJECT = 1;
	public static final int DETECT_SPHERE = 0;
	public static final int DETECT_BOUNDING_BOX = 1;
	public static final int OUTSIDE_VIEWER = 0;
	public static final int INSIDE_VIEWER = 1;
	public static final int INTERSECT_VIEWER = 2;
	public static final int BGL_LOCAL_COORDINATE = 0;
	public static final int BGL_GLOBAL_COORDINATE = 1;
	
	//toggle button state
	public static final int ST_MOUSEUP = 0;
	public static final int ST_MOUSEDOWN = 1;
	public static final int ST_MOUSEMOVE = 2;
	
}
