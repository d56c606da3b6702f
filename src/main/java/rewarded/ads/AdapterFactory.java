/*
 * Creates RewardedAdapter instances through one overridable method, so AdSession obtains adapters
 * without calling the constructor directly.
 */
package rewarded.ads;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;

import creative.Creative;
import jp.fluct.fluctsdk.FluctAdRequestTargeting;

public class AdapterFactory {
	/**
	 * Every reflection exception from adapter construction reaches the caller unchanged.
	 */
	public RewardedAdapter createAdapter(Creative creative, Activity activity, Boolean isTestMode, Boolean isDebugMode, RewardedAdapter.Callback callback, FluctAdRequestTargeting targeting) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		return new RewardedAdapter(creative, activity, isTestMode, isDebugMode, callback, targeting);
	}
}
