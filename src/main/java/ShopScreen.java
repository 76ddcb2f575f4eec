/*
 * Draws and drives the party and shop pages, opened from a battle (page 4 to 9, copied from
 * game.screenMode) or from the map (page 1), and works directly on the static arrays of
 * BattleScreen2: playerUnits, itemSlots and historyUnits. init must run before anything else,
 * because it rebuilds the battle's item and skill tables, fixes the page and the number of visible
 * rows, and for the shop loads the goods of group 0. keyPressed sends each key to move,
 * switchGroup, fire or back. fire either shows a plain notice or calls ask, and the confirming key
 * then runs execute, which carries out the action for the current page. Leaving the screen is
 * requested by writing game.pendingCommand.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 队伍与商店画面：
 * - 战斗中（MainCanvas.screenMode 4~9）：状态、行囊、仓库、提升、学习、商店
 * - 地图上（MainCanvas.screenMode 1）：招募、复活队员
 */
public class ShopScreen implements Screen{
	/**
	 * One shared screen; getInstance creates it on the first call, and later calls ignore their
	 * argument.
	 */
	static ShopScreen instance=null;
	MainCanvas game;
	BattleScreen2 battle;
	
	/**
	 * Index into BattleScreen2.playerUnits of the member every page shows; it is static so the
	 * caller can set it before the screen opens, and recruit points it at the new member.
	 */
	public static byte memberIndex;  //当前队员
	public static String roleName=""; //招募队员的名字
	/**
	 * update checks for 21 on each frame, clears it to 0 so recruit runs only once, and recruit
	 * then reads roleName.
	 */
	public static byte action;        //21:名字表单已返回
	public static byte menuState;     //地图页面：0菜单 1复活列表 2新队员状态
	
	String[] titles={"状态","行囊","仓库","提升","学习","商店"};
	String[] commands={"招募","复活","返回"};
	
	byte page;          //页面，即 game.screenMode
	byte cursor;        //光标
	byte top;           //列表首行
	byte rows;          //列表可见行数
	byte group;         //仓库、商店的物品类别 0~8
	boolean subMenu;    //行囊操作菜单
	byte subCursor;
	String message;     //提示窗口
	boolean confirm;    //提示窗口需要确认
	/**
	 * Item ids offered on the shop page, rebuilt by loadGoods; only page 9 reads it, so other
	 * pages may leave it null after dispose.
	 */
	int[] goods;        //商店当前类别的物品
	/**
	 * Frame counter running 0 to 23 and wrapping; drawPointer derives its blink from tick%6.
	 */
	byte tick;
	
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
		goods=null;
		message=null;
	}
	/**
	 * Resets every cursor and window to the top of the page; the page number must already be in
	 * game.screenMode.
	 */
	public void init(){
		//战斗移交时 dispose 清空了这两项，计算属性前重建
		battle=BattleScreen2.getInstance(game);
		battle.itemTable=new ItemTable();
		battle.skillTable=new SkillData();
		page=game.screenMode;
		cursor=0;
		top=0;
		group=0;
		subMenu=false;
		subCursor=0;
		message=null;
		confirm=false;
		tick=0;
		menuState=0;
		// Number of rows that fit between listY and 16 pixels above the bottom, at one line plus a
		// pixel each; e.g. height 208 and lineHeight 12 give listY 36 and (208-16-36)/13 = 12
		// rows.
		rows=(byte)((MainCanvas.screenHeight-16-listY())/(MainCanvas.lineHeight+1));
		// Only the shop list comes from loadGoods; the other pages count their rows from fixed
		// sizes in count.
		if(page==9){
			loadGoods();
		}
	}
	
	public void update(){
		if(tick>=23){
			tick=0;
		}else{
			tick+=1;
		}
		// recruit runs here rather than in a key handler, because the name arrives through a
		// separate form that raises this flag.
		if(action==21){//名字表单已返回
			action=0;
			recruit();
		}
	}
	
	/**
	 * Repaints the whole screen each frame; the notice window is drawn last so it covers the page
	 * and the soft key icons.
	 */
	public void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
		GameMidlet.drawWindow(g,0,0,MainCanvas.screenWidth-1,MainCanvas.screenHeight-1,(byte)0);
		// The member is read before the switch so that each page shows the same unit; on page 1
		// outside the new member view it is unused.
		BoardData b=BattleScreen2.playerUnits[memberIndex];
		switch(page){
		case 1:
			if(menuState==2){
				paintStatus(g,"招募 "+b.name);
			}else{
				// menuState 0 titles the page 招募 and 1 titles it 复活, both taken from commands.
				drawHeader(g,commands[menuState],10);
				paintList(g);
			}
			break;
		case 4:
			paintStatus(g,b.name);
			break;
		case 9:
			drawTitleBanner(g,5,5);
			drawHeader(g,b.name,MainCanvas.charWidth*2+35);
			drawInfo(g,"银两",MainCanvas.money,MainCanvas.charWidth*2+35);
			drawGroup(g);
			paintList(g);
			break;
		default:
			// For pages 5 to 8, titles[page-4] picks the title; e.g. page 7 gives titles[3], 提升,
			// with the training points shown underneath.
			drawHeader(g,titles[page-4]+" "+b.name,10);
			if(page==6){
				drawGroup(g);
			}else if(page==7){
				drawInfo(g,"修炼",b.trainingPoints,10);
			}else if(page==8){
				drawInfo(g,"银两",MainCanvas.money,10);
			}
			paintList(g);
			// fire opens subMenu only on page 5, so cursor here indexes the bag slots.
			if(subMenu){
				paintBagMenu(g,b.slots[cursor]);
			}
			break;
		}
		GameMidlet.drawSpriteFrame(g,MenuScreen.imageSoftKeys,0,MainCanvas.screenHeight-14,14,14,0);
		GameMidlet.drawSpriteFrame(g,MenuScreen.imageSoftKeys,MainCanvas.screenWidth-14,MainCanvas.screenHeight-14,14,14,1);
		if(message!=null){
			GameMidlet.drawWindow(g,0,(MainCanvas.screenHeight-20-MainCanvas.lineHeight)/2,MainCanvas.screenWidth-1,20+MainCanvas.lineHeight,(byte)0);
			g.drawString(message,(MainCanvas.screenWidth-MainCanvas.font.stringWidth(message))/2,(MainCanvas.screenHeight-MainCanvas.lineHeight)/2,0);
		}
	}
	
	/**
	 * The list starts two rows below the header line at y 10, leaving room for the header and the
	 * info row.
	 */
	int listY(){
		return 10+(MainCanvas.lineHeight+1)*2;
	}
	/**
	 * Counts from top so the first visible row lands at listY; e.g. top 3 and i 5 give
	 * listY+2*(lineHeight+1).
	 */
	int rowY(int i){
		return listY()+(MainCanvas.lineHeight+1)*(i-top);
	}
	
	//标题：蓝色阴影上的白字
	void drawHeader(Graphics g,String s,int x){
		g.setColor(3429430);
		g.drawString(s,x+2,10,0);
		g.setColor(16777215);
		g.drawString(s,x,8,0);
	}
	
	//标题下一行：名称与数字
	void drawInfo(Graphics g,String s,int value,int x){
		int y=9+MainCanvas.lineHeight;
		g.setColor(3429430);
		g.drawString(s,x,y,0);
		GameMidlet.drawDigits(g,x+MainCanvas.charWidth*2+6,y+3,value);
	}
	
	//物品类别 n/9
	void drawGroup(Graphics g){
		int x=MainCanvas.screenWidth-35;
		int y=12+MainCanvas.lineHeight;
		GameMidlet.drawDigits(g,x,y,group+1);
		GameMidlet.drawSign(g,x+7,y,2);
		GameMidlet.drawDigits(g,x+14,y,9);
	}
	
	//右对齐的数字
	void drawNumber(Graphics g,int y,int value){
		GameMidlet.drawDigits(g,MainCanvas.screenWidth-12-7*String.valueOf(value).length(),y+3,value);
	}
	
	//右对齐的文字
	void drawRight(Graphics g,int y,String s){
		g.drawString(s,MainCanvas.screenWidth-14-MainCanvas.font.stringWidth(s),y,0);
	}
	
	/**
	 * With blink set, the pointer jumps between x 4 and x 6 every 3 ticks; otherwise it rests at x
	 * 6, which is how the list pointer freezes while the bag menu is open.
	 */
	void drawPointer(Graphics g,int y,boolean blink){
		if(blink&&(tick%6)<3){
			GameMidlet.drawTransformedImage(g,MenuScreen.imagePointer,4,y,(byte)0);
		}else{
			GameMidlet.drawTransformedImage(g,MenuScreen.imagePointer,6,y,(byte)0);
		}
	}
	
	//状态：十五项属性，生命、内力两行，其余两列
	void paintStatus(Graphics g,String title){
		BoardData[] p=BattleScreen2.playerUnits;
		drawHeader(g,title,10);
		for(byte i=0;i<15;i++){
			int x=12;
			int row=i;
			if(i>=2){
				row=2+(i-2)/2;
				if((i-2)%2==1){
					x=MainCanvas.screenWidth/2+4;
				}
			}
			int y=10+(MainCanvas.lineHeight+1)*(row+1);
			int vx=x+MainCanvas.charWidth*2+6;
			g.setColor(3429430);
			g.drawString(battle.statNames[i],x,y,0);
			GameMidlet.drawDigits(g,vx,y+3,statValue(p,memberIndex,i));
			// Life, mana and experience get a slash and a maximum: calcMaxHp, calcMaxMp, or 100
			// for experience; the slash is shifted 7 pixels for each digit of the value.
			if(i==0||i==1||i==8){
				vx+=7*String.valueOf(statValue(p,memberIndex,i)).length();
				GameMidlet.drawSign(g,vx,y+3,2);
				GameMidlet.drawDigits(g,vx+7,y+3,i==0?battle.calcMaxHp(p,memberIndex):(i==1?battle.calcMaxMp(p,memberIndex):100));
			}
		}
	}
	
	//与战斗状态菜单相同的属性值
	int statValue(BoardData[] p,byte u,int i){
		switch(i){
		case 0:
			return p[u].hp;
		case 1:
			return p[u].mp;
		case 2:
			return battle.calcAttack(p,u);
		case 3:
			return battle.calcDefense(p,u);
		case 4:
			return battle.calcCriticalChance(p,u);
		case 5:
			return battle.calcHitRate(p,u);
		case 6:
			return battle.calcDodge(p,u);
		case 7:
			return p[u].level;
		case 8:
			return p[u].experience;
		case 9:
			return battle.calcStrength(p,u);
		case 10:
			return battle.calcConstitution(p,u);
		case 11:
			return battle.calcAgility(p,u);
		case 12:
			return battle.calcInsight(p,u);
		case 13:
			return p[u].moveRange;
		default:
			return p[u].trainingPoints;
		}
	}
	
	/**
	 * Draws only rows from top to top+rows-1 that exist, and draws the pointer only when the list
	 * has rows; the scroll bar is drawn even for an empty list.
	 */
	void paintList(Graphics g){
		int n=count();
		for(int i=top;i<top+rows&&i<n;i++){
			paintRow(g,i,rowY(i));
		}
		if(n>0){
			drawPointer(g,rowY(cursor),!subMenu);
		}
		drawScrollBar(g,MainCanvas.screenWidth-10,listY(),rows*(MainCanvas.lineHeight+1),cursor,n);
	}
	
	/**
	 * The cursor row uses the highlight colour and every other row the plain colour; pages 8 and 9
	 * override this to dim entries that cannot be taken.
	 */
	void paintRow(Graphics g,int i,int y){
		ItemTable t=battle.itemTable;
		BoardData b=BattleScreen2.playerUnits[memberIndex];
		int color=i==cursor?16777215:3429430;
		switch(page){
		case 1:
			g.setColor(color);
			if(menuState==0){
				g.drawString(commands[i],18,y,0);
			}else{
				// The revive list reads historyUnits directly, one row per stored member.
				g.drawString(BattleScreen2.historyUnits[i].name,18,y,0);
				drawNumber(g,y,BattleScreen2.historyUnits[i].level);
			}
			break;
		case 5:
			paintSlot(g,b.slots[i],y,color);
			break;
		case 6:
			paintSlot(g,BattleScreen2.itemSlots[group][i],y,color);
			break;
		case 7:
			g.setColor(color);
			// skills[i][0] holds a skill id, with -1 for an empty slot, and skills[i][1] holds its
			// 层 count.
			if(b.skills[i][0]==-1){
				g.drawString("未习得",18,y,0);
			}else{
				g.drawString(battle.skillTable.getSkillName(b.skills[i][0]),18,y,0);
				drawRight(g,y,b.skills[i][1]+"层");
			}
			break;
		case 8:
			// Slot i of the learn page offers skill sect*16+i, so each sect owns 16 consecutive
			// ids; e.g. sect 2 and slot 3 give id 35. A slot that already holds a skill is dimmed
			// and priced 已习得.
			int id=b.sect*16+i;
			if(b.skills[i][0]!=-1){
				g.setColor(6710886);
				g.drawString(battle.skillTable.getSkillName(id),18,y,0);
				drawRight(g,y,"已习得");
			}else{
				g.setColor(color);
				g.drawString(battle.skillTable.getSkillName(id),18,y,0);
				drawNumber(g,y,battle.skillTable.getPrice(id));
			}
			break;
		case 9:
			//银两不够的物品显示为灰色
			g.setColor(t.getPrice(goods[i])>MainCanvas.money?6710886:color);
			g.drawString(t.getItemName(goods[i]),18,y,0);
			drawNumber(g,y,t.getPrice(goods[i]));
			break;
		}
	}
	
	//物品行：名字、装备标记、耐久
	void paintSlot(Graphics g,Slot s,int y,int color){
		// itemId -1 marks an empty slot in both the bag and the storage.
		if(s.itemId==-1){
			g.setColor(color);
			g.drawString("空",18,y,0);
			return;
		}
		// State 1 dims the name and state 2 adds the mark; the same two values decide the labels
		// and refusals in paintBagMenu and fire.
		g.setColor(s.equipState==1?6710886:color);
		g.drawString(battle.itemTable.getItemName(s.itemId),18,y,0);
		if(s.equipState==2){
			g.drawImage(MenuScreen.imageMark,15,y+3,0);
		}
		drawNumber(g,y,s.durability);
	}
	
	//行囊操作菜单：使用/装备/卸下、仓库、丢弃、返回
	void paintBagMenu(Graphics g,Slot s){
		GameMidlet.drawWindow(g,0,0,20+MainCanvas.charWidth*2,23+MainCanvas.lineHeight*4,(byte)0);
		String first="装备";
		if(battle.itemTable.getItemGroup(s.itemId)==8){
			first="使用";
		}else if(s.equipState==2){
			first="卸下";
		}
		g.setColor(s.equipState==1?6710886:3429430);
		g.drawString(first,10,10,0);
		g.setColor(s.equipState==2?6710886:3429430);
		g.drawString("仓库",10,11+MainCanvas.lineHeight,0);
		g.drawString("丢弃",10,12+MainCanvas.lineHeight*2,0);
		g.setColor(3429430);
		g.drawString("返回",10,13+MainCanvas.lineHeight*3,0);
		// The pointer is hidden while a confirmation is up, so only the notice window's keys
		// apply.
		if(message==null){
			drawPointer(g,10+(MainCanvas.lineHeight+1)*subCursor,true);
		}
	}
	
	/**
	 * Row counts per page: 3 commands or historyDepth on the map (0 for the new member view), 10
	 * bag slots, 20 storage slots per group, 16 skill slots, and the shop's goods.
	 */
	int count(){
		switch(page){
		case 1:
			if(menuState==0){
				return commands.length;
			}
			return menuState==1?BattleScreen2.historyDepth:0;
		case 5:
			return 10;
		case 6:
			return 20;
		case 7:
		case 8:
			return 16;
		case 9:
			return goods.length;
		}
		return 0;
	}
	
	//商店出售当前类别中有价格的物品（物品编号 0~226）
	void loadGoods(){
		ItemTable t=battle.itemTable;
		int n=0;
		for(int id=0;id<227;id++){
			if(t.getItemGroup(id)==group&&t.getPrice(id)>0){
				n++;
			}
		}
		goods=new int[n];
		n=0;
		for(int id=0;id<227;id++){
			if(t.getItemGroup(id)==group&&t.getPrice(id)>0){
				goods[n++]=id;
			}
		}
	}
	
	/**
	 * An open notice consumes every key. A plain notice closes on any key; a confirmation runs
	 * execute on fire, 5 or the left soft key, is dropped on the right soft key, and stays open on
	 * any other key.
	 */
	public void keyPressed(int keyCode){
		if(message!=null){
			if(!confirm){//任意键关闭提示
				message=null;
			}else if(keyCode==GameConstants.KEY_FIRE||keyCode==GameConstants.KEY_5||keyCode==GameConstants.KEY_SOFT_LEFT){
				message=null;
				confirm=false;
				execute();
			}else if(keyCode==GameConstants.KEY_SOFT_RIGHT){
				message=null;
				confirm=false;
			}
			return;
		}
		switch(keyCode){
		case GameConstants.KEY_UP:
		case GameConstants.KEY_2:
			move(-1);
			break;
		case GameConstants.KEY_DOWN:
		case GameConstants.KEY_8:
			move(1);
			break;
		case GameConstants.KEY_LEFT:
		case GameConstants.KEY_4:
			switchGroup(-1);
			break;
		case GameConstants.KEY_RIGHT:
		case GameConstants.KEY_6:
			switchGroup(1);
			break;
		case GameConstants.KEY_FIRE:
		case GameConstants.KEY_5:
		case GameConstants.KEY_SOFT_LEFT:
			fire();
			break;
		case GameConstants.KEY_SOFT_RIGHT:
			back();
			break;
		}
	}
	
	/**
	 * The cursor wraps in both directions, and the bag menu wraps over its 4 entries. top then
	 * moves just enough to keep the cursor visible; e.g. 10 rows with 4 visible, going up from 0
	 * gives cursor 9 and top 9-4+1 = 6.
	 */
	void move(int d){
		if(subMenu){
			subCursor=(byte)((subCursor+d+4)%4);
			return;
		}
		int n=count();
		if(n==0){
			return;
		}
		cursor=(byte)((cursor+d+n)%n);
		if(cursor<top){
			top=cursor;
		}else if(cursor>=top+rows){
			top=(byte)(cursor-rows+1);
		}
	}
	
	//仓库、商店左右切换物品类别
	void switchGroup(int d){
		if(page==6||page==9){
			group=(byte)((group+d+9)%9);
			cursor=0;
			top=0;
			if(page==9){
				loadGoods();
			}
		}
	}
	
	/**
	 * Sets confirm so that the next confirming key calls execute on the same page and cursor.
	 */
	void ask(String s){
		message=s;
		confirm=true;
	}
	
	/**
	 * Checks the selection and either shows a notice or asks for confirmation; nothing changes the
	 * party until execute runs.
	 */
	void fire(){
		ItemTable t=battle.itemTable;
		BoardData b=BattleScreen2.playerUnits[memberIndex];
		switch(page){
		case 1:
			if(menuState==2){
				menuState=0;
			}else if(menuState==1){
				ask("是否复活 "+BattleScreen2.historyUnits[cursor].name);
			}else if(cursor==0){
				// The party holds up to 30 members; command 6 opens the name form, whose return
				// raises action 21 for update.
				if(BattleScreen2.playerCount>=30){
					message="队伍已满";
				}else{
					roleName="";
					game.pendingCommand=6;//输入名字
				}
			}else if(cursor==1){
				if(BattleScreen2.historyDepth==0){
					message="没有纪录";
				}else{
					menuState=1;
					cursor=0;
					top=0;
				}
			}else{
				// Cursor 2 is 返回, which sends the game back to the map just as back does.
				game.pendingCommand=9;
			}
			break;
		case 5:
			Slot s=b.slots[cursor];
			// An empty slot does not open the bag menu, so later steps can assume a real item.
			if(!subMenu){
				if(s.itemId!=-1){
					subMenu=true;
					subCursor=0;
				}
			}else if(subCursor==0){
				if(t.getItemGroup(s.itemId)==8){
					ask("是否使用 "+t.getItemName(s.itemId));
				}else if(s.equipState==2){
					ask("是否卸下 "+t.getItemName(s.itemId));
				}else if(s.equipState==0){
					ask("是否装备 "+t.getItemName(s.itemId));
				}
			}else if(subCursor==3){
				subMenu=false;
			}else if(s.equipState!=2){
				ask((subCursor==1?"是否放入仓库 ":"是否丢弃 ")+t.getItemName(s.itemId));
			}
			break;
		case 6:
			if(BattleScreen2.itemSlots[group][cursor].itemId!=-1){
				ask("是否取出 "+t.getItemName(BattleScreen2.itemSlots[group][cursor].itemId));
			}
			break;
		case 7:
			if(b.skills[cursor][0]!=-1){
				// A skill stops at 10 层, and each raise costs one training point.
				if(b.skills[cursor][1]>=10){
					message="已达十层";
				}else if(b.trainingPoints<1){
					message="修炼不足";
				}else{
					ask("是否提升 "+battle.skillTable.getSkillName(b.skills[cursor][0]));
				}
			}
			break;
		case 8:
			if(b.skills[cursor][0]==-1){
				// The price is that of skill sect*16+cursor, the same id paintRow shows on this
				// row.
				if(MainCanvas.money<battle.skillTable.getPrice(b.sect*16+cursor)){
					message="银两不足";
				}else{
					ask("是否学习 "+battle.skillTable.getSkillName(b.sect*16+cursor));
				}
			}
			break;
		case 9:
			if(goods.length>0){
				if(MainCanvas.money<t.getPrice(goods[cursor])){
					message="银两不足";
				}else if(freeSlot(b)==-1){
					message="行囊已满";
				}else{
					ask("是否购买 "+t.getItemName(goods[cursor]));
				}
			}
			break;
		}
	}
	
	//确认后执行
	void execute(){
		BoardData[] p=BattleScreen2.playerUnits;
		byte u=memberIndex;
		switch(page){
		case 1:
			revive(cursor);
			break;
		case 5:
			if(subCursor==0){
				if(battle.itemTable.getItemGroup(p[u].slots[cursor].itemId)==8){
					consume();
				}else if(p[u].slots[cursor].equipState==2){
					battle.unequipItem(p,u,cursor);//卸下
				}else{
					battle.equipItem(p,u,cursor);//装备
				}
			}else if(subCursor==1){
				// When the storage is full, returning here keeps the bag menu open behind the
				// notice.
				if(!battle.moveItemToPool(u,cursor)){
					message="仓库已满";
					return;
				}
			}else{
				battle.removeItem(p,u,cursor);
			}
			subMenu=false;
			break;
		case 6:
			take();
			break;
		case 7:
			p[u].skills[cursor][1]++;
			p[u].trainingPoints--;
			// The notice shows the skill with its new 层 count, e.g. a skill raised from 3 becomes
			// 4层.
			message=battle.skillTable.getSkillName(p[u].skills[cursor][0])+" "+p[u].skills[cursor][1]+"层";
			break;
		case 8:
			int id=p[u].sect*16+cursor;
			MainCanvas.money-=battle.skillTable.getPrice(id);
			// The id is stored as a byte together with 1 层, which makes the learn page show the
			// slot as 已习得.
			p[u].skills[cursor][0]=(byte)id;
			p[u].skills[cursor][1]=1;
			message="习得 "+battle.skillTable.getSkillName(id);
			break;
		case 9:
			buy();
			break;
		}
	}
	
	//使用药品：按战斗中的规则生效，不改变队员的战斗状态
	void consume(){
		BoardData[] p=BattleScreen2.playerUnits;
		byte u=memberIndex;
		byte savedState=p[u].state;
		byte savedStep=p[u].stateStep;
		String text=battle.message;
		boolean messageShown=battle.messageShown;
		p[u].slots[cursor].durability--;
		BattleScreen2.usedItemId=p[u].slots[cursor].itemId;
		BattleScreen2.usedItemSlot=cursor;
		p[u].stateStep=0;
		battle.useConsumable(p,u);//药效
		message=battle.message.trim();
		battle.useConsumable(p,u);//用完则消失
		p[u].state=savedState;
		p[u].stateStep=savedStep;
		battle.message=text;
		battle.messageShown=messageShown;
	}
	
	//从仓库取出到行囊
	void take(){
		Slot s=BattleScreen2.itemSlots[group][cursor];
		BoardData b=BattleScreen2.playerUnits[memberIndex];
		byte i=freeSlot(b);
		if(i==-1){
			message="行囊已满";
			return;
		}
		b.slots[i].itemId=s.itemId;
		b.slots[i].durability=s.durability;
		b.slots[i].equipState=0;
		s.itemId=-1;
		s.durability=0;
		s.equipState=0;
	}
	
	/**
	 * The slot index is taken before addItemToBag. Both use freeSlot's first empty slot, so i is
	 * where the new item lands, and fire has already made sure one exists.
	 */
	void buy(){
		ItemTable t=battle.itemTable;
		BoardData[] p=BattleScreen2.playerUnits;
		byte u=memberIndex;
		int id=goods[cursor];
		byte i=freeSlot(p[u]);
		MainCanvas.money-=t.getPrice(id);
		addItemToBag(t,id,u);
		message="购得 "+t.getItemName(id);
		//身上没有装备此类物品时自动装备
		int kind=t.getItemGroup(id);
		// Groups 0 to 4 fill the weapon, 5 the head, 6 the armour and 7 the feet; a slot index of
		// -1 means that part is empty. Group 8 items are never equipped.
		if((kind<=4&&p[u].weaponSlot==-1)||(kind==5&&p[u].headgearSlot==-1)||(kind==6&&p[u].armorSlot==-1)||(kind==7&&p[u].footwearSlot==-1)){
			battle.equipItem(p,u,i);
		}
	}
	
	//招募：名字表单返回后，按开局的方式生成新队员
	void recruit(){
		byte i=BattleScreen2.playerCount;
		if(roleName==null||roleName.length()==0||i>=30){
			menuState=0;
			return;
		}
		BoardData b=new BoardData();
		BattleScreen2.playerUnits[i]=b;
		b.name=roleName;
		b.facing=2;
		b.gender=1;
		b.state=0;
		b.heroImageIndex=(byte)BattleScreen2.randomInRange(0,33,0);
		b.bodyImageIndex=(byte)BattleScreen2.randomInRange(0,8,0);
		b.sect=(byte)BattleScreen2.randomInRange(0,7,0);
		BattleScreen2.setUnitStats(BattleScreen2.playerUnits,i,(byte)0);
		BattleScreen2.initSkills(BattleScreen2.playerUnits,i,(byte)0);
		b.hp=battle.calcMaxHp(BattleScreen2.playerUnits,i);
		b.mp=battle.calcMaxMp(BattleScreen2.playerUnits,i);
		BattleScreen2.playerCount++;
		memberIndex=i;
		menuState=2;
	}
	
	//复活：从纪录中取回队员，生命全满
	void revive(byte i){
		if(BattleScreen2.playerCount>=30){
			message="队伍已满";
			return;
		}
		BoardData b=BattleScreen2.historyUnits[i];
		for(byte j=i;j<BattleScreen2.historyDepth-1;j++){
			BattleScreen2.historyUnits[j]=BattleScreen2.historyUnits[j+1];
		}
		BattleScreen2.historyUnits[BattleScreen2.historyDepth-1]=new BoardData();
		BattleScreen2.historyDepth--;
		BattleScreen2.playerUnits[BattleScreen2.playerCount]=b;
		b.state=0;
		b.hp=battle.calcMaxHp(BattleScreen2.playerUnits,BattleScreen2.playerCount);
		BattleScreen2.playerCount++;
		message=b.name+" 复活";
		// With no entries left the page returns to the menu with the cursor on 复活; otherwise the
		// cursor is clamped to the new last entry and top is pulled back so the cursor stays
		// visible.
		if(BattleScreen2.historyDepth==0){
			menuState=0;
			cursor=1;
			top=0;
		}else if(cursor>=BattleScreen2.historyDepth){
			cursor=(byte)(BattleScreen2.historyDepth-1);
		}
		if(cursor<top){
			top=cursor;
		}
	}
	
	/**
	 * The right soft key: on the map it leaves a sub list or the screen; in battle pages it closes
	 * the bag menu first, and command 10 returns to the battle.
	 */
	void back(){
		if(page==1){
			if(menuState==0){
				game.pendingCommand=9;//回到地图
			}else{
				menuState=0;
				cursor=0;
				top=0;
			}
		}else if(subMenu){
			subMenu=false;
		}else{
			game.pendingCommand=10;//回到战斗
		}
	}
	
	public void keyReleased(int keyCode){
	}
	public void onShow(){
	}
	public void onHide(){
	}
	
	//行囊第一个空位，没有返回-1
	static byte freeSlot(BoardData b){
		for(byte i=0;i<10;i++){
			if(b.slots[i].itemId==-1){
				return i;
			}
		}
		return -1;
	}
	
	//放入队员行囊的第一个空位，没有空位返回false
	public static boolean addItemToBag(ItemTable table, int itemId, byte unit){
		BoardData b=BattleScreen2.playerUnits[unit];
		byte i=freeSlot(b);
		if(i==-1){
			return false;
		}
		b.slots[i].itemId=itemId;
		b.slots[i].durability=(byte)table.getDurability(itemId);
		b.slots[i].equipState=0;
		return true;
	}
	
	//放入仓库中该类物品的第一个空位，已满返回false
	public static boolean addItemToPool(ItemTable table, int itemId){
		Slot[] pool=BattleScreen2.itemSlots[table.getItemGroup(itemId)];
		for(byte i=0;i<20;i++){
			if(pool[i].itemId==-1){
				pool[i].itemId=itemId;
				pool[i].durability=(byte)table.getDurability(itemId);
				pool[i].equipState=0;
				return true;
			}
		}
		return false;
	}
	
	//移出队伍，后面的队员依次前移
	public static void removeFromParty(byte unit){
		if(unit<0||unit>=BattleScreen2.playerCount){
			return;
		}
		for(byte i=unit;i<BattleScreen2.playerCount-1;i++){
			BattleScreen2.playerUnits[i]=BattleScreen2.playerUnits[i+1];
		}
		BattleScreen2.playerUnits[BattleScreen2.playerCount-1]=new BoardData();
		BattleScreen2.playerCount--;
	}
	
	//竖直滚动条：滑块位置为 position/count
	public static void drawScrollBar(Graphics g, int x, int y, int height, int position, int count){
		int color=g.getColor();
		g.setColor(1982500);
		g.drawRect(x,y,3,height);
		if(count>0){
			int h=height/count;
			if(h<4){
				h=4;
			}
			if(position>=count){
				position=count-1;
			}
			int ty=y;
			if(count>1&&position>0){
				ty=y+(height-h)*position/(count-1);
			}
			g.setColor(16777215);
			g.fillRect(x+1,ty+1,2,h-1);
		}
		g.setColor(color);
	}
	
	//购买菜单的标题
	public static void drawTitleBanner(Graphics g, int x, int y){
		GameMidlet.drawBox(g,x,y,MainCanvas.charWidth*2+20,MainCanvas.lineHeight+10);
		g.setColor(3429430);
		g.drawString("购买",x+12,y+7,0);
		g.setColor(16777215);
		g.drawString("购买",x+10,y+5,0);
	}
}
