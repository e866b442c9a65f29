/*
 * Maps six integer codes to Open Sans font files in the app assets and applies the loaded typeface
 * to a TextView. The named setters cover light, regular, semibold and bold. Italic and bold italic
 * are reached only through setFont with their constants, as the OpenSans views do when the
 * existing style is italic.
 */
package br.com.cyroto.s7.util;

import android.widget.TextView;

import br.com.obvotia.flyingturtle.TypefaceHelper;

public class OpenSansFont {

    public static void setLightFont(TextView tv) {
        setFont(tv, OPENSANS_LIGHT);
    }

    public static void setRegularFont(TextView tv) {
        setFont(tv, OPENSANS_REGULAR);
    }

    public static void setBoldFont(TextView tv) {
        setFont(tv, OPENSANS_BOLD);
    }

    public static void setSemiboldFont(TextView tv) {
        setFont(tv, OPENSANS_SEMIBOLD);
    }

    /**
     * Loads the asset through TypefaceHelper using the view's own context. A code outside 1 to 6
     * matches no case and leaves the typeface as it was.
     */
    public static void setFont(TextView tv, int fontTypeEnum) {
        switch (fontTypeEnum) {
            case OPENSANS_LIGHT:
                tv.setTypeface(TypefaceHelper.getInstance().typefaceFromAsset(tv.getContext(), "OpenSans-Light.ttf"));
                break;
            case OPENSANS_REGULAR:
                tv.setTypeface(TypefaceHelper.getInstance().typefaceFromAsset(tv.getContext(), "OpenSans-Regular.ttf"));
                break;
            case OPENSANS_SEMIBOLD:
                tv.setTypeface(TypefaceHelper.getInstance().typefaceFromAsset(tv.getContext(), "OpenSans-Semibold.ttf"));
                break;
            case OPENSANS_BOLD:
                tv.setTypeface(TypefaceHelper.getInstance().typefaceFromAsset(tv.getContext(), "OpenSans-Bold.ttf"));
                break;
            case OPENSANS_ITALIC:
                tv.setTypeface(TypefaceHelper.getInstance().typefaceFromAsset(tv.getContext(), "OpenSans-Italic.ttf"));
                break;
            case OPENSANS_BOLD_ITALIC:
                tv.setTypeface(TypefaceHelper.getInstance().typefaceFromAsset(tv.getContext(), "OpenSans-BoldItalic.ttf"));
                break;
        }
    }

    /**
     * Codes accepted by setFont; only their distinct values matter, since setFont compares them
     * one by one.
     */
    public static final int OPENSANS_LIGHT = 1;
    public static final int OPENSANS_REGULAR = 2;
    public static final int OPENSANS_SEMIBOLD = 3;
    public static final int OPENSANS_BOLD = 4;
    public static final int OPENSANS_BOLD_ITALIC = 5;
    public static final int OPENSANS_ITALIC = 6;
}
