/*
 * A projectile that is sized and given an image by its type, moves a fixed step along one axis on
 * each update, and removes itself from the game's bullet list when it leaves the stage or reaches
 * certain tiles. It draws itself relative to the stage view's scroll offset. The class also
 * carries a stable merge sort for object arrays ordered by an ItemComparator.
 */
package cn.valnevel.app;

import app.ui.ItemComparator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet {
	
	private GameCanvas game;
	
	protected int width;
	protected int height;
	
	public int type;
	private int direction;
	
	private Image image;
	
	private int speed;
	
	public int x;
	public int y;
	
	public Bullet(final GameCanvas game, final int type, final int x, final int y, final int direction) {

		speed = 4;
		this.game = game;
		
		this.type = type;
		this.x = x;
		this.y = y;
		this.direction = direction;
		
		// Types 0, 1 and 2 choose their size and the matching entry of the game's bullet image
		// table; any other type leaves width, height and image unset.
		switch (this.type) {
		case 0:
			width = 16;
			height = 15;
			image = this.game.bulletImages[0];
			break;
		case 1:
			width = 4;
			height = 4;
			image = this.game.bulletImages[1];
			break;
		case 2:
			width = 4;
			height = 6;
			image = this.game.bulletImages[2];
			break;
		default:
			break;
		}
	}
	
	// 画
	public final void paint(final Graphics g) {
		final int screenX = x - game.stageView.offsetX;
		final int screenY = y - game.stageView.offsetY;

		// The anchor makes x,y the bottom centre of the image.
		g.drawImage(image, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	// 更新子弹
	public final void update() {
		switch (direction) {
		case 0:
			y -= speed;
			break;
		case 1:
			y += speed;
			break;
		case 2:
			x -= speed;
			break;
		case 3:
			x += speed;
			break;
		default:
			break;
		}
		
		// The bounds are inclusive, so a bullet exactly at pixelWidth or pixelHeight is kept.
		if ((x < 0) || (y < 0) || (x > game.stageView.pixelWidth) || (y > game.stageView.pixelHeight)) {
			remove();
		}
		
		// The tile is looked up at the new position, and tiles 1 to 7 and 15 stop the bullet.
		switch (game.stageView.getTileIndex(x, y)) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 15:
			remove();
			break;
		default:
			break;
		}
	}
	
	// 删除
	public final void remove() {
		// Bullets live in the bullets list.
		game.bullets.removeElement(this);
	}
	
	private Bullet() {
	}

	  /**
	   * 排序
	   * @param a 数组
	   * @param c 比较类
	   */
	  public static void sort(final Object a[], final ItemComparator c) {
	    mergeSort(a, 0, a.length, c, new Object[a.length]);
	  }

	  private static void mergeSort(final Object a[], final int lo, final int hi, final ItemComparator c, final Object tmp[]) {
	    final int length = hi - lo;
	    if (length <= 1) return;
	    final int mid = lo + (length / 2);
	    mergeSort(a, lo, mid, c, tmp);
	    mergeSort(a, mid, hi, c, tmp);

	    // If the left run's last item is not after the right run's first, the range is already in
	    // order and the merge is skipped.
	    if (c.compare(a[mid - 1], a[mid]) <= 0) return;

	    int tp = 0;
	    int p1 = lo;
	    int p2 = mid;
	    while ((p1 < mid) && (p2 < hi))
	      tmp[tp++] = (c.compare(a[p1], a[p2]) <= 0) ? a[p1++] : a[p2++];

	    System.arraycopy(a, p1, tmp, tp, mid - p1);
	    System.arraycopy(a, p2, tmp, tp, hi - p2);
	    System.arraycopy(tmp, 0, a, lo, length);
	  }
	
}
