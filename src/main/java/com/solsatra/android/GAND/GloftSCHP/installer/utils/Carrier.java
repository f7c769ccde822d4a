/*
 * Declares an empty public class with no fields or methods.
 */
package com.solsatra.android.GAND.GloftSCHP.installer.utils;

public class Carrier {
}
