package app.ui;

/**
 * Orders two items for Bullet.sort: negative, zero or positive as a comes before, with or after b.
 */
public interface ItemComparator {

  /**
   * Swapping a and b should flip the sign of the result.
   */
  int compare(Object a, Object b);

}
