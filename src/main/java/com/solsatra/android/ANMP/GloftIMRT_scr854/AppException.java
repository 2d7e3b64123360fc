/*
 * Checked exception type with no members of its own.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

public class AppException extends Exception{
}
