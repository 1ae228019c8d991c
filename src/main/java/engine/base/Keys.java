package engine.base;

/**
 * The key the screens are handling this tick: Canvas game actions (up 1, left 2, right 5, down 6,
 * fire 8) or the soft keys, 98 left and 99 right; 0 when none was pressed.
 */
public final class Keys {

    public static int keyCode;
    public static int lastKeyCode;

}
