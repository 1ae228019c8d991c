package app.ui;

/** Row styles: the background colour of each kind of row. */
public final class Styles {

    /**
     * RGB colours for Row.setStyle.
     */
    public static final int unlockedRow = 0xe4f2c8;
    public static final int lockedRow = 0xdcdcdc;
    public static final int rankRow = 0xeef4fa;
}
