/*
 * BaseConfig subclass whose two constructors add nothing; configName is ignored.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

public class ExtendedConfig extends BaseConfig {

	public ExtendedConfig() {
	}
	
	public ExtendedConfig(final String configName) {
	}

}
