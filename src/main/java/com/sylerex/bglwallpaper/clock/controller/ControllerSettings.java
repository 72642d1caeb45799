package com.sylerex.bglwallpaper.clock.controller;

/**
 * Names of the entries in the resource file DIGITALCLOCK.ZIP that the clock and water-wave scenes
 * load, and the path of that file once it is copied out of the assets.
 */
public class ControllerSettings {

	/* Set by onInitialization to the copied DIGITALCLOCK.ZIP. */
	public static String RESOURCE_FILE_PATH = null;

	/* 0 digit, 1 colon, 2 scene with the camera, 3 point, 4 space-plane group. */
	public static final String[] B3D_NAME = { "DIGIT.B3D", "COLON.B3D", "SCENE.B3D", "POINT.B3D", "SPACE.B3D" };

	/* The camera of each model in B3D_NAME; only the scene model holds one. */
	public static final String[] CAMERA_NAME = { null, null, "CAMERA01" };

	public static final String[] SPACE_PLANES_NAME = { "PLANE01", "PLANE02", "PLANE03", "PLANE04" };

	/* The 5x7 dots of a digit, row by row, five to a row. */
	public static final String[] NUM_CHILD = {
		"DOT01", "DOT02", "DOT03", "DOT04", "DOT05",
		"DOT06", "DOT07", "DOT08", "DOT09", "DOT10",
		"DOT11", "DOT12", "DOT13", "DOT14", "DOT15",
		"DOT16", "DOT17", "DOT18", "DOT19", "DOT20",
		"DOT21", "DOT22", "DOT23", "DOT24", "DOT25",
		"DOT26", "DOT27", "DOT28", "DOT29", "DOT30",
		"DOT31", "DOT32", "DOT33", "DOT34", "DOT35" };

	/* One background per theme (theme_id), for each orientation. */
	public static final String[] LANDSCAPE_BACKGROUND = { "BG0_L.TGA", "BG1_L.TGA", "BG2_L.TGA" };
	public static final String[] PORTRAIT_BACKGROUND = { "BG0_P.TGA", "BG1_P.TGA", "BG2_P.TGA" };
}
