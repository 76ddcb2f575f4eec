/**
 * Inventory entry whose itemId starts at -1 and durability at 0.
 */
public class Slot{
	int itemId;
	byte durability;
	byte equipState;
	public Slot(){
		itemId=-1;
		durability = 0;
		equipState = 0;
	}
}
