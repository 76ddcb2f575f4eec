/*
 * Runs the map menu between battles. Its main list leads to a battle list, the recruit screen, a
 * save and the title screen, and init records a win when the game comes back from a battle. A
 * battle is started by writing battleIndex and leaveMode and setting game.pendingCommand; the
 * result comes back as screenState 2 together with game.screenMode 2. Story progress lives in
 * static fields shared with other screens. paintConfirm and sendSmsCode are static helpers for a
 * purchase window and a text message.
 */
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 地图画面：
 * - 出战（剧情战斗、任务、各大门派阵法）
 * - 招募、保存进度、返回标题
 * - 购买确认窗口与短信发送
 */
public class StoryScene2 implements Screen{
	static StoryScene2 instance=null;
	MainCanvas game;
	
	/**
	 * firstBattle and lastBattle compare this with 153, which limits the battle list to the story
	 * battle.
	 */
	public static int nextEvent;   //剧情进度，153为剧情战斗未完成
	public static int battlesWon;  //已获胜的战斗数
	public static Vector flagsA;
	public static Vector flagsB;
	public static byte cityId;
	public static byte battleIndex; //当前战斗编号
	public static byte confirmState;
	public static byte leaveMode;  //非0时战死的队员离开队伍
	public static byte screenState;
	
	String[] commands={"出战","招募","保存进度","返回标题"};
	String[] battleNames={"剧情战斗","任务一","任务二","任务三","峨嵋阵法","武当阵法","少林阵法","丐帮阵法","华山阵法","天龙阵法","唐门阵法"};
	byte cursor;
	boolean battleList; //出战列表
	boolean ending;     //七大门派阵法全部破解，播放结局
	String message;
	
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
		message=null;
	}
	public void init(){
		MainCanvas.resumeSavedBattle=false;
		cursor=0;
		battleList=false;
		message=null;
		// The win is read before screenState and screenMode are reset, so it is counted only once
		// per return.
		if(game.screenMode==2&&screenState==2){//战斗获胜
			winBattle();
		}
		screenState=0;
		game.screenMode=0;
	}
	
	/**
	 * Every win raises battlesWon. A story battle also advances nextEvent; tasks 1 to 3 change
	 * nothing else. A formation battle marks formationsCleared[battleIndex-4] (e.g. battle 6 marks
	 * entry 2) and saves only on its first clear. When all 7 entries are set, ending is raised.
	 */
	void winBattle(){
		battlesWon++;
		if(battleIndex==0){
			nextEvent++;
		}else if(battleIndex>=4&&MainCanvas.formationsCleared[battleIndex-4]==0){
			MainCanvas.formationsCleared[battleIndex-4]=1;
			new SaveStorage().saveStage();
			for(byte i=0;i<7;i++){
				if(MainCanvas.formationsCleared[i]==0){
					return;
				}
			}
			game.screenText="恭喜！七大门派阵法已全部破解。";
			ending=true;
		}
	}
	
	//出战列表：剧情战斗未完成时只有剧情战斗
	byte firstBattle(){
		return (byte)(nextEvent==153?0:1);
	}
	byte lastBattle(){
		return (byte)(nextEvent==153?0:10);
	}
	
	/**
	 * The ending request is sent once, on the next frame after the final clear.
	 */
	public void update(){
		if(ending){
			ending=false;
			game.pendingCommand=8;
		}
	}
	
	public void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		GameMidlet.drawWindow(g,0,0,MainCanvas.screenWidth-1,MainCanvas.screenHeight-1,(byte)0);
		g.setColor(0);
		g.drawString("银两 "+MainCanvas.money+" 两",12,12,0);
		int y=16+MainCanvas.lineHeight*2;
		if(battleList){
			for(byte i=firstBattle();i<=lastBattle();i++){
				String name=battleNames[i];
				if(i>=4&&MainCanvas.formationsCleared[i-4]!=0){
					name+="(已破)";
				}
				g.setColor(i==cursor?16777215:0);
				g.drawString(name,20,y,0);
				y+=MainCanvas.lineHeight+1;
			}
		}else{
			for(byte i=0;i<commands.length;i++){
				g.setColor(i==cursor?16777215:0);
				g.drawString(commands[i],20,y,0);
				y+=MainCanvas.lineHeight+1;
			}
		}
		if(message!=null){
			GameMidlet.drawWindow(g,0,(MainCanvas.screenHeight-20-MainCanvas.lineHeight)/2,MainCanvas.screenWidth-1,20+MainCanvas.lineHeight,(byte)0);
			g.setColor(0);
			g.drawString(message,(MainCanvas.screenWidth-MainCanvas.font.stringWidth(message))/2,(MainCanvas.screenHeight-MainCanvas.lineHeight)/2,0);
		}
		GameMidlet.drawSpriteFrame(g,MenuScreen.imageSoftKeys,0,MainCanvas.screenHeight-14,14,14,0);
		GameMidlet.drawSpriteFrame(g,MenuScreen.imageSoftKeys,MainCanvas.screenWidth-14,MainCanvas.screenHeight-14,14,14,1);
	}
	
	/**
	 * Any key first closes an open notice. Up and down wrap between the first and last entry of
	 * the list shown, and the right soft key only leaves the battle list.
	 */
	public void keyPressed(int keyCode){
		if(message!=null){
			message=null;
			return;
		}
		byte first=battleList?firstBattle():0;
		byte last=battleList?lastBattle():(byte)(commands.length-1);
		switch(keyCode){
		case GameConstants.KEY_UP:
		case GameConstants.KEY_2:
			cursor=(byte)(cursor<=first?last:cursor-1);
			break;
		case GameConstants.KEY_DOWN:
		case GameConstants.KEY_8:
			cursor=(byte)(cursor>=last?first:cursor+1);
			break;
		case GameConstants.KEY_SOFT_RIGHT:
			if(battleList){
				battleList=false;
				cursor=0;
			}
			break;
		case GameConstants.KEY_SOFT_LEFT:
		case GameConstants.KEY_FIRE:
		case GameConstants.KEY_5:
			if(battleList){
				startBattle(cursor);
			}else{
				choose();
			}
			break;
		}
	}
	
	void choose(){
		switch(cursor){
		case 0:
			battleList=true;
			cursor=firstBattle();
			break;
		case 1:
			game.screenMode=1;
			game.pendingCommand=11;
			break;
		case 2:
			new SaveStorage().saveMapGame();
			message="保存完毕";
			break;
		case 3:
			game.pendingCommand=1;
			break;
		}
	}
	
	/**
	 * leaveMode is 0 only for the story battle. Every party member not in STATE_GONE is reset to
	 * state 0 before command 10 opens the battle.
	 */
	void startBattle(byte battle){
		battleIndex=battle;
		leaveMode=(byte)(battle==0?0:1);
		for(byte i=0;i<BattleScreen2.playerCount;i++){
			if(BattleScreen2.playerUnits[i].state!=BattleScreen2.STATE_GONE){
				BattleScreen2.playerUnits[i].state=0;
			}
		}
		BattleScreen2.running=true;
		game.pendingCommand=10;
	}
	
	public void keyReleased(int keyCode){
	}
	public void onShow(){
	}
	public void onHide(){
	}
	
	//购买确认窗口：显示换行后的购买说明
	public static void paintConfirm(Graphics g){
		if(MainCanvas.wrappedLines==null){
			return;
		}
		int height=20+(MainCanvas.lineHeight+2)*MainCanvas.wrappedLines.size();
		int y=(MainCanvas.screenHeight-height)/2;
		GameMidlet.drawWindow(g,0,y,MainCanvas.screenWidth-1,height,(byte)0);
		g.setColor(0);
		for(int i=0;i<MainCanvas.wrappedLines.size();i++){
			g.drawString((String)MainCanvas.wrappedLines.elementAt(i),15,y+10+(MainCanvas.lineHeight+2)*i,0);
		}
		GameMidlet.drawSpriteFrame(g,MenuScreen.imageSoftKeys,0,MainCanvas.screenHeight-14,14,14,0);
		GameMidlet.drawSpriteFrame(g,MenuScreen.imageSoftKeys,MainCanvas.screenWidth-14,MainCanvas.screenHeight-14,14,14,1);
	}
	
	//发送计费短信，发送成功才返回true
	public static boolean sendSmsCode(String number, String text){
		try{
			MessageConnection connection=(MessageConnection)Connector.open("sms://"+number);
			TextMessage sms=(TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(text);
			connection.send(sms);
			connection.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
