package com.telsator.settings;

/**
 * All fields are public, static and non-final, so any code can change them at runtime. DEBUG
 * decides whether ErrorDialog.logDebug writes anything.
 */
public class DigiMagSettings {
    /**
     * Define your application settings here.
     */

    // will show and hide error messages
    public static boolean DEBUG = false;

    public static String bitlyLogin = "login";
    public static String bitlyAPIKey = "key";

	/** Settings for the facebook-token **/
	public static String facebookAPIKey = "apiKey";
	public static String facebookAppSecret = "appSecret";

	/** Settings for the twitter-token **/
	public static String twitterOAuthConsumerKey = "key";
	public static String twitterOAuthConsumerSecret = "secret";

    public static boolean useFixedStatusBarHeight = true;
    public static int fixedStatusBarHeight = 40;
    public static int flipViewAnimationDuration = 10;
    public static int topBarAnimationDuration = 10;
    public static int bottomBarAnimationDuration = 10;

}
