/*
 * Lifecycle, per-tick update, paint, key and visibility callbacks that MainCanvas forwards to the
 * active screen.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
	void dispose();

	void init();

	void update();

	void paint(Graphics graphics);

	void keyPressed(int keycode);

	void keyReleased(int keycode);

	void onShow();

	void onHide();
}
