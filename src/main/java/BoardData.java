public class BoardData {
	byte status = 0;
	boolean active;
	boolean finished;
	boolean started = true;
	byte rank;
	boolean paused;
	byte gridState;
	byte alpha;
	int count;
	int timer;
	int queueSize;
	int rowCount;
	int cellSize;
	int zoom;
	byte nextState;
	int score;
	int left;
	int top;
	byte lives;
	byte bonus;
	byte page;
	byte offset;
	byte depth;
	byte mask;
	byte length;
	byte height;
	byte extra;
	byte speed;
	byte width;
	Slot[]slots;
	byte index;
	byte mode;
	byte[][] cells;
	byte delay;
	byte limit;
	byte volume;
	byte direction;
	byte tone = 0;
	String label;
	byte keyState;
	byte kind;
	public BoardData(){
		active = true;
		finished = false;
		rank = -1;
		paused = false;
		gridState = 0;
		alpha = 0;
		count = 0;
		timer = 0;
		queueSize = 0;
		rowCount = 0;
		cellSize = 0;
		nextState = 0;
		lives = 0;
		bonus = -1;
		page = 0;
		offset = 0;
		depth = 2;
		mask = 0;
		direction = 0;
		index = -1;
		mode = 0;
		volume = -1;
		cells = new byte[16][3];
		delay = 0;
		limit = 0;
		keyState = -1;
		slots = new Slot[10];
		for(byte q = 0; q < 10; q++){
			slots[q] = new Slot();
			slots[q].itemId = -1;
			slots[q].durability = 0;
		}
		for(byte q = 0; q < 16; q++){
			cells[q][0] = -1;
			cells[q][1] = 1;
		}
	}
}
