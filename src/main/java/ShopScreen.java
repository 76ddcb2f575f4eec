import javax.microedition.lcdui.Graphics;

/**
 * 队伍与商店画面
 */
public class ShopScreen implements Screen{
	static ShopScreen instance=null;
	MainCanvas game;
	
	public static byte cursorIndex2;
	public static String roleName="";
	public static byte action;
	public static byte menuState;
	
	public ShopScreen(MainCanvas game){
		this.game=game;
	}
	public static ShopScreen getInstance(MainCanvas game){
		if(instance==null){
			instance=new ShopScreen(game);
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
	
	public static boolean addItemToBag(ItemTable table, int itemId, byte unit){
		return false;
	}
	
	public static boolean addItemToPool(ItemTable table, int itemId){
		return false;
	}
	
	public static void removeFromParty(byte unit){
	}
	
	public static void drawScrollBar(Graphics g, int x, int y, int height, int position, int count){
	}
	
	public static void drawTitleBanner(Graphics g, int x, int y){
	}
}
