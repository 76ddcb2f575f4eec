/*
 * Runs the main menu as a Screen: init loads the menu images, resets the animation counters and
 * starts menu music. Each update call then advances a four-step intro (tile reveal, sliding
 * banner, widening title, idle menu), and paint draws whatever the current introPhase and
 * phaseProgress call for. keyPressed either dismisses the "no record" box, skips part of the
 * intro, or acts on the selected entry by setting fields on MainCanvas and static scene fields for
 * the game loop to pick up. The tick, introPhase, phaseProgress and driftX values are shared
 * between update and paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单画面：
 * - 入场动画（背景与标题）
 * - 文本菜单选择（新战、继续、关于、帮助、设置、退出）
 * - 背景音乐与简单交互
 */
public class MenuScreen implements Screen{
	/**
	 * The single shared instance: getInstance creates it on the first call, and later calls return
	 * it and ignore their game argument.
	 */
	static MenuScreen menuScreen = null;
	byte cursor = 0;
	MainCanvas game;
	
	public static Image imageWindowCorner;
	public static Image imageDialogCorner;
	public static Image imagePointer;
	public static Image imageArrow;
	public static Image imageDigits;
	public static Image imageSoftKeys;
	public static Image imageUpArrow;
	public static Image imageSigns;
	public static Image imageMark;
	
	Image slideImage,topRightImage,lowerLeftImage,bottomLeftImage,driftImage,titleImage,menuWordsImage;
	byte introPhase;
	byte tick;
	int phaseProgress;
	int driftX;
	
	SaveStorage saveStorage;
	
	private byte saveType; //存档类型
    private boolean showNoRecord=false;
    
	public MenuScreen(MainCanvas game){
		this.game=game;
	}
	public static MenuScreen getInstance(MainCanvas game){
		if(menuScreen==null){
			menuScreen=new MenuScreen(game);
		}
		return menuScreen;
	}
	/**
	 * Drops all seven menu images, so init must run again before paint, which dereferences them.
	 */
	public void dispose(){
		slideImage=null;
		topRightImage=null;
		lowerLeftImage=null;
		bottomLeftImage=null;
		driftImage=null;
		titleImage=null;
		menuWordsImage=null;
	}
	public void init(){
		slideImage=GameMidlet.loadResourceImage(slideImage, "/menu0.png");
		topRightImage=GameMidlet.loadResourceImage(topRightImage, "/menu1.png");
		lowerLeftImage=GameMidlet.loadResourceImage(lowerLeftImage, "/menu2.png");
		bottomLeftImage=GameMidlet.loadResourceImage(bottomLeftImage, "/menu3.png");
		driftImage=GameMidlet.loadResourceImage(driftImage, "/menu4.png");
		titleImage=GameMidlet.loadResourceImage(titleImage, "/title.png");
		menuWordsImage=GameMidlet.loadResourceImage(menuWordsImage, "/menuwords.png");

		cursor=0;
		introPhase=0;
		phaseProgress=0;
		tick=0;
		
		// The drift image starts 150 pixels off the left edge, moves right by 1 pixel every second
		// update, and wraps back to -150 once it passes screenWidth+120.
		driftX=-150;
		
		if(game.midlet.musicEnabled){//音乐是否允许播放
			game.sounds.playMusic((byte)0);
		}
	}
	
	/**
	 * tick cycles through 0 to 23, so the even-tick steps below run on every other update.
	 */
	public void update(){
		if(tick>=23){
			tick=0;
		}else{
			tick+=1;
		}
		if(introPhase!=0&&tick%2==0){
			if(driftX<MainCanvas.screenWidth+120){
				driftX+=1;
			}else{
				driftX=-150;
			}
		}
		
		switch(introPhase){
		
		case 0:
			if(tick%2==0){
				// Phase 0 grows the reveal squares by 1 pixel every other update, so reaching 16
				// takes about 32 updates.
				if(phaseProgress<16){
					phaseProgress+=1;
				}else{
					// -115 is the banner's starting x for phase 1, so it slides in from the left.
					// For a 176-pixel-wide screen it needs (286+115)/2, about 200 updates of +2 to
					// finish.
					phaseProgress=-115;
					introPhase=1;
				}
			}
			break;
		case 1:
			if(phaseProgress<MainCanvas.screenWidth+110){
				phaseProgress+=2;
			}else{
				phaseProgress=0;
				introPhase=2;
			}
			break;
		case 2:
			// phaseProgress is the half-width of the centred title clip, so stopping at 85 shows a
			// 170-pixel-wide band. Phase 3 has no case and leaves the counters still.
			if(phaseProgress<85){
				phaseProgress+=2;
			}else{
				introPhase=3;
			}
			break;
		}
	}
	
	public void paint(Graphics g){
		g.setColor(0xe6e6e6);
		g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		if(introPhase!=0){
			g.drawImage(driftImage,driftX,MainCanvas.screenHeight*3/4,0);
		}
		if (introPhase == 0) {
			// Each 16-pixel grid cell gets a square clip of side phaseProgress that ends at the
			// cell's centre point (8+tx*16, 8+ty*16). At 16 these squares meet and cover the
			// screen. The loops run to <= so an extra row and column cover any remainder, and the
			// corner images are redrawn through every clip.
			for (int ty = 0; ty <= MainCanvas.screenHeight / 16; ty++) {
				for (int tx = 0; tx <= MainCanvas.screenWidth / 16; tx++) {
					g.setClip(8-phaseProgress+tx*16, 8-phaseProgress+ty*16,
							phaseProgress,phaseProgress);

					g.drawImage(topRightImage, MainCanvas.screenWidth-topRightImage.getWidth(),0, 0);
					g.drawImage(bottomLeftImage, 0, MainCanvas.screenHeight-bottomLeftImage.getHeight(), 0);
					g.drawImage(lowerLeftImage, 0, MainCanvas.screenHeight-lowerLeftImage.getHeight()-bottomLeftImage.getHeight(), 0);
				}
			}
		}
		if(introPhase!=0){
			g.drawImage(topRightImage,MainCanvas.screenWidth-topRightImage.getWidth(),0,0);
			g.drawImage(bottomLeftImage,0,MainCanvas.screenHeight-bottomLeftImage.getHeight(),0);
			g.drawImage(lowerLeftImage,0,MainCanvas.screenHeight-lowerLeftImage.getHeight()-bottomLeftImage.getHeight(),0);
		}
		if(introPhase==0){
			// Restores the full-screen clip that the last tile left in place.
			g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		}
		if(introPhase==1){
			g.drawImage(slideImage,phaseProgress,MainCanvas.screenHeight/10,0);
			g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		}
		if(introPhase==2){
			// Example: at phaseProgress 40 only the middle 80 pixels of the title are visible.
			g.setClip(MainCanvas.screenWidth/2-phaseProgress,MainCanvas.screenHeight/10,phaseProgress*2,titleImage.getHeight());
			g.drawImage(titleImage,(MainCanvas.screenWidth -titleImage.getWidth())/2,MainCanvas.screenHeight/10,0);
			g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		}
		if(introPhase==3){
			g.drawImage(titleImage,(MainCanvas.screenWidth -titleImage.getWidth())/2,MainCanvas.screenHeight/10,0);
			GameMidlet.drawSpriteFrame(g,menuWordsImage,(MainCanvas.screenWidth -menuWordsImage.getWidth())/2,MainCanvas.screenHeight*3/5,94,23,cursor);
		}
		
		// Drawn after the menu so the box sits on top. It is centred vertically with height
		// 20+lineHeight.
		if(introPhase==3 && showNoRecord){
			GameMidlet.drawWindow(g,0,(MainCanvas.screenHeight -20- MainCanvas.lineHeight)/2,MainCanvas.screenWidth-1,20+ MainCanvas.lineHeight,(byte)0);
			g.drawString("没有纪录",(MainCanvas.screenWidth -  MainCanvas.font.stringWidth("没有纪录"))/2,(MainCanvas.screenHeight -  MainCanvas.lineHeight)/2,0);
		}
	}

	public void keyPressed(int keyCode){
		// While the box is shown, any key only closes it and the menu ignores that key.
		if(showNoRecord){
			showNoRecord=false;
		}else if(introPhase==3){
			switch(keyCode){
			case GameConstants.KEY_SOFT_RIGHT:
			case GameConstants.KEY_SOFT_LEFT:
			case GameConstants.KEY_FIRE:
			case GameConstants.KEY_5:
				// cursor 0 starts a new game, 1 continues from the save, 2 shows the about text, 3
				// shows the help text, 4 sets pendingCommand 4 and 5 exits. Every choice except
				// exit and a missing record stops the menu music first.
				switch(cursor){
				case 0:
					StoryScene.setupNewGame();
					
					game.pendingCommand = 9;
					StoryScene2.nextEvent=153;
					game.screenMode = -1;
					
					 if(game.midlet.musicEnabled){//音乐是否允许播放
						   game.sounds.stopMusic((byte)0);
					 }
					
					break;
				case 1:
					 if(game.midlet.musicEnabled){//音乐是否允许播放
				           game.sounds.stopMusic((byte)0);
					 }
					saveStorage = new SaveStorage();
					// The save type picks the path. 1 loads only the player and sets command 9. 2
					// loads everything, sets command 10 and marks BattleScreen2 running. 0 shows
					// the box and restarts the music stopped above. Every path then clears
					// saveStorage and loadProgress.
					saveType = (byte)saveStorage.getType();
					if(saveType == 1){
						game.resumeSavedBattle = true;
						saveStorage.loadPlayer();
						game.pendingCommand = 9;
					}else if(saveType == 2){
						game.resumeSavedBattle = true;
						saveStorage.loadAll();
						game.pendingCommand = 10;
						BattleScreen2.running=true;
					}else if(saveType==0){
						showNoRecord=true;
						if(game.midlet.musicEnabled){//没有纪录，留在菜单，音乐继续
							game.sounds.playMusic((byte)0);
						}
					}
					saveStorage = null;
					game.loadProgress = 0;
					break;
				case 2:
				    if(game.midlet.musicEnabled){//音乐是否允许播放
			            game.sounds.stopMusic((byte)0);
				    }
					// screenText entries are joined with '&'.
					game.screenText="游戏开发商&示例互动娱乐工作室&客服电话:000-12345678";
					game.pendingCommand = 5;
					
					break;
				case 3:
				     if(game.midlet.musicEnabled){//音乐是否允许播放
				           game.sounds.stopMusic((byte)0);
				     }
					game.screenText="游戏控制:&上键 2键:方向上&下键 8键:方向下&左键 4键:方向左&右键 6键:方向右&中键 5键:确定&右软键:取消/购买菜单&* 键:切换未移动的角色";
					game.pendingCommand = 5;
					
					break;
				case 4:
				     if(game.midlet.musicEnabled){//音乐是否允许播放
				           game.sounds.stopMusic((byte)0);
				     }
					game.pendingCommand = 4;
					
					break;
				case 5:
				case 6:
					// Exceptions from exitGame are swallowed, so a failed exit leaves the menu
					// running.
					try{
						game.exitGame();
					}catch(Exception ex){
					}
					break;
				}
				break;
				
			case GameConstants.KEY_UP:
			case GameConstants.KEY_LEFT:
			case GameConstants.KEY_2:
			case GameConstants.KEY_4:
				// cursor is a byte, so stepping below 0 gives -1, which wraps to 5. Stepping past
				// 5 wraps to 0, which keeps the six entries in a ring.
				cursor-=1;
				if(cursor<0){
					cursor=5;
				}
				
				break;
			case GameConstants.KEY_DOWN:
			case GameConstants.KEY_RIGHT:
			case GameConstants.KEY_6:
			case GameConstants.KEY_8:
				cursor+=1;
				if(cursor>5){
					cursor=0;
				}
				break;
			}
		}else{
			// 入场动画未结束时按键直接跳到动画末尾
			switch(introPhase){
			case 1:
				// Only the current phase ends. The next update moves on, so skipping phase 1 leads
				// into phase 2, which needs another key. Phase 0 cannot be skipped.
				phaseProgress=MainCanvas.screenWidth+110;
				break;
			case 2:
				phaseProgress=85;
				break;
			}
		}
	}
	public void keyReleased(int keyCode){
		
	}	
	
	void onShow2(){
		
	}
	public void onShow() {
		
	}
	public void onHide() {
		
	}

}
