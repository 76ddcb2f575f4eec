public class Slot{
	int itemId;
	byte level;
	byte flags;
	public Slot(){
		itemId=-1;
		level = 0;
		flags = 0;
	}
}
