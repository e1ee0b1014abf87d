/*
 * Holds process-wide static settings shared by the activity, the update step and the page bridge;
 * most start empty, are filled at run time, and the tests read them back after start-up.
 */
package com.valvoro.webgame;

public class Constance {
	/**
	 * Set by GameActivity.onCreate to its ViewController; null before that.
	 */
	public static ViewController viewController = null;

	// 服务器地址，由 config.cfg 的 downURL 及其回答决定
	public static String SERVER_REQUEST_URL = "";
	public static String REQUEST_P = "";
	public static String REQUEST_X = "android";
	/**
	 * After start-up this holds the server's root address, and PATH_SERVER_VER is that root
	 * followed by PATH_LOCAL_SERVER_VER, as StartTest expects.
	 */
	public static String SERVER_VALUE = "";
	public static String PATH_SERVER_VER = "";
	public static final String PATH_LOCAL_SERVER_VER = "filesign.dz";

	// 游戏信息，由 Utils.getConfigCfgInfo 读取
	public static String GAME_NAME = "";
	public static String RUN_LIST = "";
	public static String INIT_RUN = "";
	public static String RUN_PARAMS = "";
	public static String shopKey = "";
	public static String PRODUCT_NAME = "";

	public static String LANGUAGE = "en";
	public static String PRODUCT = "gree";
	/**
	 * Appended as the last comma-separated part of the text that makesign and makeSign hash, as
	 * the tests' expected signatures show.
	 */
	public static String signText = "YOUR_SIGN_SALT";

	public static String greeShop = "";
	public static String greeUserId = "";
}
