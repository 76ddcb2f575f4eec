/**
 * Holds one board unit's state as plain package fields: stats, board position, facing, equipment
 * slot indexes, ten inventory slots and a 16-row skill table. The constructor fills in defaults,
 * using -1 for the weapon, armor and headgear slot indexes and for every item id.
 */
public class BoardData {
	byte savedState = 0;
	boolean wasHit;
	boolean knockedOut;
	boolean visible = true;
	byte attackFacing;
	boolean attackAfterMove;
	byte stateStep;
	byte state;
	int count;
	int trainingPoints;
	int queueSize;
	int baseMaxMp;
	int cellSize;
	int mp;
	byte baseStrength;
	int score;
	int hp;
	int baseMaxHp;
	byte experience;
	byte weaponSlot;
	byte page;
	byte baseConstitution;
	byte facing;
	byte boardCol;
	byte heroImageIndex;
	byte weaponImageIndex;
	byte sect;
	byte level;
	byte footwearSlot;
	Slot[]slots;
	byte armorSlot;
	byte baseAgility;
	byte[][] skills;
	byte bodyImageIndex;
	byte boardRow;
	byte baseInsight;
	byte moveRange;
	byte shakeOffset = 0;
	String name;
	byte headgearSlot;
	byte gender;
	public BoardData(){
		wasHit = true;
		knockedOut = false;
		attackFacing = -1;
		attackAfterMove = false;
		stateStep = 0;
		state = 0;
		count = 0;
		trainingPoints = 0;
		queueSize = 0;
		baseMaxMp = 0;
		cellSize = 0;
		baseStrength = 0;
		experience = 0;
		weaponSlot = -1;
		page = 0;
		baseConstitution = 0;
		facing = 2;
		boardCol = 0;
		moveRange = 0;
		armorSlot = -1;
		baseAgility = 0;
		baseInsight = -1;
		skills = new byte[16][3];
		bodyImageIndex = 0;
		boardRow = 0;
		headgearSlot = -1;
		slots = new Slot[10];
		// Each of the ten slots gets itemId -1 and durability 0, the same -1 that the equipment
		// slot fields start with.
		for(byte q = 0; q < 10; q++){
			slots[q] = new Slot();
			slots[q].itemId = -1;
			slots[q].durability = 0;
		}
		// Each of the 16 skill rows gets -1 in column 0 and 1 in column 1, while column 2 keeps
		// Java's default 0.
		for(byte q = 0; q < 16; q++){
			skills[q][0] = -1;
			skills[q][1] = 1;
		}
	}
}
