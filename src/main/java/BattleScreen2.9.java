import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {
	// 地图系统（渲染、光标、移动）
	Image backImage; // 地图显示背景图
	Graphics graphics; // 地图显示图形
	
	public static Unit[] enemyUnits;		// 敌人列表
	public static byte playerCount;			  // 玩家英雄个数

	public static byte enemyCount;			  // 敌人英雄个数
	public static Unit[] playerUnits;			  // 玩家英雄列表
	public static int offsetYPixels;						// 根据光标确认的偏移量
	public static int offsetXPixels;
	public static int originX;						// 地图原点X
	public static int originY;						// 地图原点Y
	public static byte cursorRow;	  // 光标位置，光标上一次位置
	public static byte cursorRow2;
	public static byte cursorCol;	  // 光标位置，光标上一次位置
	public static byte cursorCol2;
	public static byte mapRows;		  // 地图尺寸
	public static byte mapCols;		  // 地图尺寸
	int offsetY2;					  // 每次移动的偏移量（非按比例移动）
	int offsetX2;

	public byte actionIndex;
	public byte actionState;
	public byte stepY;

	public byte actionPhase;
	public static byte[][] mapTerrain;	// 地图各层数据
	public static byte[][] mapCost;
	public static byte[][] mapHeight;
	public static byte[][] mapDefense;
	public static byte[][] occupancy;		  // 各角色的位置
	public byte[][] reachable;					// 显示可移动区
	byte[] levelParams;

	byte[] unitImageLoaded; // 需加载的人物图象标记
	byte[] buildingVisible;
	byte[] keyState;

	byte selectedUnit;

	public static int turnCount;
	byte animCounter;          // 光标动画计数器
	byte busyA;        // 待移动格数：行号增加
	byte busyB;        // 待移动格数：行号减少
	byte busyC;        // 待移动格数：列号增加
	byte burnTurns;    // 待移动格数：列号减少
	byte halfViewCols;// 半屏宽度
	byte halfViewRows;// 半屏高度
	byte[][] heroPos;			//静态人物坐标表
	byte[] posTable;
	byte[][] attackMap;				//静态人物武器表
	byte[][] heroFrames; 	//静态人物帧表 
	byte[][] costMap; 	//静态人物武器帧表

	public static byte bonusA, bonusB, bonusC;
	byte bonusD, bonusX;
	public static byte bonusF;
	   ItemTable itemTable;        // 物品等级表
	   byte lastTargetX,lastTargetY; 
	   int bestCost,pathCost;  
	    public byte bestDepth ; 
	  public byte moveDirY;
	   public Vector bestPath,currentPath;
	 
	//路径搜索用变量
	boolean pathFound; // 路径搜索用标记，表示已经搜索到一条路线 

	private void updateMovement() {
		if((keyState[3]>0||keyState[14]>0)&&turnCount%2==0 ){
			if(busyA<1&&busyC==0&&burnTurns==0&&busyB==0){//一次只能按一个方向键
				busyA++;
			}
		}else if((keyState[2]>0||keyState[8]>0)&&turnCount%2==0){
			if(busyB<1&&busyC==0&&burnTurns==0&&busyA==0){
				busyB++;
			}
		}else if((keyState[5]>0||keyState[12]>0)&&turnCount%2==0){
			if(busyC<1&&busyA==0&&burnTurns==0&&busyB==0){
				busyC++;
			}
		}else if((keyState[4]>0||keyState[10]>0)&&turnCount%2==0){
			if(burnTurns<1&&busyC==0&&busyA==0&&busyB==0){
				burnTurns++;
			}
		}
		else if(keyState[16]>0&&turnCount%2==0){
			// 光标跳到下一个在场的我方角色
			for(int i=occupancy[cursorCol][cursorRow],j=0;j<playerCount;){
				i++;
				if(i>=playerCount)i=0;
				if(playerUnits[i].alpha!=0) {
					j++; continue;
				}
				if(playerUnits[i].limit-cursorRow>0){
					busyA+=playerUnits[i].limit-cursorRow;
				}else{
					busyB+=cursorRow-playerUnits[i].limit;
				}
				if(playerUnits[i].mask-cursorCol>0){
					busyC+=playerUnits[i].mask-cursorCol;
				}else{
					burnTurns+=cursorCol-playerUnits[i].mask;
				}
				break;
			}
			resetBlockFlags();// 重置按键状态
		}
		//主地图可平滑移动地图实现的基础
		//busyA busyB busyC burnTurns 可用来判断主地图平滑移动的趋势
		if(actionState==0&&busyA>0){// 光标行号加一
			if(cursorRow>=mapRows-halfViewRows-2&&cursorRow<mapRows-2){
				if(actionIndex<2){
					offsetYPixels+=8;
					actionIndex++;
				}else{
					actionIndex=0;
					cursorRow++;
					cursorRow2=cursorRow;
					busyA--;
				}
			}else if(cursorRow<mapRows-halfViewRows-2&&cursorRow>halfViewRows){
				if(actionIndex<2){
					offsetY2-=8;
					actionIndex++;
				}else{
					actionIndex=0;
					cursorRow2=cursorRow;
					cursorRow++;
					busyA--;
				}
			}else if(cursorRow>0&&cursorRow<=halfViewRows){
				if(actionIndex<2){
					offsetYPixels+=8;
					actionIndex++;
				}else{
					actionIndex=0;
					cursorRow++;
					cursorRow2=cursorRow;
					busyA--;
				}
			}else{
				busyA--;
			}
		}
		if(actionIndex==0&&busyB>0){// 光标行号减一
			if(cursorRow>mapRows-halfViewRows-2&&cursorRow<mapRows-1){
				if(actionState<2){
					offsetYPixels-=8;
					actionState++;
				}else{
					actionState=0;
					cursorRow--;
					cursorRow2=cursorRow;
					busyB--;
				}
			}else if(cursorRow>halfViewRows+1){
				if(actionState<2){
					offsetY2+=8;
					actionState++;
				}else{
					actionState=0;
					cursorRow2=cursorRow;
					cursorRow--;
					busyB--;
				}
			}else if(cursorRow>1){
				if(actionState<2){
					offsetYPixels-=8;
					actionState++;
				}else{
					actionState=0;
					cursorRow--;
					cursorRow2=cursorRow;
					busyB--;
				}
			}else{
				busyB--;
			}
		}
		//横向移动
		
		if(stepY==0&&busyC>0){// 光标列号加一
			if(cursorCol<mapCols-2&&cursorCol>=mapCols-halfViewCols-2){
				if(actionPhase<2){
					offsetXPixels+=8;
					actionPhase++;
				}else{
					actionPhase=0;
					cursorCol++;
					cursorCol2=cursorCol;
					busyC--;
				}
			}else if(cursorCol<mapCols-halfViewCols-1&&cursorCol>halfViewCols){
				if(actionPhase<2){
					offsetX2-=8;
					actionPhase++;
				}else{
					actionPhase=0;
					cursorCol2=cursorCol;
					cursorCol++;
					busyC--;
				}
			}else if(cursorCol>0&&cursorCol<=halfViewCols){
				if(actionPhase<2){
					offsetXPixels+=8;
					actionPhase++;
				}else{
					actionPhase=0;
					cursorCol++;
					cursorCol2=cursorCol;
					busyC--;
				}
			}else{
				busyC--;
			}
		}
		if(actionPhase==0&&burnTurns>0){// 光标列号减一
			if(cursorCol>mapCols-halfViewCols-2&&cursorCol<mapCols){
				if(stepY<2){
					offsetXPixels-=8;
					stepY++;
				}else{
					stepY=0;
					cursorCol--;
					cursorCol2=cursorCol;
					burnTurns--;
				}
			}else if(cursorCol>halfViewCols+1){
				if(stepY<2){
					offsetX2+=8;
					stepY++;
				}else{
					stepY=0;
					cursorCol2=cursorCol;
					cursorCol--;
					burnTurns--;
				}
			}else if(cursorCol>1){
				if(stepY<2){
					offsetXPixels-=8;
					stepY++;
				}else{
					stepY=0;
					cursorCol--;
					cursorCol2=cursorCol;
					burnTurns--;
				}
			}else{
				burnTurns--;
			}
		}
	}

	public void resetBlockFlags() {
		// 清空按键状态
		for (byte i = 0; i <= 19; i++)
			keyState[i] = -1;
	}

	public void loadMap(String name) {
		try {
			InputStream in = this.getClass().getResourceAsStream(name);
			mapCols = (byte) in.read();
			mapRows = (byte) in.read();

			mapTerrain = new byte[mapCols][mapRows];
			mapHeight = new byte[mapCols][mapRows];
			mapCost = new byte[mapCols][mapRows];
			mapDefense = new byte[mapCols][mapRows];
			reachable = new byte[mapCols][mapRows];
			occupancy = new byte[mapCols][mapRows];

			for (byte i = 0; i < mapCols; i++) {
				for (byte j = 0; j < mapRows; j++) {
					occupancy[i][j] = (byte) 255;
				}
			}
			
	for (byte i = 0; i < playerCount; i++) {
				//使用 alpha来存储部队的状态
				if(playerUnits[i].alpha==0||playerUnits[i].alpha==14){
				occupancy[playerUnits[i].mask][playerUnits[i].limit] = i;
				}
			}
			for (byte i = 0; i < enemyCount; i++) {
				//使用 alpha来存储部队的状态
				if(enemyUnits[i].alpha==0){
			occupancy[enemyUnits[i].mask][enemyUnits[i].limit] = (byte) (30 + i);
				}	
			}
			
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapTerrain[i][j]=(byte)in.read();
				}
			}
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapCost[i][j]=(byte)in.read();
				}
			}
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapHeight[i][j]=(byte)in.read();
				}
			}
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapDefense[i][j]=(byte)in.read();
				}
			}
			for (byte i = 0; i <= 18; i++)
				// 地图参数
				levelParams[i] = (byte) in.read();
			
			in.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
	}

	void loadPosTable() {
		posTable = new byte[100];
		try {
			InputStream in = this.getClass().getResourceAsStream("/b/b.pos");
			for (byte i = 0; i < 100; i++)
				posTable[i] = (byte) in.read();
			in.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
	}

	void loadHeroTables() {
		heroPos = new byte[33][16];
		//加载人物坐标表
		for (byte i = 0; i < 33; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/h" + i + ".pos");
				for (byte j = 0; j < 16; j++)
					heroPos[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}

	void loadWeaponTables() {
		attackMap = new byte[3][40];
		//加载武器
		for (byte i = 0; i < 3; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/w" + i + ".pos");
				for (byte j = 0; j < 40; j++)
					attackMap[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}

	void loadHeroFrames() {
		heroFrames = new byte[33][61];
		//加载小人帧
		for (byte i = 0; i < 33; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/hh" + i + ".pos");
				for (byte j = 0; j < 60; j++)
					heroFrames[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}

	void loadHeroWeaponFrames() {
		costMap = new byte[3][40];
		//加載小人武器帧
		for (byte i = 0; i < 3; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/hw" + i + ".pos");
				for (byte j = 0; j < 40; j++)
					costMap[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}

	void loadLevel() {
		int jumpCost=0;
		try {
			InputStream in = this.getClass().getResourceAsStream(
					"/a/b" +GameState.battleFlag + ".dat");
			
			byte count =0;      // 在场的我方英雄个数
			byte temp = (byte) in.read(); // 文件中记录的我方位置个数
			for (byte i = 0; i < playerCount; i++) {
				// 玩家部队（仅在场上、地图中的）定位
				if (playerUnits[i].alpha == 0) {
					count++;
					playerUnits[i].mask = (byte) in.read(); 
					playerUnits[i].limit = (byte) in.read(); 
					playerUnits[i].depth = (byte) in.read(); 
				}
			}
			if (count < temp) {
				// 跳过多余的位置记录
				for (byte i = count; i < temp; i++) {
					byte x = (byte) in.read();  
					byte y = (byte) in.read();  	
					byte d = (byte) in.read(); 
				}
			}
			enemyCount = (byte) in.read();
			enemyUnits = new Unit[enemyCount+1];
			for (byte i = 0; i < enemyCount; i++) {
				// 敌人部队信息
				enemyUnits[i] = new Unit();
				enemyUnits[i].mask = (byte) in.read(); 	
                enemyUnits[i].limit = (byte) in.read(); 	
				enemyUnits[i].depth = (byte) in.read(); 	
				enemyUnits[i].extra = (byte) in.read(); 	
				enemyUnits[i].kind = (byte) in.read(); 	
				enemyUnits[i].label = this.getCharacterName((byte) in.read()); 	
							
				jumpCost = itemTable.pickRandomOpcode(in.read(),in.read(), enemyUnits[i].kind);
				enemyUnits[i].slots[0].opcode = jumpCost;
				enemyUnits[i].slots[0].cost = (byte) itemTable.getJumpCost(jumpCost); 	 
				enemyUnits[i].slots[0].index = 2;  
				enemyUnits[i].bonus = 0;
				updateSlotStatus(enemyUnits, i, 0);

				if (GameState.battleFlag < 4 && GameState.battleFlag != 0) { 
					in.read();
				} else {
					jumpCost =itemTable.pickRandomOpcode(
							5,in.read(), enemyUnits[i].kind); 
					enemyUnits[i].slots[1].opcode = jumpCost;
					enemyUnits[i].slots[1].cost = (byte) itemTable.getJumpCost(jumpCost);	
					enemyUnits[i].slots[1].index =2;	 
					enemyUnits[i].keyState = 1;
				}
				
				jumpCost =itemTable.pickRandomOpcode(
						6,in.read(), enemyUnits[i].kind);
				enemyUnits[i].slots[2].opcode = jumpCost; 
				enemyUnits[i].slots[2].cost = (byte) itemTable.getJumpCost(jumpCost);
				enemyUnits[i].slots[2].index = 2;	 
				enemyUnits[i].index = 2;
				
				if (GameState.battleFlag < 4 && GameState.battleFlag != 0) { 
					in.read();
				} else {
					jumpCost =itemTable.pickRandomOpcode(
							7,in.read(), enemyUnits[i].kind);
					enemyUnits[i].slots[3].opcode = jumpCost;
					enemyUnits[i].slots[3].cost = (byte) itemTable.getJumpCost(jumpCost);	
					enemyUnits[i].slots[3].index = 2;
					enemyUnits[i].width = 3;
				}
				enemyUnits[i].length = (byte) in.read();        // 人物图像ID
				enemyUnits[i].delay = (byte) in.read();
				unitImageLoaded[enemyUnits[i].length] = 1;		// 载入图象标志
				buildingVisible[enemyUnits[i].delay] = 1;
                setUnitStats(enemyUnits, i, (byte)in.read());   
                initSlots(enemyUnits, i, (byte)in.read());
			}

			bonusA = (byte) in.read(); 	
			bonusB = (byte) in.read(); 	
			bonusC = (byte) in.read(); 	
			bonusD = (byte) in.read(); 
			bonusX = (byte) in.read(); 
			 bonusF = (byte) in.read(); 
			in.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
	}

	   private String getCharacterName(byte characterId) {
	        String[] names = new String[]{"帮凶", "鸠摩智", "家丁", "钱亦多", "山贼", "莫香香", "武僧", "玄难", "哲罗星", "夺命书生", "响马", "恶徒", "黑须虎", "沈青刚", "恶丐", "田伯光", "剑宗", "封不平", "桃根仙", "桃干仙", "桃叶仙", "桃枝仙", "桃花仙", "桃实仙", "曾长乐", "武士", "唐然", "唐花", "唐言", "唐刚", "唐十三", "唐杰", "金钱帮", "霹雳堂", "雷铜", "峨嵋高手", "武当高手", "少林高手", "丐帮高手", "华山高手", "天龙高手", "唐门高手"};
	        return names[characterId];
	    }
	
	private void createOffscreenBuffer() {
		backImage = Image.createImage(16 * ScreenLayout.columnCount, 16
				* ScreenLayout.rowCount);
		graphics = backImage.getGraphics();
	}

	void drawCursor(Graphics g) {
		if (occupancy[cursorCol][cursorRow] != (byte) 255) {
			// 角色
			if ((animCounter % 6) < 3) {
				drawIconState(g, originX + offsetXPixels + ScreenLayout.offsetX - 2, originY + offsetYPixels - 19,
						1);
			}else{
				drawIconState(g, originX + offsetXPixels + ScreenLayout.offsetX- 2, originY + offsetYPixels -
						19, 2);
			}
		} else { // 非角色
			g.setColor(0xff00);
			if ((animCounter % 6) < 3) {
				g.drawRect(originX + offsetXPixels + ScreenLayout.offsetX, originY + offsetYPixels, 15,
						15);
			} else {
				g.drawRect(originX + offsetXPixels + 1 + ScreenLayout.offsetX, originY + offsetYPixels
						+ 1, 12, 12);
			}
		}
	}
	
	
	 public void markReachable(byte[][] arr, int x, int y, int d,
			   int dh) {
			  if (d <=arr[x][y])// 剩余移动力不超过已记录值时不再扩展
			   return;
			  arr[x ][y ] = 1;
			  if (dh != 1) {// 上走
			   int nd = d -
			     getMoveCost(x , y - 1);
			   if (nd >= 0) {
			    reachable[x ][y - 1] = 1;
			    markReachable(arr, x , y - 1, nd, 2);
			   }
			  }
			  if (dh != 2) {// 下走
			   int nd = d -
			     getMoveCost(x , y + 1);
			   if (nd >= 0) {
			    reachable[x ][y + 1] = 1;
			    markReachable(arr, x , y + 1, nd, 1);
			   }
			  }
			  if (dh != 4) {// 左走
			   int nd = d -
			     getMoveCost(x - 1, y );
			   if (nd >= 0) {
			    reachable[x - 1][y ] = 1;
			    markReachable(arr, x - 1, y , nd, 8);
			   }
			  }
			  if (dh != 8) {// 右走
			   int nd = d -
			     getMoveCost(x + 1, y);
			   if (nd >= 0) {
			    reachable[x + 1][y ] = 1;
			    markReachable(arr, x + 1, y , nd, 4);
			   }
			  }
			 }

		 void searchPath(int sx, int sy, int md, int dh) {
			  // 深度优先遍历，找出耗费最小的路线
			  moveDirY++;
			  if (reachable[sx][sy] == -1 || md < 0) return;
			  if (moveDirY > bestDepth || pathCost > bestCost) return;
			  if (sx == lastTargetX && sy == lastTargetY) {
			   // 找到一条已达到目标的路线
			   bestCost = pathCost;
			   bestDepth = moveDirY;
			   pathFound = true;
			   if (bestPath != null) bestPath.removeAllElements();
			   for (byte i = 0; i < currentPath.size(); i++) {
			    bestPath.addElement(currentPath.elementAt(i));
			   }
			   return;
			  }
			  int nd;
			  if (dh != 0) { // 上走
			   nd = md - getMoveCost(sx, sy - 1);
			   if (nd >= 0) {
			    pathCost += getMoveCost(sx, sy - 1);
			    currentPath.addElement("0");
			    searchPath(sx, sy - 1, nd, 2);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx, sy - 1);
			    moveDirY--;
			   }
			  }
			  if (dh != 2) { // 下走
			   nd = md - getMoveCost(sx, sy + 1);
			   if (nd >= 0) {
			    pathCost += getMoveCost(sx, sy + 1);
			    currentPath.addElement("2");
			    searchPath(sx, sy + 1, nd, 0);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx, sy + 1);
			    moveDirY--;
			   }
			  }
			  if (dh != 3) { // 左走
			   nd = md - getMoveCost(sx - 1, sy);
			   if (nd >= 0) {
			    pathCost += getMoveCost(sx - 1, sy);
			    currentPath.addElement("3");
			    searchPath(sx - 1, sy, nd, 1);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx - 1, sy);
			    moveDirY--;
			   }
			  }
			  if (dh != 1) { // 右走
			   nd = md - getMoveCost(sx + 1, sy);
			   if (nd >= 0) {
			    pathCost += getMoveCost(sx + 1, sy);
			    currentPath.addElement("1");
			    searchPath(sx + 1, sy, nd, 3);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx + 1, sy);
			    moveDirY--;
			   }
			  }
			 }

	void computeReachable(byte n, Unit[] unit) {
		 
		for (byte i = 0; i < mapCols; i++) {
			for (byte j = 0; j < mapRows; j++) {
				this.reachable[i][j] = -1;
			}
		}
		markReachable(reachable, unit[n].mask, unit[n].limit,  unit[n].direction, 1);//分别加了4次代表4个方向 
		markReachable(reachable, unit[n].mask, unit[n].limit,  unit[n].direction, 2);
		markReachable(reachable, unit[n].mask, unit[n].limit,  unit[n].direction, 4);
		markReachable(reachable, unit[n].mask, unit[n].limit,  unit[n].direction, 8);
	}

	// 返回进入该格的移动消耗，不可通行时为1000
	public int getMoveCost(int x, int y){
		if(x<0||y<0||x>=mapCols||y>=mapRows) return 1000;
		int cost = 1;
		if(mapHeight[x][y]!=99){
			byte tile= mapHeight[x][y];
			if(mapDefense[x][y]==10&&tile>=42&&tile<=47){
				cost=1;
			}else if(mapDefense[x][y]==2&&(tile==2||tile==3||tile==7||tile==8)){
				cost=1;
			}else if(mapDefense[x][y]==3&&(tile==12||tile==13||tile==7||tile==8)){
				cost=1;
			}else if(mapDefense[x][y]==4&&(tile==2||tile==3||tile==6||tile==7)){
				cost=1;
			}else if(mapDefense[x][y]==5&&(tile==3||tile==4||tile==0||tile==1)){
				cost=1;
			}else if(mapDefense[x][y]==6&&(tile==1||tile==2||tile==4||tile==5)){
				cost=1;
			}else if(mapDefense[x][y]==7&&(tile==1||tile==2||tile==5||tile==6)){
				cost=1;
			}else if(mapDefense[x][y]==8&&tile>=0&&tile<=7){
				cost=1;
			}else if(mapDefense[x][y]==9&&(tile==5||tile==6||tile==9||tile==10)){
				cost=1;
			}else if(mapDefense[x][y]==11&&(tile==0||tile==1||tile==7||tile==8)){
				cost=1;
			}else if(mapDefense[x][y]==12&&(tile==10||tile==11||tile==14||tile==15)){
				cost=1;
			}else if(mapDefense[x][y]==13&&(tile==4||tile==5||tile==10||tile==11)){
				cost=1;
			}else if(mapDefense[x][y]==16&&(tile==1||tile==2||tile==8||tile==9||tile==15||tile==16)){
				cost=1;
			} else cost=1000;
		}else{
			byte terrain=mapTerrain[x][y];
			if(selectedUnit<playerCount){
				if(occupancy[x][y]>=playerCount){
					cost=1000;
					return cost;
				}
			}else{
				if(occupancy[x][y]<playerCount&&occupancy[x][y]>=0){cost=1000;return cost;}
			}
			if(mapCost[x][y]==0&&(terrain==5||terrain==6||terrain==23||terrain==28
					||terrain==31||terrain==36||terrain==38||terrain==39)) {
				cost=1000;
				return cost;
			}
			
			cost=1;
		}
		return cost;
	}
	
}
