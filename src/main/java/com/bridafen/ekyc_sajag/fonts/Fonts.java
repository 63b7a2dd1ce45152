/*
 * Holds the asset path of the bundled Verdana TrueType font.
 */
package com.bridafen.ekyc_sajag.fonts;

/**
 * Font assets.
 */
public class Fonts {
    public static String Font_Verdana = "fonts/verdana.ttf";
}
