/*
 * Selects the build environment. PFX_NATIVE_AD_ENV decides which host and path PFXNativeAdWebView
 * uses for its ad URL.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common;

public class PFXBuildConfigure {

	public static enum PFXBuildEnv {
	    DEV("DEV"),
	    STG("STG"),
	    PRD("PRD"),
	    ;

	    private final String envString;

	    PFXBuildEnv(String envString) {
	    	this.envString = envString;
	    }

	    /**
	     * Returns the label given to the constant, which matches its name.
	     */
	    public String toString() {
	        return envString;
	    }
	}

	public static final PFXBuildEnv PFX_NATIVE_AD_ENV = PFXBuildEnv.PRD;
}
