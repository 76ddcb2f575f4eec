import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStorage
{
	public RecordStore recordStore = null;
	public RecordStore backupStore = null;
	public byte[] buffer = new byte[10000];

	public SaveStorage()
	{
	}

	public void transferPlayer(boolean loadSave)
	{
		int transferIndex=0;
	    try{
	    	recordStore = RecordStore.openRecordStore("player", true);

	    	if((recordStore.getNumRecords()!=0)&&(!loadSave)){
	    		//load game


	    		buffer=recordStore.getRecord(1);
				for(byte y=0; y<9; y++){
					for(byte x=0; x<20; x++){
						BattleScreen2.itemSlots[y][x].itemId=(buffer[4+y*120+x*6]&127)&0xF;
						BattleScreen2.itemSlots[y][x].itemId=(BattleScreen2.itemSlots[y][x].itemId<<8)|(buffer[3+y*120+x*6]&0xFF);
						BattleScreen2.itemSlots[y][x].itemId=(BattleScreen2.itemSlots[y][x].itemId<<8)|(buffer[2+y*120+x*6]&0xFF);
						BattleScreen2.itemSlots[y][x].itemId=(BattleScreen2.itemSlots[y][x].itemId<<8)|(buffer[1+y*120+x*6]&0xFF);
						if(buffer[0+y*120+x*6]==0)
							BattleScreen2.itemSlots[y][x].itemId=-BattleScreen2.itemSlots[y][x].itemId;
						BattleScreen2.itemSlots[y][x].durability=buffer[5+y*120+x*6];
						BattleScreen2.itemSlots[y][x].equipState=0;
					}
				}
				transferIndex=1120;
				BattleScreen2.playerCount=buffer[0+transferIndex];
				transferIndex++;
				for(byte x=0; x<BattleScreen2.playerCount; x++){
					transferIndex=transferIndex+readUnit(transferIndex,x,BattleScreen2.playerUnits);
				}
				BattleScreen2.historyDepth=buffer[0+transferIndex];
				transferIndex++;
				for(byte x=0; x<BattleScreen2.historyDepth; x++){
					transferIndex+=readUnit(transferIndex,x,BattleScreen2.historyUnits);
				}
				int temp=0;
				StoryScene2.flagsA.removeAllElements();
				int ival=0;
				byte count=buffer[transferIndex];
				transferIndex++;
				for(byte y=0; y<count; y++){
					ival=(ival<<8)|(buffer[transferIndex+3]&127)&0xF;
					ival=(ival<<8)|(buffer[transferIndex+2]&0xFF);
					ival=(ival<<8)|(buffer[transferIndex+1]&0xFF);
					ival=(ival<<8)|(buffer[transferIndex+0]&0xFF);
					if(ival>300){
						ival=-1;
					}
					StoryScene2.flagsA.addElement(""+ival);
					transferIndex+=4;
				}
				count=buffer[transferIndex];
				transferIndex++;
				StoryScene2.flagsB.removeAllElements();
				for(byte y=0; y<count; y++){
					ival=(ival<<8)|(buffer[transferIndex+3]&127)&0xF;
					ival=(ival<<8)|(buffer[transferIndex+2]&0xFF);
					ival=(ival<<8)|(buffer[transferIndex+1]&0xFF);
					ival=(ival<<8)|(buffer[transferIndex+0]&0xFF);
					if(ival>300){
						ival=-1;
					}
					StoryScene2.flagsB.addElement(""+ival);
					transferIndex+=4;
				}
				StoryScene2.cityId=buffer[transferIndex];
				transferIndex++;
				MainCanvas.selectedIndex=(MainCanvas.selectedIndex<<8)|(buffer[transferIndex+3]&127)&0xF;
				MainCanvas.selectedIndex=(MainCanvas.selectedIndex<<8)|(buffer[transferIndex+2]&0xFF);
				MainCanvas.selectedIndex=(MainCanvas.selectedIndex<<8)|(buffer[transferIndex+1]&0xFF);
				MainCanvas.selectedIndex=(MainCanvas.selectedIndex<<8)|(buffer[transferIndex+0]&0xFF);
				transferIndex+=4;
	    	}else{
				//save game
				for(byte y=0; y<9; y++){
					for(byte x=0; x<20; x++){
						if(BattleScreen2.itemSlots[y][x].itemId>=0){
							buffer[0+y*120+x*6]=1;
						    writeInt(1+y*120+x*6, BattleScreen2.itemSlots[y][x].itemId);
						}else{
							buffer[0+y*120+x*6]=0;
							writeInt(1+y*120+x*6, -BattleScreen2.itemSlots[y][x].itemId);
						}
						buffer[5+y*120+x*6]=(byte)BattleScreen2.itemSlots[y][x].durability;
						buffer[6+y*120+x*6]=(byte)BattleScreen2.itemSlots[y][x].equipState;
					}
				}
				transferIndex=1120;
				buffer[0+transferIndex]=(byte)BattleScreen2.playerCount;
				transferIndex++;
				for(byte x=0; x<BattleScreen2.playerCount; x++){
					transferIndex+=writeUnit(transferIndex,x,BattleScreen2.playerUnits);
				}
				buffer[0+transferIndex]=(byte)BattleScreen2.historyDepth;
				transferIndex++;
				for(byte x=0; x<BattleScreen2.historyDepth; x++){
					transferIndex+=writeUnit(transferIndex,x,BattleScreen2.historyUnits);
				}
				int temp=0;
				buffer[transferIndex]=(byte)StoryScene2.flagsA.size();
				transferIndex++;
				for(byte y=0; y<StoryScene2.flagsA.size(); y++){
					writeInt(transferIndex, Integer.parseInt(StoryScene2.flagsA.elementAt(y).toString()));
					transferIndex+=4;
				}

				buffer[transferIndex]=(byte)StoryScene2.flagsB.size();
				transferIndex++;
				for(byte y=0; y<StoryScene2.flagsB.size(); y++){
					writeInt(transferIndex, Integer.parseInt(StoryScene2.flagsB.elementAt(y).toString()));
					transferIndex+=4;
				}

				buffer[transferIndex]=(byte)StoryScene2.cityId;
				transferIndex++;

				writeInt(transferIndex, MainCanvas.selectedIndex);
				transferIndex+=4;

				if(recordStore.getNumRecords()==0)
					recordStore.addRecord(buffer, 0, transferIndex);
				else
					recordStore.setRecord(1, buffer, 0, transferIndex);
	    	}
	    	recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	}

	private int readUnit(int transferIndex,byte x, BoardData[] unitArray){
		unitArray[x].hp=(buffer[3+transferIndex]&127)&0xF;
		unitArray[x].hp=(unitArray[x].hp<<8)|(buffer[2+transferIndex]&0xFF);
		unitArray[x].hp=(unitArray[x].hp<<8)|(buffer[1+transferIndex]&0xFF);
		unitArray[x].hp=(unitArray[x].hp<<8)|(buffer[0+transferIndex]&0xFF);

		unitArray[x].baseMaxHp=(buffer[7+transferIndex]&127)&0xF;
		unitArray[x].baseMaxHp=(unitArray[x].baseMaxHp<<8)|(buffer[6+transferIndex]&0xFF);
		unitArray[x].baseMaxHp=(unitArray[x].baseMaxHp<<8)|(buffer[5+transferIndex]&0xFF);
		unitArray[x].baseMaxHp=(unitArray[x].baseMaxHp<<8)|(buffer[4+transferIndex]&0xFF);

		unitArray[x].mp=(buffer[11+transferIndex]&127)&0xF;
		unitArray[x].mp=(unitArray[x].mp<<8)|(buffer[10+transferIndex]&0xFF);
		unitArray[x].mp=(unitArray[x].mp<<8)|(buffer[9+transferIndex]&0xFF);
		unitArray[x].mp=(unitArray[x].mp<<8)|(buffer[8+transferIndex]&0xFF);

		unitArray[x].baseMaxMp=(buffer[15+transferIndex]&127)&0xF;
		unitArray[x].baseMaxMp=(unitArray[x].baseMaxMp<<8)|(buffer[14+transferIndex]&0xFF);
		unitArray[x].baseMaxMp=(unitArray[x].baseMaxMp<<8)|(buffer[13+transferIndex]&0xFF);
		unitArray[x].baseMaxMp=(unitArray[x].baseMaxMp<<8)|(buffer[12+transferIndex]&0xFF);

		unitArray[x].baseStrength=(buffer[16+transferIndex]);
		unitArray[x].baseConstitution=(buffer[17+transferIndex]);
		unitArray[x].baseAgility=(buffer[18+transferIndex]);
		unitArray[x].baseInsight=(buffer[19+transferIndex]);
		unitArray[x].experience=buffer[20+transferIndex];
		unitArray[x].trainingPoints=(buffer[24+transferIndex]&127)&0xF;
		unitArray[x].trainingPoints=(unitArray[x].trainingPoints<<8)|(buffer[23+transferIndex]&0xFF);
		unitArray[x].trainingPoints=(unitArray[x].trainingPoints<<8)|(buffer[22+transferIndex]&0xFF);
		unitArray[x].trainingPoints=(unitArray[x].trainingPoints<<8)|(buffer[21+transferIndex]&0xFF);
		unitArray[x].level=(buffer[25+transferIndex]);
		unitArray[x].moveRange=(buffer[26+transferIndex]);
		unitArray[x].facing=(buffer[27+transferIndex]);
		unitArray[x].headgearSlot=(buffer[28+transferIndex]);
		unitArray[x].footwearSlot=buffer[29+transferIndex];
		unitArray[x].armorSlot=buffer[30+transferIndex];
		unitArray[x].weaponSlot=buffer[31+transferIndex];
		unitArray[x].state=buffer[32+transferIndex];

		unitArray[x].stateStep=buffer[33+transferIndex];
		unitArray[x].savedState=buffer[34+transferIndex];
		unitArray[x].page=buffer[35+transferIndex];
		unitArray[x].boardCol=buffer[36+transferIndex];
		unitArray[x].boardRow=buffer[37+transferIndex];
		unitArray[x].bodyImageIndex=buffer[38+transferIndex];
		unitArray[x].heroImageIndex=buffer[39+transferIndex];
		unitArray[x].weaponImageIndex=buffer[40+transferIndex];
		int pad=0;
		for(byte y=0; y<16; y++){
			unitArray[x].skills[y][0]=buffer[41+transferIndex+y*2];
			unitArray[x].skills[y][1]=buffer[42+transferIndex+y*2];
		}
		int slotOffset=32;
		for(byte y=0; y<10; y++){
			unitArray[x].slots[y].itemId=(buffer[46+y*6+transferIndex+slotOffset]&127)&0xF;
			unitArray[x].slots[y].itemId=(unitArray[x].slots[y].itemId<<8)|(buffer[45+y*6+transferIndex+slotOffset]&0xFF);
			unitArray[x].slots[y].itemId=(unitArray[x].slots[y].itemId<<8)|(buffer[44+y*6+transferIndex+slotOffset]&0xFF);
			unitArray[x].slots[y].itemId=(unitArray[x].slots[y].itemId<<8)|(buffer[43+y*6+transferIndex+slotOffset]&0xFF);
			if(unitArray[x].slots[y].itemId>500){
				unitArray[x].slots[y].itemId=-1;
			}
			unitArray[x].slots[y].durability=buffer[47+y*6+transferIndex+slotOffset];
			unitArray[x].slots[y].equipState=buffer[48+y*6+transferIndex+slotOffset];
		}
		slotOffset+=60;
		unitArray[x].gender=buffer[49+transferIndex+slotOffset];
		unitArray[x].sect=buffer[50+transferIndex+slotOffset];
		int tagLen=0;
		tagLen+=(buffer[54+transferIndex+slotOffset]&127)&0xF;
		tagLen=(tagLen<<8)|(buffer[53+transferIndex+slotOffset]&0xFF);
		tagLen=(tagLen<<8)|(buffer[52+transferIndex+slotOffset]&0xFF);
		tagLen=(tagLen<<8)|(buffer[51+transferIndex+slotOffset]&0xFF);
		byte[] tagBytes=new byte[tagLen];
		for(int y=0; y<tagLen;y++){
			tagBytes[y]=(buffer[55+transferIndex+slotOffset]);
			slotOffset++;
		}

		ByteArrayInputStream bais=new ByteArrayInputStream(tagBytes);
		DataInputStream dis=new DataInputStream(bais);
		try{
			unitArray[x].name=dis.readUTF();
		}catch(Exception e){
			System.out.println(e);
			e.printStackTrace();
		}
		slotOffset+=55;
		return slotOffset;
	}

	private int writeUnit(int transferIndex,byte x, BoardData[] unitArray){
		int unitIndex=transferIndex;
		writeInt(transferIndex, unitArray[x].hp);
		transferIndex+=4;
		writeInt(transferIndex, unitArray[x].baseMaxHp);
		transferIndex+=4;
		writeInt(transferIndex, unitArray[x].mp);
		transferIndex+=4;
		writeInt(transferIndex, unitArray[x].baseMaxMp);
		transferIndex+=4;
		buffer[transferIndex]=unitArray[x].baseStrength;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].baseConstitution;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].baseAgility;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].baseInsight;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].experience;
		transferIndex++;
		writeInt(transferIndex, unitArray[x].trainingPoints);
		transferIndex+=4;
		buffer[transferIndex]=unitArray[x].level;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].moveRange;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].facing;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].headgearSlot;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].footwearSlot;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].armorSlot;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].weaponSlot;
		transferIndex++;
		if((unitArray[x].state==14)||
		   (unitArray[x].state==50)){
			buffer[transferIndex]=unitArray[x].state;
		}else{
			buffer[transferIndex]=0;
		}

		transferIndex++;
		buffer[transferIndex]=unitArray[x].stateStep;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].savedState;
		transferIndex++;

		buffer[transferIndex]=unitArray[x].page;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].boardCol;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].boardRow;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].bodyImageIndex;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].heroImageIndex;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].weaponImageIndex;
		transferIndex++;
		int pad=0;
		for(byte y=0; y<16; y++){
			buffer[transferIndex+y*2]=unitArray[x].skills[y][0];
			buffer[transferIndex+1+y*2]=unitArray[x].skills[y][1];
		}
		// 32 bytes of skills, then 2 unused bytes
		transferIndex+=34;
		int slotOffset=transferIndex;
		for(byte y=0; y<10; y++){
			writeInt(slotOffset+y*6, unitArray[x].slots[y].itemId);
			buffer[slotOffset+4+y*6]=unitArray[x].slots[y].durability;
			buffer[slotOffset+5+y*6]=unitArray[x].slots[y].equipState;
		}
		// 60 bytes of slots, then 6 unused bytes
		transferIndex+=66;
		buffer[transferIndex]=unitArray[x].gender;
		transferIndex++;
		buffer[transferIndex]=unitArray[x].sect;
		transferIndex++;

		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		try{
			dos.writeUTF(unitArray[x].name);
		}catch(IOException e){
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] tagBytes=baos.toByteArray();
		writeInt(transferIndex, tagBytes.length);	//4 bytes
		transferIndex+=4;
		for(byte y=0; y<tagBytes.length;y++){
			buffer[transferIndex]=tagBytes[y];
			transferIndex++;
		}
		transferIndex-=unitIndex;
		return transferIndex;
	}

	public void startNewGame()
	{
	    try {
		recordStore = RecordStore.openRecordStore("type", true);
		buffer[0]=1;
		if(recordStore.getNumRecords()==0)
		    recordStore.addRecord(buffer, 0, 50);
		else
		    recordStore.setRecord(1, buffer, 0, 50);
		recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
		transferPlayer(true);
	}

	public void savePlayer()
	{
		transferPlayer(true);
	}

	public void loadPlayer()
	{
		transferPlayer(false);
	}

	public void startSavedGame()
	{
	    try {
		recordStore = RecordStore.openRecordStore("type", true);
		buffer[0]=2;
		if(recordStore.getNumRecords()==0)
		    recordStore.addRecord(buffer, 0, 50);
		else
		    recordStore.setRecord(1, buffer, 0, 50);
		recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	    recordStore=null;
	    transferPlayer(true);
	    recordStore=null;
	    transferEnemy(true);
	}

	public void loadAll()
	{
		recordStore=null;
		transferPlayer(false);
		recordStore=null;
		transferEnemy(false);
		BattleScreen2.scrollY=0;
		BattleScreen2.scrollX=0;
	}

	public void transferEnemy(boolean loadSave)
	{
		int transferIndex=0;
	    try{
	    	recordStore = RecordStore.openRecordStore("enemy", true);
	    	if((recordStore.getNumRecords()!=0)&&(!loadSave)){
	    		//load game

	    		buffer=recordStore.getRecord(1);
	    		BattleScreen2.enemyCount=(buffer[transferIndex]);
				BattleScreen2.enemyUnits= new BoardData[BattleScreen2.enemyCount];
				for(byte x=0; x<BattleScreen2.enemyCount; x++){
					BattleScreen2.enemyUnits[x]=new BoardData();
				}
				transferIndex++;
				for(byte x=0; x<BattleScreen2.enemyCount; x++){
					transferIndex+=readUnit(transferIndex,x,BattleScreen2.enemyUnits);
				}
				byte negFlag=buffer[transferIndex];
				transferIndex++;
				BattleScreen2.cursorOffsetY=(buffer[3+transferIndex]&127)&0xF;
				BattleScreen2.cursorOffsetY=(BattleScreen2.cursorOffsetY<<8)|(buffer[2+transferIndex]&0xFF);
				BattleScreen2.cursorOffsetY=(BattleScreen2.cursorOffsetY<<8)|(buffer[1+transferIndex]&0xFF);
				BattleScreen2.cursorOffsetY=(BattleScreen2.cursorOffsetY<<8)|(buffer[0+transferIndex]&0xFF);
				if(negFlag==1)
					BattleScreen2.cursorOffsetY=-BattleScreen2.cursorOffsetY;
				transferIndex+=4;
				negFlag=buffer[transferIndex];
				transferIndex++;
				BattleScreen2.cursorOffsetX=(buffer[3+transferIndex]&127)&0xF;
				BattleScreen2.cursorOffsetX=(BattleScreen2.cursorOffsetX<<8)|(buffer[2+transferIndex]&0xFF);
				BattleScreen2.cursorOffsetX=(BattleScreen2.cursorOffsetX<<8)|(buffer[1+transferIndex]&0xFF);
				BattleScreen2.cursorOffsetX=(BattleScreen2.cursorOffsetX<<8)|(buffer[0+transferIndex]&0xFF);
				if(negFlag==1)
					BattleScreen2.cursorOffsetX=-BattleScreen2.cursorOffsetX;
				transferIndex+=4;

				BattleScreen2.originX=(buffer[3+transferIndex]&127)&0xF;
				BattleScreen2.originX=(BattleScreen2.originX<<8)|(buffer[2+transferIndex]&0xFF);
				BattleScreen2.originX=(BattleScreen2.originX<<8)|(buffer[1+transferIndex]&0xFF);
				BattleScreen2.originX=(BattleScreen2.originX<<8)|(buffer[0+transferIndex]&0xFF);
				transferIndex+=4;
				BattleScreen2.originY=(buffer[3+transferIndex]&127)&0xF;
				BattleScreen2.originY=(BattleScreen2.originY<<8)|(buffer[2+transferIndex]&0xFF);
				BattleScreen2.originY=(BattleScreen2.originY<<8)|(buffer[1+transferIndex]&0xFF);
				BattleScreen2.originY=(BattleScreen2.originY<<8)|(buffer[0+transferIndex]&0xFF);
				transferIndex+=4;
				BattleScreen2.cursorY=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.cursorX=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.mapId=(buffer[transferIndex]);
				transferIndex++;
				StoryScene2.gotoTarget=(buffer[3+transferIndex]&127)&0xF;
				StoryScene2.gotoTarget=(StoryScene2.gotoTarget<<8)|(buffer[2+transferIndex]&0xFF);
				StoryScene2.gotoTarget=(StoryScene2.gotoTarget<<8)|(buffer[1+transferIndex]&0xFF);
				StoryScene2.gotoTarget=(StoryScene2.gotoTarget<<8)|(buffer[0+transferIndex]&0xFF);
				transferIndex+=4;
				BattleScreen2.rewardGold=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.bonusB=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.bonusC=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.turnCount=(buffer[3+transferIndex]&127)&0xF;
				BattleScreen2.turnCount=(BattleScreen2.turnCount<<8)|(buffer[2+transferIndex]&0xFF);
				BattleScreen2.turnCount=(BattleScreen2.turnCount<<8)|(buffer[1+transferIndex]&0xFF);
				BattleScreen2.turnCount=(BattleScreen2.turnCount<<8)|(buffer[0+transferIndex]&0xFF);
				transferIndex+=4;
				StoryScene2.nextEvent=(buffer[3+transferIndex]&127)&0xF;
				StoryScene2.nextEvent=(StoryScene2.nextEvent<<8)|(buffer[2+transferIndex]&0xFF);
				StoryScene2.nextEvent=(StoryScene2.nextEvent<<8)|(buffer[1+transferIndex]&0xFF);
				StoryScene2.nextEvent=(StoryScene2.nextEvent<<8)|(buffer[0+transferIndex]&0xFF);
				transferIndex+=4;
				StoryScene2.battleFlag=buffer[transferIndex];
				transferIndex++;
	    	}else{
				//save game

				buffer[0+transferIndex]=BattleScreen2.enemyCount;
				transferIndex++;
				for(byte x=0; x<BattleScreen2.enemyCount; x++){
					transferIndex+=writeUnit(transferIndex,x,BattleScreen2.enemyUnits);
				}
				if(BattleScreen2.cursorOffsetY>=0){
					buffer[transferIndex]=0;
					transferIndex++;
					writeInt(transferIndex, BattleScreen2.cursorOffsetY);
				}else{
					buffer[transferIndex]=1;
					transferIndex++;
					writeInt(transferIndex, -BattleScreen2.cursorOffsetY);
				}
				transferIndex+=4;
				if(BattleScreen2.cursorOffsetX>=0){
					buffer[transferIndex]=0;
					transferIndex++;
					writeInt(transferIndex, BattleScreen2.cursorOffsetX);
				}else{
					buffer[transferIndex]=1;
					transferIndex++;
					writeInt(transferIndex, -BattleScreen2.cursorOffsetX);
				}
				transferIndex+=4;
				writeInt(transferIndex, (int)BattleScreen2.originX);
				transferIndex+=4;
				writeInt(transferIndex, (int)BattleScreen2.originY);
				transferIndex+=4;
				buffer[transferIndex]=(byte)BattleScreen2.cursorY;
				transferIndex++;
				buffer[transferIndex]=(byte)BattleScreen2.cursorX;
				transferIndex++;
				buffer[transferIndex]=(byte)BattleScreen2.mapId;
				transferIndex++;
				writeInt(transferIndex, (int)StoryScene2.gotoTarget);
				transferIndex+=4;
				buffer[transferIndex]=(byte)BattleScreen2.rewardGold;
				transferIndex++;
				buffer[transferIndex]=(byte)BattleScreen2.bonusB;
				transferIndex++;
				buffer[transferIndex]=(byte)BattleScreen2.bonusC;
				transferIndex++;
				writeInt(transferIndex, (int)BattleScreen2.turnCount);
				transferIndex+=4;
				writeInt(transferIndex, (int)StoryScene2.nextEvent);
				transferIndex+=4;
				buffer[transferIndex]=(byte)StoryScene2.battleFlag;
				transferIndex++;

				if(recordStore.getNumRecords()==0)
					recordStore.addRecord(buffer, 0, transferIndex);
				else
					recordStore.setRecord(1, buffer, 0, transferIndex);
	    	}
	    	recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	}

	public int getType()
	{
		byte returnType=0;
	    try{

	    	recordStore = RecordStore.openRecordStore("type", true);
	    	if(recordStore.getNumRecords()==0){
	    		returnType=0;
	    	}else{
				recordStore.getRecord(1, buffer, 0);
	    		returnType=buffer[0];
	    	}
	    	recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	    return returnType;
	}

	private void writeInt(int offset, int data)
	{
		for(int x=offset; x<offset+4; x++){
			buffer[x]=(byte)((data>>(8*(x-offset)))&0xFF);
		}
	}

	public void saveExp()
	{
	    try {
			recordStore = RecordStore.openRecordStore("exp", true);
			buffer[0]=1;
			if(recordStore.getNumRecords()==0)
				recordStore.addRecord(buffer, 0, 50);
			else
				recordStore.setRecord(1, buffer, 0, 50);
			recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	}

	public int loadExp()
	{
		byte returnType=0;
	    try{

	    	recordStore = RecordStore.openRecordStore("exp", true);
	    	if(recordStore.getNumRecords()==0){
	    		returnType=0;
	    	}else{
				buffer=recordStore.getRecord(1);
	    		returnType=buffer[0];
	    	}
	    	recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	    return returnType;
	}

	public void loadStage()
	{
	    try{
	    	recordStore = RecordStore.openRecordStore("stage", true);
	    	if(recordStore.getNumRecords()!=0)
	    	{
				recordStore.getRecord(1, buffer, 0);

				MainCanvas.flags[0]=buffer[0];
				MainCanvas.flags[1]=buffer[1];
				MainCanvas.flags[2]=buffer[2];
				MainCanvas.flags[3]=buffer[3];
				MainCanvas.flags[4]=buffer[4];
				MainCanvas.flags[5]=buffer[5];
				MainCanvas.flags[6]=buffer[6];
			}
	    	recordStore.closeRecordStore();
	    }
	    catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	}

	public void saveStage()
	{
	    try {
			recordStore = RecordStore.openRecordStore("stage", true);
			buffer[0]=MainCanvas.flags[0];
			buffer[1]=MainCanvas.flags[1];
			buffer[2]=MainCanvas.flags[2];
			buffer[3]=MainCanvas.flags[3];
			buffer[4]=MainCanvas.flags[4];
			buffer[5]=MainCanvas.flags[5];
			buffer[6]=MainCanvas.flags[6];
			if(recordStore.getNumRecords()==0){
				recordStore.addRecord(buffer, 0, 50);
			}else{
				recordStore.setRecord(1, buffer, 0, 50);
			}
			recordStore.closeRecordStore();
	    } catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	}
}
