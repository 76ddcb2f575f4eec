import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 地图画面
 */
public class StoryScene2 implements Screen{
	static StoryScene2 instance=null;
	MainCanvas game;
	
	public static int nextEvent;
	public static int gotoTarget;
	public static Vector flagsA;
	public static Vector flagsB;
	public static byte cityId;
	public static byte battleFlag;
	public static byte confirmState;
	public static byte leaveMode;
	public static byte screenState;
	
	public StoryScene2(MainCanvas game){
		this.game=game;
	}
	public static StoryScene2 getInstance(MainCanvas game){
		if(instance==null){
			instance=new StoryScene2(game);
		}
		return instance;
	}
	public void dispose(){
	}
	public void init(){
	}
	public void update(){
	}
	public void paint2(Graphics g){
	}
	public void keyPressed2(int keyCode){
	}
	public void keyReleased2(int keyCode){
	}
	public void onShow(){
	}
	public void onHide(){
	}
	
	public static void paintConfirm(Graphics g){
	}
	
	public static boolean sendSmsCode(String number, String text){
		return false;
	}
}
