import javax.microedition.lcdui.Graphics;

public interface Screen {
	void dispose();

	void init();

	void update();

	void paint2(Graphics canvas);

	void keyPressed2(int keycode);

	void keyReleased2(int keycode);

	void onShow();

	void onHide();
}
