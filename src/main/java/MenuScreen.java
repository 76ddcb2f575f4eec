import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单画面：
 * - 入场动画（背景与标题）
 * - 文本菜单选择（新战、继续、关于、帮助、设置、退出）
 * - 背景音乐与简单交互
 */
public class MenuScreen implements Screen{
	static MenuScreen menuScreen = null;
	byte I = 0;
	MainCanvas game;
	
	public static Image imageStart;
	public static Image imageOptions;
	public static Image imageHelp;
	public static Image imageArrow;
	public static Image imageLogo;
	public static Image imageShadow;
	public static Image imageCursor;
	public static Image imageFrame;
	public static Image imageBanner;
	
	Image B1,B2,B3,B4,B5,titleImage,BBs;
	byte C;
	byte D;
	int E;
	int G;
	
	SaveStorage rs;
	
	private byte H; //存档类型
    private boolean boo=false;
    
	public MenuScreen(MainCanvas game){
		this.game=game;
	}
	public static MenuScreen getInstance(MainCanvas game){
		if(menuScreen==null){
			menuScreen=new MenuScreen(game);
		}
		return menuScreen;
	}
	public void dispose(){
		B1=null;
		B2=null;
		B3=null;
		B4=null;
		B5=null;
		titleImage=null;
		BBs=null;
	}
	public void init(){
		B1=GameMidlet.loadResourceImage(B1, "/menu0.png");
		B2=GameMidlet.loadResourceImage(B2, "/menu1.png");
		B3=GameMidlet.loadResourceImage(B3, "/menu2.png");
		B4=GameMidlet.loadResourceImage(B4, "/menu3.png");
		B5=GameMidlet.loadResourceImage(B5, "/menu4.png");
		titleImage=GameMidlet.loadResourceImage(titleImage, "/title.png");
		BBs=GameMidlet.loadResourceImage(BBs, "/menuwords.png");

		I=0;
		C=0;
		E=0;
		D=0;
		
		G=-150;
		
		if(game.midlet.running){//音乐是否允许播放
			game.resources.playMusic((byte)0);
		}
	}
	
	public void update(){
		if(D>=23){
			D=0;
		}else{
			D+=1;
		}
		if(C!=0&&D%2==0){
			if(G<MainCanvas.screenWidth+120){
				G+=1;
			}else{
				G=-150;
			}
		}
		
		switch(C){
		
		case 0:
			if(D%2==0){
				if(E<16){
					E+=1;
				}else{
					E=-115;
					C=1;
				}
			}
			break;
		case 1:
			if(E<MainCanvas.screenWidth+110){
				E+=2;
			}else{
				E=0;
				C=2;
			}
			break;
		case 2:
			if(E<85){
				E+=2;
			}else{
				C=3;
			}
			break;
		}
	}
	
	public void paint2(Graphics g){
		g.setColor(0xe6e6e6);
		g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		if(C!=0){
			g.drawImage(B5,G,MainCanvas.screenHeight*3/4,0);
		}
		if (C == 0) {
			for (int ty = 0; ty <= MainCanvas.screenHeight / 16; ty++) {
				for (int tx = 0; tx <= MainCanvas.screenWidth / 16; tx++) {
					g.setClip(8-E+tx*16, 8-E+ty*16,
							E,E);

					g.drawImage(B2, MainCanvas.screenWidth-B2.getWidth(),0, 0);
					g.drawImage(B4, 0, MainCanvas.screenHeight-B4.getHeight(), 0);
					g.drawImage(B3, 0, MainCanvas.screenHeight-B3.getHeight()-B4.getHeight(), 0);
				}
			}
		}
		if(C!=0){
			g.drawImage(B2,MainCanvas.screenWidth-B2.getWidth(),0,0);
			g.drawImage(B4,0,MainCanvas.screenHeight-B4.getHeight(),0);
			g.drawImage(B3,0,MainCanvas.screenHeight-B3.getHeight()-B4.getHeight(),0);
		}
		if(C==0){
			g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		}
		if(C==1){
			g.drawImage(B1,E,MainCanvas.screenHeight/10,0);
			g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		}
		if(C==2){
			g.setClip(MainCanvas.screenWidth/2-E,MainCanvas.screenHeight/10,E*2,titleImage.getHeight());
			g.drawImage(titleImage,(MainCanvas.screenWidth -titleImage.getWidth())/2,MainCanvas.screenHeight/10,0);
			g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		}
		if(C==3){
			g.drawImage(titleImage,(MainCanvas.screenWidth -titleImage.getWidth())/2,MainCanvas.screenHeight/10,0);
			GameMidlet.drawSpriteFrame(g,BBs,(MainCanvas.screenWidth -BBs.getWidth())/2,MainCanvas.screenHeight*3/5,94,23,I);
		}
		
		if(C==3 && boo){
			GameMidlet.drawWindow(g,0,(MainCanvas.screenHeight -20- MainCanvas.lineHeight)/2,MainCanvas.screenWidth-1,20+ MainCanvas.lineHeight,(byte)0);
			g.drawString("没有纪录",(MainCanvas.screenWidth -  MainCanvas.font.stringWidth("没有纪录"))/2,(MainCanvas.screenHeight -  MainCanvas.lineHeight)/2,0);
		}
	}

	public void keyPressed2(int keyCode){
		if(boo){
			boo=false;
		}else if(C==3){
			switch(keyCode){
			case -7:
			case -6:
			case -5:
			case 53:
				switch(I){
				case 0:
					StoryScene.setupStory();
					
					game.pendingCommand = 9;
					StoryScene2.nextEvent=153;
					game.level = -1;
					
					 if(game.midlet.running){//音乐是否允许播放
						   game.resources.stopMusic((byte)0);
					 }
					
					break;
				case 1:
					 if(game.midlet.running){//音乐是否允许播放
				           game.resources.stopMusic((byte)0);
					 }
					rs = new SaveStorage();
					H = (byte)rs.getType();
					if(H == 1){
						game.paused = true;
						rs.loadPlayer();
						game.pendingCommand = 9;
					}else if(H == 2){
						game.paused = true;
						rs.loadAll();
						game.pendingCommand = 10;
						BattleScreen2.running=true;
					}else if(H==0){
						boo=true;
						if(game.midlet.running){//没有纪录，留在菜单，音乐继续
							game.resources.playMusic((byte)0);
						}
					}
					rs = null;
					game.score = 0;
					break;
				case 2:
				    if(game.midlet.running){//音乐是否允许播放
			            game.resources.stopMusic((byte)0);
				    }
					game.title="游戏开发商&示例互动娱乐工作室&客服电话:000-12345678";
					game.pendingCommand = 5;
					
					break;
				case 3:
				     if(game.midlet.running){//音乐是否允许播放
				           game.resources.stopMusic((byte)0);
				     }
					game.title="游戏控制:&上键 2键:方向上&下键 8键:方向下&左键 4键:方向左&右键 6键:方向右&中键 5键:确定&右软键:取消/购买菜单&* 键:切换未移动的角色";
					game.pendingCommand = 5;
					
					break;
				case 4:
				     if(game.midlet.running){//音乐是否允许播放
				           game.resources.stopMusic((byte)0);
				     }
					game.pendingCommand = 4;
					
					break;
				case 5:
				case 6:
					try{
						game.exitGame();
					}catch(Exception ex){
					}
					break;
				}
				break;
				
			case -1:
			case -3:
			case 50:
			case 52:
				I-=1;
				if(I<0){
					I=5;
				}
				
				break;
			case -2:
			case -4:
			case 54:
			case 56:
				I+=1;
				if(I>5){
					I=0;
				}
				break;
			}
		}else{
			// 入场动画未结束时按键直接跳到动画末尾
			switch(C){
			case 1:
				E=MainCanvas.screenWidth+110;
				break;
			case 2:
				E=85;
				break;
			}
		}
	}
	public void keyReleased2(int keyCode){
		
	}	
	
	void onShow2(){
		
	}
	public void onShow() {
		
	}
	public void onHide() {
		
	}

}
