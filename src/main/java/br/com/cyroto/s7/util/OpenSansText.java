/*
 * A TextView that applies an Open Sans face when it is built, following the same rules as the
 * OpenSans check box and radio button. Each constructor runs the superclass first, so the style
 * and tag set in the layout are visible to setupOpenSans. The swap is skipped in edit mode. The
 * font files are applied through OpenSansFont.
 */
package br.com.cyroto.s7.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansText extends TextView {

    public OpenSansText(Context context) {
        super(context);

        if (!isInEditMode())
            setupOpenSans();
    }

    public OpenSansText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode())
            setupOpenSans();
    }

    public OpenSansText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode())
            setupOpenSans();
    }

    /**
     * With a typeface, its style chooses regular, bold, italic or bold italic, and any other style
     * is left alone. With none, the tag chooses: "light" or "semibold", ignoring case, select
     * those weights, and any other value or a missing tag selects regular.
     */
    private void setupOpenSans() {

        Typeface origTypeFace = getTypeface();

        if (origTypeFace != null) {
            switch (getTypeface().getStyle()) {
                case Typeface.NORMAL:
                    OpenSansFont.setRegularFont(this);
                    break;
                case Typeface.BOLD:
                    OpenSansFont.setBoldFont(this);
                    break;
                case Typeface.ITALIC:
                    OpenSansFont.setFont(this, OpenSansFont.OPENSANS_ITALIC);
                    break;
                case Typeface.BOLD_ITALIC:
                    OpenSansFont.setFont(this, OpenSansFont.OPENSANS_BOLD_ITALIC);
                    break;
                default:
                    break;
            }
        }
        else {
            Object tag = getTag();
            if (tag != null) {
                switch (tag.toString().toLowerCase()) {
                    case "light":
                        OpenSansFont.setLightFont(this);
                        break;
                    case "semibold":
                        OpenSansFont.setSemiboldFont(this);
                        break;
                    default:
                        OpenSansFont.setRegularFont(this);
                        break;
                }
            }
            else {
                OpenSansFont.setRegularFont(this);
            }
        }
    }
}
