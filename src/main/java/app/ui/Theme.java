/*
 * Shared fonts built at class load: medium plain for text, small for descriptions and the pager,
 * large bold for titles.
 */
package app.ui;

import javax.microedition.lcdui.Font;

public final class Theme {

    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
}
