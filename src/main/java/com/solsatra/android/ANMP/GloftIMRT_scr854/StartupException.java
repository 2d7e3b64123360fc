package com.solsatra.android.ANMP.GloftIMRT_scr854;

/**
 * Both constructors call BaseException's no-argument constructor. msg is not passed on.
 */
public class StartupException extends BaseException{
	
    public StartupException() {        
    }

    public StartupException(String msg) {
    }	
}
