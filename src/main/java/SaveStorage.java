/*
 * Saves and restores game state in MIDP record stores, using record 1 of each store. "player"
 * holds the inventory grid, party units, history units, story flags, city and money, and "enemy"
 * holds enemy units plus battle view and progress values. "type" holds a byte set to 1 by map
 * saves and 2 by battle saves, while "exp" and "stage" hold small flag blocks. transferPlayer and
 * transferEnemy each serialise into, or parse from, the shared byte buffer; their boolean picks
 * the direction, and both use readUnit and writeUnit for per-unit blocks. Integers are written by
 * writeInt as four little-endian bytes and read back by inline shift-and-mask sequences.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Game values live in static fields of other classes, and these methods read and overwrite those
 * fields directly; the instance holds only a store handle and a scratch buffer.
 */
public class SaveStorage
{
	/**
	 * Shared by every method; each call reopens its own store into this field and closes it before
	 * returning, so it refers to the last store touched.
	 */
	public RecordStore recordStore = null;
	public RecordStore backupStore = null;
	/**
	 * Scratch area for every record; a save must fit in 10000 bytes. Loads through getRecord(int)
	 * swap in a new array sized to the stored record, and later saves then write into that array.
	 */
	public byte[] buffer = new byte[10000];

	public SaveStorage()
	{
	}

	/**
	 * Loads only when saving is false and the store already has a record; a load request on an
	 * empty store falls through to the save branch and writes the current state as record 1.
	 */
	public void transferPlayer(boolean saving)
	{
		int transferIndex=0;
	    try{
	    	recordStore = RecordStore.openRecordStore("player", true);

	    	if((recordStore.getNumRecords()!=0)&&(!saving)){
	    		//load game


	    		buffer=recordStore.getRecord(1);
				// Inventory grid of 9 rows by 20 slots, 120 bytes per row and 6 per slot: a sign
				// flag, 4 id bytes, then durability. Slot (2,3) starts at 2*120+3*6 = 258, with
				// its id at 259..262 and durability at 263.
				for(byte y=0; y<9; y++){
					for(byte x=0; x<20; x++){
						// The top id byte is masked to its low four bits, so only ids below 2^28
						// come back unchanged; the next three lines shift in the lower bytes.
						BattleScreen2.itemSlots[y][x].itemId=(buffer[4+y*120+x*6]&127)&0xF;
						BattleScreen2.itemSlots[y][x].itemId=(BattleScreen2.itemSlots[y][x].itemId<<8)|(buffer[3+y*120+x*6]&0xFF);
						BattleScreen2.itemSlots[y][x].itemId=(BattleScreen2.itemSlots[y][x].itemId<<8)|(buffer[2+y*120+x*6]&0xFF);
						BattleScreen2.itemSlots[y][x].itemId=(BattleScreen2.itemSlots[y][x].itemId<<8)|(buffer[1+y*120+x*6]&0xFF);
						// Flag 0 marks a negative id, matching the save branch, which stores the
						// magnitude and writes 0 for negative ids.
						if(buffer[0+y*120+x*6]==0)
							BattleScreen2.itemSlots[y][x].itemId=-BattleScreen2.itemSlots[y][x].itemId;
						BattleScreen2.itemSlots[y][x].durability=buffer[5+y*120+x*6];
						// Equip state is not restored from the grid and always comes back as 0.
						BattleScreen2.itemSlots[y][x].equipState=0;
					}
				}
				// The party section starts at a fixed offset of 1120, past the 1080 bytes used by
				// the 9x120 grid.
				transferIndex=1120;
				BattleScreen2.playerCount=buffer[0+transferIndex];
				transferIndex++;
				// readUnit returns the byte length of the unit it parsed, which places each unit
				// directly after the previous one; the player units must already exist in the
				// array.
				for(byte x=0; x<BattleScreen2.playerCount; x++){
					transferIndex=transferIndex+readUnit(transferIndex,x,BattleScreen2.playerUnits);
				}
				BattleScreen2.historyDepth=buffer[0+transferIndex];
				transferIndex++;
				for(byte x=0; x<BattleScreen2.historyDepth; x++){
					transferIndex+=readUnit(transferIndex,x,BattleScreen2.historyUnits);
				}
				// Flags are held as decimal strings in vectors, so decoded ints are turned back
				// into strings before being added.
				StoryScene2.flagsA.removeAllElements();
				int value=0;
				byte count=buffer[transferIndex];
				transferIndex++;
				for(byte y=0; y<count; y++){
					// Each flag is four little-endian bytes at transferIndex..+3, built from the
					// top byte down.
					value=(value<<8)|(buffer[transferIndex+3]&127)&0xF;
					value=(value<<8)|(buffer[transferIndex+2]&0xFF);
					value=(value<<8)|(buffer[transferIndex+1]&0xFF);
					value=(value<<8)|(buffer[transferIndex+0]&0xFF);
					// Decoded values above 300 are replaced by -1.
					if(value>300){
						value=-1;
					}
					StoryScene2.flagsA.addElement(""+value);
					transferIndex+=4;
				}
				// The second flag list uses the same count byte plus 4 bytes per entry format.
				count=buffer[transferIndex];
				transferIndex++;
				StoryScene2.flagsB.removeAllElements();
				for(byte y=0; y<count; y++){
					value=(value<<8)|(buffer[transferIndex+3]&127)&0xF;
					value=(value<<8)|(buffer[transferIndex+2]&0xFF);
					value=(value<<8)|(buffer[transferIndex+1]&0xFF);
					value=(value<<8)|(buffer[transferIndex+0]&0xFF);
					if(value>300){
						value=-1;
					}
					StoryScene2.flagsB.addElement(""+value);
					transferIndex+=4;
				}
				// City id is a single byte; money follows as the last 4 bytes of the record.
				StoryScene2.cityId=buffer[transferIndex];
				transferIndex++;
				MainCanvas.money=(MainCanvas.money<<8)|(buffer[transferIndex+3]&127)&0xF;
				MainCanvas.money=(MainCanvas.money<<8)|(buffer[transferIndex+2]&0xFF);
				MainCanvas.money=(MainCanvas.money<<8)|(buffer[transferIndex+1]&0xFF);
				MainCanvas.money=(MainCanvas.money<<8)|(buffer[transferIndex+0]&0xFF);
				transferIndex+=4;
	    	}else{
				//save game
				for(byte y=0; y<9; y++){
					for(byte x=0; x<20; x++){
						// Sign flag and magnitude: an id of -5 is stored as flag 0 then 5, and an
						// id of 12 as flag 1 then 12.
						if(BattleScreen2.itemSlots[y][x].itemId>=0){
							buffer[0+y*120+x*6]=1;
						    writeInt(1+y*120+x*6, BattleScreen2.itemSlots[y][x].itemId);
						}else{
							buffer[0+y*120+x*6]=0;
							writeInt(1+y*120+x*6, -BattleScreen2.itemSlots[y][x].itemId);
						}
						// Durability sits at slot offset +5, where the load branch reads it.
						buffer[5+y*120+x*6]=BattleScreen2.itemSlots[y][x].durability;
						buffer[6+y*120+x*6]=BattleScreen2.itemSlots[y][x].equipState;
					}
				}
				transferIndex=1120;
				// Party and history counts are single bytes, each followed by that many
				// variable-length unit blocks.
				buffer[0+transferIndex]=BattleScreen2.playerCount;
				transferIndex++;
				for(byte x=0; x<BattleScreen2.playerCount; x++){
					transferIndex+=writeUnit(transferIndex,x,BattleScreen2.playerUnits);
				}
				buffer[0+transferIndex]=BattleScreen2.historyDepth;
				transferIndex++;
				for(byte x=0; x<BattleScreen2.historyDepth; x++){
					transferIndex+=writeUnit(transferIndex,x,BattleScreen2.historyUnits);
				}
				// Count byte then 4 bytes per flag; parseInt needs each element to hold a decimal
				// integer, and a NumberFormatException is not among the caught exceptions, so it
				// leaves this method.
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

				buffer[transferIndex]=StoryScene2.cityId;
				transferIndex++;

				// After money, transferIndex equals the total record length, so only that many
				// buffer bytes are stored.
				writeInt(transferIndex, MainCanvas.money);
				transferIndex+=4;

				// The first save adds record 1; later saves overwrite it in place.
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

	/**
	 * Parses one unit block starting at transferIndex into unitArray[unit] and returns the block
	 * length, mirroring writeUnit: four 4-byte stats at 0..15, single bytes at 16..40 with
	 * training points at 21..24, skills at 41..72, ten slots at 75..134, gender 141, sect 142,
	 * name length 143..146, then the name bytes from 147.
	 */
	private int readUnit(int transferIndex,byte unit, BoardData[] unitArray){
		unitArray[unit].hp=(buffer[3+transferIndex]&127)&0xF;
		unitArray[unit].hp=(unitArray[unit].hp<<8)|(buffer[2+transferIndex]&0xFF);
		unitArray[unit].hp=(unitArray[unit].hp<<8)|(buffer[1+transferIndex]&0xFF);
		unitArray[unit].hp=(unitArray[unit].hp<<8)|(buffer[0+transferIndex]&0xFF);

		unitArray[unit].baseMaxHp=(buffer[7+transferIndex]&127)&0xF;
		unitArray[unit].baseMaxHp=(unitArray[unit].baseMaxHp<<8)|(buffer[6+transferIndex]&0xFF);
		unitArray[unit].baseMaxHp=(unitArray[unit].baseMaxHp<<8)|(buffer[5+transferIndex]&0xFF);
		unitArray[unit].baseMaxHp=(unitArray[unit].baseMaxHp<<8)|(buffer[4+transferIndex]&0xFF);

		unitArray[unit].mp=(buffer[11+transferIndex]&127)&0xF;
		unitArray[unit].mp=(unitArray[unit].mp<<8)|(buffer[10+transferIndex]&0xFF);
		unitArray[unit].mp=(unitArray[unit].mp<<8)|(buffer[9+transferIndex]&0xFF);
		unitArray[unit].mp=(unitArray[unit].mp<<8)|(buffer[8+transferIndex]&0xFF);

		unitArray[unit].baseMaxMp=(buffer[15+transferIndex]&127)&0xF;
		unitArray[unit].baseMaxMp=(unitArray[unit].baseMaxMp<<8)|(buffer[14+transferIndex]&0xFF);
		unitArray[unit].baseMaxMp=(unitArray[unit].baseMaxMp<<8)|(buffer[13+transferIndex]&0xFF);
		unitArray[unit].baseMaxMp=(unitArray[unit].baseMaxMp<<8)|(buffer[12+transferIndex]&0xFF);

		unitArray[unit].baseStrength=(buffer[16+transferIndex]);
		unitArray[unit].baseConstitution=(buffer[17+transferIndex]);
		unitArray[unit].baseAgility=(buffer[18+transferIndex]);
		unitArray[unit].baseInsight=(buffer[19+transferIndex]);
		unitArray[unit].experience=buffer[20+transferIndex];
		unitArray[unit].trainingPoints=(buffer[24+transferIndex]&127)&0xF;
		unitArray[unit].trainingPoints=(unitArray[unit].trainingPoints<<8)|(buffer[23+transferIndex]&0xFF);
		unitArray[unit].trainingPoints=(unitArray[unit].trainingPoints<<8)|(buffer[22+transferIndex]&0xFF);
		unitArray[unit].trainingPoints=(unitArray[unit].trainingPoints<<8)|(buffer[21+transferIndex]&0xFF);
		unitArray[unit].level=(buffer[25+transferIndex]);
		unitArray[unit].moveRange=(buffer[26+transferIndex]);
		unitArray[unit].facing=(buffer[27+transferIndex]);
		unitArray[unit].headgearSlot=(buffer[28+transferIndex]);
		unitArray[unit].footwearSlot=buffer[29+transferIndex];
		unitArray[unit].armorSlot=buffer[30+transferIndex];
		unitArray[unit].weaponSlot=buffer[31+transferIndex];
		unitArray[unit].state=buffer[32+transferIndex];

		unitArray[unit].stateStep=buffer[33+transferIndex];
		unitArray[unit].savedState=buffer[34+transferIndex];
		unitArray[unit].page=buffer[35+transferIndex];
		unitArray[unit].boardCol=buffer[36+transferIndex];
		unitArray[unit].boardRow=buffer[37+transferIndex];
		unitArray[unit].bodyImageIndex=buffer[38+transferIndex];
		unitArray[unit].heroImageIndex=buffer[39+transferIndex];
		unitArray[unit].weaponImageIndex=buffer[40+transferIndex];
		// Sixteen skill pairs fill bytes 41..72; bytes 73 and 74 are the two spare bytes writeUnit
		// skips.
		for(byte y=0; y<16; y++){
			unitArray[unit].skills[y][0]=buffer[41+transferIndex+y*2];
			unitArray[unit].skills[y][1]=buffer[42+transferIndex+y*2];
		}
		// Adding 32 to the 43-based offsets puts the first slot at 75, where writeUnit places it.
		int slotOffset=32;
		for(byte y=0; y<10; y++){
			unitArray[unit].slots[y].itemId=(buffer[46+y*6+transferIndex+slotOffset]&127)&0xF;
			unitArray[unit].slots[y].itemId=(unitArray[unit].slots[y].itemId<<8)|(buffer[45+y*6+transferIndex+slotOffset]&0xFF);
			unitArray[unit].slots[y].itemId=(unitArray[unit].slots[y].itemId<<8)|(buffer[44+y*6+transferIndex+slotOffset]&0xFF);
			unitArray[unit].slots[y].itemId=(unitArray[unit].slots[y].itemId<<8)|(buffer[43+y*6+transferIndex+slotOffset]&0xFF);
			// Slot ids above 500 are replaced by -1.
			if(unitArray[unit].slots[y].itemId>500){
				unitArray[unit].slots[y].itemId=-1;
			}
			unitArray[unit].slots[y].durability=buffer[47+y*6+transferIndex+slotOffset];
			unitArray[unit].slots[y].equipState=buffer[48+y*6+transferIndex+slotOffset];
		}
		// 32+60 = 92, so gender is read at 49+92 = 141, right after the 6 spare bytes following
		// the slots.
		slotOffset+=60;
		unitArray[unit].gender=buffer[49+transferIndex+slotOffset];
		unitArray[unit].sect=buffer[50+transferIndex+slotOffset];
		// Name length is the byte count writeUnit stored, including the 2-byte prefix that
		// writeUTF adds.
		int nameLength=(buffer[54+transferIndex+slotOffset]&127)&0xF;
		nameLength=(nameLength<<8)|(buffer[53+transferIndex+slotOffset]&0xFF);
		nameLength=(nameLength<<8)|(buffer[52+transferIndex+slotOffset]&0xFF);
		nameLength=(nameLength<<8)|(buffer[51+transferIndex+slotOffset]&0xFF);
		byte[] nameBytes=new byte[nameLength];
		// Each copied byte advances slotOffset, so 55+transferIndex+slotOffset walks the name
		// bytes in order.
		for(int y=0; y<nameLength;y++){
			nameBytes[y]=(buffer[55+transferIndex+slotOffset]);
			slotOffset++;
		}

		// readUTF consumes the 2-byte length prefix that is part of the copied bytes, then decodes
		// the modified UTF-8 text.
		ByteArrayInputStream bais=new ByteArrayInputStream(nameBytes);
		DataInputStream dis=new DataInputStream(bais);
		try{
			unitArray[unit].name=dis.readUTF();
		}catch(Exception e){
			System.out.println(e);
			e.printStackTrace();
		}
		// slotOffset is now 92 plus the name length, so adding 55 yields 147 plus the name length,
		// the same length writeUnit returns.
		slotOffset+=55;
		return slotOffset;
	}

	/**
	 * Serialises unitArray[unit] at transferIndex in the layout readUnit expects, and returns the
	 * number of bytes written.
	 */
	private int writeUnit(int transferIndex,byte unit, BoardData[] unitArray){
		int startOffset=transferIndex;
		writeInt(transferIndex, unitArray[unit].hp);
		transferIndex+=4;
		writeInt(transferIndex, unitArray[unit].baseMaxHp);
		transferIndex+=4;
		writeInt(transferIndex, unitArray[unit].mp);
		transferIndex+=4;
		writeInt(transferIndex, unitArray[unit].baseMaxMp);
		transferIndex+=4;
		buffer[transferIndex]=unitArray[unit].baseStrength;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].baseConstitution;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].baseAgility;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].baseInsight;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].experience;
		transferIndex++;
		writeInt(transferIndex, unitArray[unit].trainingPoints);
		transferIndex+=4;
		buffer[transferIndex]=unitArray[unit].level;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].moveRange;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].facing;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].headgearSlot;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].footwearSlot;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].armorSlot;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].weaponSlot;
		transferIndex++;
		// Only state 14 or STATE_GONE is kept; every other state is saved as 0.
		if((unitArray[unit].state==14)||
		   (unitArray[unit].state==BattleScreen2.STATE_GONE)){
			buffer[transferIndex]=unitArray[unit].state;
		}else{
			buffer[transferIndex]=0;
		}

		transferIndex++;
		buffer[transferIndex]=unitArray[unit].stateStep;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].savedState;
		transferIndex++;

		buffer[transferIndex]=unitArray[unit].page;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].boardCol;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].boardRow;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].bodyImageIndex;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].heroImageIndex;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].weaponImageIndex;
		transferIndex++;
		for(byte y=0; y<16; y++){
			buffer[transferIndex+y*2]=unitArray[unit].skills[y][0];
			buffer[transferIndex+1+y*2]=unitArray[unit].skills[y][1];
		}
		// 32 bytes of skills, then 2 unused bytes
		transferIndex+=34;
		// Each slot takes 6 bytes: a 4-byte id, durability at +4 and equip state at +5.
		for(byte y=0; y<10; y++){
			writeInt(transferIndex+y*6, unitArray[unit].slots[y].itemId);
			buffer[transferIndex+4+y*6]=unitArray[unit].slots[y].durability;
			buffer[transferIndex+5+y*6]=unitArray[unit].slots[y].equipState;
		}
		// 60 bytes of slots, then 6 unused bytes
		transferIndex+=66;
		buffer[transferIndex]=unitArray[unit].gender;
		transferIndex++;
		buffer[transferIndex]=unitArray[unit].sect;
		transferIndex++;

		// writeUTF output starts with a 2-byte length; a name such as "Ann" gives 5 bytes, making
		// the unit block 147+5 = 152 bytes.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		try{
			dos.writeUTF(unitArray[unit].name);
		}catch(IOException e){
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] nameBytes=baos.toByteArray();
		// The name's byte count is stored before the bytes, so readUnit knows how many to copy.
		writeInt(transferIndex, nameBytes.length);	//4 bytes
		transferIndex+=4;
		for(byte y=0; y<nameBytes.length;y++){
			buffer[transferIndex]=nameBytes[y];
			transferIndex++;
		}
		// Subtracting the start offset turns the advanced index into the block length the caller
		// adds to its own index.
		transferIndex-=startOffset;
		return transferIndex;
	}

	/**
	 * Marks the save as a map save by storing type byte 1, then writes the player record. The
	 * 50-byte type record takes the first 50 buffer bytes, but only byte 0 is read back by
	 * getType.
	 */
	public void saveMapGame()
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
		// The player save runs even if the type record failed, since store errors above are
		// swallowed.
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

	/**
	 * Stores type byte 2, then the player record, then the enemy record, so a battle save writes
	 * both records that loadAll reads.
	 */
	public void saveBattleGame()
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
	    // Clears the handle between transfers; each transfer reopens its own store anyway.
	    recordStore=null;
	    transferPlayer(true);
	    recordStore=null;
	    transferEnemy(true);
	}

	/**
	 * Reads the player record first, then the enemy record; both parse through the shared buffer,
	 * and the view scroll is reset afterwards.
	 */
	public void loadAll()
	{
		recordStore=null;
		transferPlayer(false);
		recordStore=null;
		transferEnemy(false);
		BattleScreen2.scrollY=0;
		BattleScreen2.scrollX=0;
	}

	/**
	 * Same direction rule as transferPlayer on the "enemy" store: it loads only when saving is
	 * false and a record exists, and otherwise writes the current battle state.
	 */
	public void transferEnemy(boolean saving)
	{
		int transferIndex=0;
	    try{
	    	recordStore = RecordStore.openRecordStore("enemy", true);
	    	if((recordStore.getNumRecords()!=0)&&(!saving)){
	    		//load game

	    		buffer=recordStore.getRecord(1);
	    		// The enemy count is the first byte; the enemy array is rebuilt at that size with
	    		// fresh units before readUnit fills them.
	    		BattleScreen2.enemyCount=(buffer[transferIndex]);
				BattleScreen2.enemyUnits= new BoardData[BattleScreen2.enemyCount];
				for(byte x=0; x<BattleScreen2.enemyCount; x++){
					BattleScreen2.enemyUnits[x]=new BoardData();
				}
				transferIndex++;
				for(byte x=0; x<BattleScreen2.enemyCount; x++){
					transferIndex+=readUnit(transferIndex,x,BattleScreen2.enemyUnits);
				}
				// Cursor offsets carry a sign byte, where 1 means negative, followed by a 4-byte
				// magnitude.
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

				// Origins, the battles-won count, the turn count and the next event are unsigned
				// 4-byte fields with no sign byte.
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
				// Cursor position, map id, reward and bonus values, and battle index are single
				// bytes.
				BattleScreen2.cursorY=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.cursorX=(buffer[transferIndex]);
				transferIndex++;
				BattleScreen2.mapId=(buffer[transferIndex]);
				transferIndex++;
				StoryScene2.battlesWon=(buffer[3+transferIndex]&127)&0xF;
				StoryScene2.battlesWon=(StoryScene2.battlesWon<<8)|(buffer[2+transferIndex]&0xFF);
				StoryScene2.battlesWon=(StoryScene2.battlesWon<<8)|(buffer[1+transferIndex]&0xFF);
				StoryScene2.battlesWon=(StoryScene2.battlesWon<<8)|(buffer[0+transferIndex]&0xFF);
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
				StoryScene2.battleIndex=buffer[transferIndex];
				transferIndex++;
	    	}else{
				//save game

				buffer[0+transferIndex]=BattleScreen2.enemyCount;
				// Enemy units follow the count byte back to back, each placed by the length
				// writeUnit returns.
				transferIndex++;
				for(byte x=0; x<BattleScreen2.enemyCount; x++){
					transferIndex+=writeUnit(transferIndex,x,BattleScreen2.enemyUnits);
				}
				// A cursor offset of -7 is stored as sign byte 1 then 7; 7 is stored as sign byte
				// 0 then 7.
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
				writeInt(transferIndex, BattleScreen2.originX);
				transferIndex+=4;
				writeInt(transferIndex, BattleScreen2.originY);
				transferIndex+=4;
				buffer[transferIndex]=BattleScreen2.cursorY;
				transferIndex++;
				buffer[transferIndex]=BattleScreen2.cursorX;
				transferIndex++;
				buffer[transferIndex]=BattleScreen2.mapId;
				transferIndex++;
				writeInt(transferIndex, StoryScene2.battlesWon);
				transferIndex+=4;
				buffer[transferIndex]=BattleScreen2.rewardGold;
				transferIndex++;
				buffer[transferIndex]=BattleScreen2.bonusB;
				transferIndex++;
				buffer[transferIndex]=BattleScreen2.bonusC;
				transferIndex++;
				writeInt(transferIndex, BattleScreen2.turnCount);
				transferIndex+=4;
				writeInt(transferIndex, StoryScene2.nextEvent);
				transferIndex+=4;
				buffer[transferIndex]=StoryScene2.battleIndex;
				transferIndex++;

				// transferIndex now equals the record length, so only the bytes written are
				// stored.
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

	/**
	 * Returns byte 0 of the "type" record: 1 after a map save, 2 after a battle save, and 0 when
	 * no record exists or a store error occurs.
	 */
	public int getType()
	{
		byte returnType=0;
	    try{

	    	recordStore = RecordStore.openRecordStore("type", true);
	    	if(recordStore.getNumRecords()==0){
	    		returnType=0;
	    	}else{
				// Copies the record into the existing buffer instead of replacing it, so the
				// buffer keeps its size.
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

	/**
	 * Writes data as four little-endian bytes at offset..offset+3; 300 (0x12C) becomes 44, 1, 0,
	 * 0.
	 */
	private void writeInt(int offset, int data)
	{
		for(int x=offset; x<offset+4; x++){
			buffer[x]=(byte)((data>>(8*(x-offset)))&0xFF);
		}
	}

	/**
	 * Marks the "exp" store by writing a 50-byte record whose first byte is 1.
	 */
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

	/**
	 * Returns the first byte of the "exp" record: 1 once saveExp has run, and 0 when no record
	 * exists or a store error occurs.
	 */
	public int loadExp()
	{
		byte returnType=0;
	    try{

	    	recordStore = RecordStore.openRecordStore("exp", true);
	    	if(recordStore.getNumRecords()==0){
	    		returnType=0;
	    	}else{
				// Replaces the shared buffer with the record's own array, which is 50 bytes long
				// when saveExp wrote it.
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

	/**
	 * Restores seven formation-cleared values from bytes 0..6 of the "stage" record, leaving them
	 * unchanged when no record exists.
	 */
	public void loadStage()
	{
	    try{
	    	recordStore = RecordStore.openRecordStore("stage", true);
	    	if(recordStore.getNumRecords()!=0)
	    	{
				recordStore.getRecord(1, buffer, 0);

				MainCanvas.formationsCleared[0]=buffer[0];
				MainCanvas.formationsCleared[1]=buffer[1];
				MainCanvas.formationsCleared[2]=buffer[2];
				MainCanvas.formationsCleared[3]=buffer[3];
				MainCanvas.formationsCleared[4]=buffer[4];
				MainCanvas.formationsCleared[5]=buffer[5];
				MainCanvas.formationsCleared[6]=buffer[6];
			}
	    	recordStore.closeRecordStore();
	    }
	    catch (RecordStoreFullException e) {
	    } catch (RecordStoreNotFoundException e) {
	    } catch (RecordStoreException e) {
	    }
	}

	/**
	 * Copies seven formation-cleared values into bytes 0..6 and stores them as a 50-byte "stage"
	 * record, adding it on first save and overwriting record 1 after that.
	 */
	public void saveStage()
	{
	    try {
			recordStore = RecordStore.openRecordStore("stage", true);
			buffer[0]=MainCanvas.formationsCleared[0];
			buffer[1]=MainCanvas.formationsCleared[1];
			buffer[2]=MainCanvas.formationsCleared[2];
			buffer[3]=MainCanvas.formationsCleared[3];
			buffer[4]=MainCanvas.formationsCleared[4];
			buffer[5]=MainCanvas.formationsCleared[5];
			buffer[6]=MainCanvas.formationsCleared[6];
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
