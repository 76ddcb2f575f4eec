import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {

	// -- State --

	byte cursorBlink;
	byte[][] partTable;
	byte actionDuration;
	byte coordCount;
	byte imageCount;
	Image[] effectImages;
	byte[] imageIds;
	byte actionTimer;
	int[][] coordList;
	public static byte mapCols;
	public static byte mapRows;
	public byte[][] reachable;

	// Moves each part by its step while the timer is inside the part's active window.
	void advanceFrame() {
		for (byte i = 0; i < cursorBlink; i++) {
			if ((actionTimer < partTable[i][4]
					|| actionTimer >= partTable[i][5]
					|| (partTable[i][8] != 0 && partTable[i][8] != 1))
					&& (actionTimer < partTable[i][4]
					|| (partTable[i][8] != 2 && partTable[i][8] != 3))) {
				continue;
			}
			switch (partTable[i][8]) {
			case 0:
				coordList[i][0] += partTable[i][6];
				coordList[i][1] += partTable[i][7];
				break;
			case 1:
				if (actionTimer > partTable[i][4] + 6) {
					coordList[i][0] += partTable[i][6];
					coordList[i][1] += partTable[i][7];
				}
				break;
			case 2:
				if (actionTimer < partTable[i][5]) {
					coordList[i][0] += partTable[i][6];
					coordList[i][1] += partTable[i][7];
				}
				break;
			case 3:
				if (actionTimer > partTable[i][4] + 6
						&& actionTimer < partTable[i][5]) {
					coordList[i][0] += partTable[i][6];
					coordList[i][1] += partTable[i][7];
				}
				break;
			}
		}
		actionTimer++;
	}

	void loadLevel(byte paramByte) {
		try {
			InputStream inputStream = getClass()
					.getResourceAsStream(
							"/k/" + paramByte + ".pos");
			imageCount = (byte) inputStream.read();
			for (byte b = 0; b < imageCount; b++)
				imageIds[b] = (byte) inputStream.read();
			cursorBlink = (byte) inputStream.read();
			for (byte b1 = 0; b1 < cursorBlink; b1++) {
				for (byte b2 = 0; b2 < 9; b2++) {
					partTable[b1][b2] = (byte) inputStream.read();
					if (b2 == 2)
						coordList[b1][0] = partTable[b1][b2];
					if (b2 == 3)
						coordList[b1][1] = partTable[b1][b2];
				}
			}
			actionDuration = (byte) inputStream.read();
			coordCount = (byte) inputStream.read();
			inputStream.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
		loadEffectImages();
		actionTimer = 0;
	}

	void loadEffectImages() {
		for (byte b = 0; b < imageCount; b++) {
			effectImages[b] = null;
			effectImages[b] = GameMidlet.loadResourceImage(
					effectImages[b], "/k/" + imageIds[b] + ".png");
		}
	}

	// Marks the cells a unit can reach, by the move class and the unit's facing.
	void markReachable(byte index, byte moveType, BoardData[] units) {
		for (byte col = 0; col < mapCols; col++) {
			for (byte row = 0; row < mapRows; row++) {
				reachable[col][row] = -1;
			}
		}
		switch (getMoveClass(moveType)) {
		case 0:
			switch (units[index].depth) {
			case 0:
				if (units[index].limit - 1 > 0)
					reachable[units[index].mask][units[index].limit - 1] = 1;
				break;
			case 1:
				if (units[index].mask + 1 < mapCols)
					reachable[units[index].mask + 1][units[index].limit] = 1;
				break;
			case 2:
				if (units[index].limit + 1 < mapRows)
					reachable[units[index].mask][units[index].limit + 1] = 1;
				break;
			case 3:
				if (units[index].mask - 1 > 0)
					reachable[units[index].mask - 1][units[index].limit] = 1;
				break;
			}
			break;
		case 1:
			if (units[index].limit - 1 > 0) {
				reachable[units[index].mask][units[index].limit - 1] = 1;
				if (units[index].mask - 1 > 0)
					reachable[units[index].mask - 1][units[index].limit - 1] = 1;
				if (units[index].mask + 1 < mapCols)
					reachable[units[index].mask + 1][units[index].limit - 1] = 1;
			}
			if (units[index].limit + 1 < mapRows) {
				reachable[units[index].mask][units[index].limit + 1] = 1;
				if (units[index].mask - 1 > 0)
					reachable[units[index].mask - 1][units[index].limit + 1] = 1;
				if (units[index].mask + 1 < mapCols)
					reachable[units[index].mask + 1][units[index].limit + 1] = 1;
			}
			if (units[index].mask - 1 > 0)
				reachable[units[index].mask - 1][units[index].limit] = 1;
			if (units[index].mask + 1 < mapCols)
				reachable[units[index].mask + 1][units[index].limit] = 1;
			break;
		case 2:
			switch (units[index].depth) {
			case 0:
				if (units[index].limit - 1 > 0) {
					reachable[units[index].mask][units[index].limit - 1] = 1;
					if (units[index].mask - 1 > 0)
						reachable[units[index].mask - 1][units[index].limit - 1] = 1;
					if (units[index].mask + 1 < mapCols)
						reachable[units[index].mask + 1][units[index].limit - 1] = 1;
				}
				break;
			case 1:
				if (units[index].mask + 1 < mapCols) {
					reachable[units[index].mask + 1][units[index].limit] = 1;
					if (units[index].limit - 1 > 0)
						reachable[units[index].mask + 1][units[index].limit - 1] = 1;
					if (units[index].limit + 1 < mapRows)
						reachable[units[index].mask + 1][units[index].limit + 1] = 1;
				}
				break;
			case 2:
				if (units[index].limit + 1 < mapRows) {
					reachable[units[index].mask][units[index].limit + 1] = 1;
					if (units[index].mask - 1 > 0)
						reachable[units[index].mask - 1][units[index].limit + 1] = 1;
					if (units[index].mask + 1 < mapCols)
						reachable[units[index].mask + 1][units[index].limit + 1] = 1;
				}
				break;
			case 3:
				if (units[index].mask - 1 > 0) {
					reachable[units[index].mask - 1][units[index].limit] = 1;
					if (units[index].limit - 1 > 0)
						reachable[units[index].mask - 1][units[index].limit - 1] = 1;
					if (units[index].limit + 1 < mapRows)
						reachable[units[index].mask - 1][units[index].limit + 1] = 1;
				}
				break;
			}
			break;
		case 3:
			switch (units[index].depth) {
			case 0:
				if (units[index].limit - 1 > 0)
					reachable[units[index].mask][units[index].limit - 1] = 1;
				if (units[index].limit - 2 > 0)
					reachable[units[index].mask][units[index].limit - 2] = 1;
				if (units[index].limit - 3 > 0)
					reachable[units[index].mask][units[index].limit - 3] = 1;
				break;
			case 1:
				if (units[index].mask + 1 < mapCols)
					reachable[units[index].mask + 1][units[index].limit] = 1;
				if (units[index].mask + 2 < mapCols)
					reachable[units[index].mask + 2][units[index].limit] = 1;
				if (units[index].mask + 3 < mapCols)
					reachable[units[index].mask + 3][units[index].limit] = 1;
				break;
			case 2:
				if (units[index].limit + 1 < mapRows)
					reachable[units[index].mask][units[index].limit + 1] = 1;
				if (units[index].limit + 2 < mapRows)
					reachable[units[index].mask][units[index].limit + 2] = 1;
				if (units[index].limit + 3 < mapRows)
					reachable[units[index].mask][units[index].limit + 3] = 1;
				break;
			case 3:
				if (units[index].mask - 1 > 0)
					reachable[units[index].mask - 1][units[index].limit] = 1;
				if (units[index].mask - 2 > 0)
					reachable[units[index].mask - 2][units[index].limit] = 1;
				if (units[index].mask - 3 > 0)
					reachable[units[index].mask - 3][units[index].limit] = 1;
				break;
			}
			break;
		case 4:
			switch (units[index].depth) {
			case 0:
				if (units[index].limit - 2 > 0)
					reachable[units[index].mask][units[index].limit - 2] = 1;
				break;
			case 1:
				if (units[index].mask + 2 < mapCols)
					reachable[units[index].mask + 2][units[index].limit] = 1;
				break;
			case 2:
				if (units[index].limit + 2 < mapRows)
					reachable[units[index].mask][units[index].limit + 2] = 1;
				break;
			case 3:
				if (units[index].mask - 2 > 0)
					reachable[units[index].mask - 2][units[index].limit] = 1;
				break;
			}
			break;
		}
	}

	int getMoveClass(byte paramByte) {
		byte b = 0;
		switch (paramByte) {
		case 0:
		case 2:
		case 3:
		case 5:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 22:
		case 23:
		case 25:
		case 32:
		case 33:
		case 34:
		case 37:
		case 38:
		case 40:
		case 41:
		case 48:
		case 49:
		case 51:
		case 53:
		case 54:
		case 56:
		case 64:
		case 66:
		case 67:
		case 69:
		case 70:
		case 72:
		case 73:
		case 80:
		case 83:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 97:
		case 98:
		case 101:
		case 102:
		case 104:
		case 105:
			b = 0;
			break;
		case 1:
		case 4:
		case 8:
		case 9:
		case 20:
		case 24:
		case 35:
		case 36:
		case 39:
		case 50:
		case 52:
		case 57:
		case 68:
		case 84:
		case 99:
		case 100:
			b = 1;
			break;
		case 6:
		case 65:
		case 96:
		case 103:
			b = 2;
			break;
		case 7:
		case 71:
			b = 3;
			break;
		case 55:
		case 81:
		case 82:
			b = 4;
			break;
		}
		return b;
	}

	public static void initSlots(BoardData[] boardData, byte index,
			byte paramByte2) {
		byte b1 = 0;
		switch (paramByte2) {
		case 0:
			boardData[index].cells[0][0] = (byte) (boardData[index].extra * 16);
			boardData[index].cells[0][1] = (byte) randomInRange(1, 4,
					boardData[index].cells[0][0]);
			boardData[index].cells[5][0] = (byte) (boardData[index].extra * 16 + 5);
			boardData[index].cells[5][1] = (byte) randomInRange(1, 4,
					boardData[index].cells[0][1]);
			break;

		case 1:
			boardData[index].cells[0][0] = (byte) (boardData[index].extra * 16);
			boardData[index].cells[0][1] = (byte) randomInRange(3, 6,
					boardData[index].cells[0][0]);
			boardData[index].cells[1][0] = (byte) (boardData[index].extra * 16 + 1);
			boardData[index].cells[1][1] = (byte) randomInRange(3, 6,
					boardData[index].cells[1][0]);
			boardData[index].cells[5][0] = (byte) (boardData[index].extra * 16 + 5);
			boardData[index].cells[5][1] = (byte) randomInRange(3, 6,
					boardData[index].cells[1][1]);
			boardData[index].cells[6][0] = (byte) (boardData[index].extra * 16 + 6);
			boardData[index].cells[6][1] = (byte) randomInRange(3, 6,
					boardData[index].cells[5][1]);
			boardData[index].cells[10][0] = (byte) (boardData[index].extra * 16 + 10);
			boardData[index].cells[10][1] = (byte) randomInRange(3, 6,
					boardData[index].cells[6][1]);
			break;

		case 2:
			for (byte b2 = 0; b2 <= 2; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(5,
						8, b1);
			}
			for (byte b2 = 5; b2 <= 7; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(5,
						8, b1);
			}
			for (byte b2 = 10; b2 <= 12; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(5,
						8, b1);
			}
			break;

		case 3:
			for (byte b2 = 0; b2 <= 3; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(7,
						9, b1);
			}
			for (byte b2 = 5; b2 <= 8; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(7,
						9, b1);
			}
			for (byte b2 = 10; b2 <= 14; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(7,
						9, b1);
			}
			break;

		default:
			for (byte b2 = 0; b2 <= 4; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(9,
						10, b1);
			}
			for (byte b2 = 5; b2 <= 9; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(9,
						10, b1);
			}
			for (byte b2 = 10; b2 <= 15; b2++) {
				boardData[index].cells[b2][0] = (byte) (boardData[index].extra * 16 + b2);
				b1 = boardData[index].cells[b2][1] = (byte) randomInRange(9,
						10, b1);
			}
			break;
		}
	}

	public static void setUnitStats(BoardData[] boardData, byte index, byte i) {
		switch (i) {
		case 0:
			boardData[index].speed = (byte) randomInRange(1, 9, 0);
			boardData[index].nextState = (byte) randomInRange(2, 12,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(1, 6,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(20, 35,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(10, 20,
					boardData[index].mode);
			BoardData boardData1 = boardData[index];
			boardData[index].left = randomInRange(100, 120,
					boardData[index].volume);
			boardData1.top = boardData[index].left;
			BoardData boardData2 = boardData[index];
			boardData[index].zoom = randomInRange(20, 60,
					boardData[index].left);
			boardData2.rowCount = boardData[index].zoom;
			boardData[index].direction = 3;
			break;

		case 1:
			boardData[index].speed = (byte) randomInRange(10, 19, 0);
			boardData[index].nextState = (byte) randomInRange(10, 24,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(4, 12,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(20, 35,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(15, 30,
					boardData[index].mode);
			BoardData boardData3 = boardData[index];
			boardData[index].left = randomInRange(120, 140,
					boardData[index].volume);
			boardData3.top = boardData[index].left;
			BoardData boardData4 = boardData[index];
			boardData[index].zoom = randomInRange(50, 100,
					boardData[index].left);
			boardData4.rowCount = boardData[index].zoom;
			boardData[index].direction = 3;
			break;

		case 2:
			boardData[index].speed = (byte) randomInRange(20, 29, 0);
			boardData[index].nextState = (byte) randomInRange(20, 36,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(8, 18,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(20, 35,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(25, 40,
					boardData[index].mode);
			BoardData boardData5 = boardData[index];
			boardData[index].left = randomInRange(140, 200,
					boardData[index].volume);
			boardData5.top = boardData[index].left;
			BoardData boardData6 = boardData[index];
			boardData[index].zoom = randomInRange(80, 160,
					boardData[index].left);
			boardData6.rowCount = boardData[index].zoom;
			boardData[index].direction = 3;
			break;

		case 3:
			boardData[index].speed = (byte) randomInRange(30, 39, 0);
			boardData[index].nextState = (byte) randomInRange(30, 48,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(14, 24,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(30, 60,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(35, 50,
					boardData[index].mode);
			BoardData boardData7 = boardData[index];
			boardData[index].left = randomInRange(200, 250,
					boardData[index].volume);
			boardData7.top = boardData[index].left;
			BoardData boardData8 = boardData[index];
			boardData[index].zoom = randomInRange(140, 220,
					boardData[index].left);
			boardData8.rowCount = boardData[index].zoom;
			boardData[index].direction = 3;
			break;

		case 4:
			boardData[index].speed = (byte) randomInRange(40, 49, 0);
			boardData[index].nextState = (byte) randomInRange(40, 60,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(19, 30,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(30, 60,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(45, 60,
					boardData[index].mode);
			BoardData boardData9 = boardData[index];
			boardData[index].left = randomInRange(250, 300,
					boardData[index].volume);
			boardData9.top = boardData[index].left;
			BoardData boardData10 = boardData[index];
			boardData[index].zoom = randomInRange(200, 280,
					boardData[index].left);
			boardData10.rowCount = boardData[index].zoom;
			boardData[index].direction = 3;
			break;

		case 5:
			boardData[index].speed = (byte) randomInRange(50, 59, 0);
			boardData[index].nextState = (byte) randomInRange(50, 72,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(24, 36,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(30, 60,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(55, 70,
					boardData[index].mode);
			BoardData boardData11 = boardData[index];
			boardData[index].left = randomInRange(310, 360,
					boardData[index].volume);
			boardData11.top = boardData[index].left;
			BoardData boardData12 = boardData[index];
			boardData[index].zoom = randomInRange(260, 340,
					boardData[index].left);
			boardData12.rowCount = boardData[index].zoom;
			boardData[index].direction = 4;
			break;

		case 6:
			boardData[index].speed = (byte) randomInRange(60, 69, 0);
			boardData[index].nextState = (byte) randomInRange(60, 84,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(29, 42,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(40, 85,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(65, 80,
					boardData[index].mode);
			BoardData boardData13 = boardData[index];
			boardData[index].left = randomInRange(340, 420,
					boardData[index].volume);
			boardData13.top = boardData[index].left;
			BoardData boardData14 = boardData[index];
			boardData[index].zoom = randomInRange(320, 400,
					boardData[index].left);
			boardData14.rowCount = boardData[index].zoom;
			boardData[index].direction = 4;
			break;

		case 7:
			boardData[index].speed = (byte) randomInRange(70, 79, 0);
			boardData[index].nextState = (byte) randomInRange(70, 96,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(34, 48,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(40, 85,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(75, 90,
					boardData[index].mode);
			BoardData boardData15 = boardData[index];
			boardData[index].left = randomInRange(410, 480,
					boardData[index].volume);
			boardData15.top = boardData[index].left;
			BoardData boardData16 = boardData[index];
			boardData[index].zoom = randomInRange(380, 450,
					boardData[index].left);
			boardData16.rowCount = boardData[index].zoom;
			boardData[index].direction = 4;
			break;

		case 8:
			boardData[index].speed = (byte) randomInRange(80, 89, 0);
			boardData[index].nextState = (byte) randomInRange(80, 108,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(39, 54,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(40, 85,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(85, 100,
					boardData[index].mode);
			BoardData boardData17 = boardData[index];
			boardData[index].left = randomInRange(470, 540,
					boardData[index].volume);
			boardData17.top = boardData[index].left;
			BoardData boardData18 = boardData[index];
			boardData[index].zoom = randomInRange(420, 520,
					boardData[index].left);
			boardData18.rowCount = boardData[index].zoom;
			boardData[index].direction = 5;
			break;

		case 9:
			boardData[index].speed = (byte) randomInRange(90, 99, 0);
			boardData[index].nextState = (byte) randomInRange(90, 120,
					boardData[index].speed);
			boardData[index].offset = (byte) randomInRange(50, 60,
					boardData[index].zoom);
			boardData[index].mode = (byte) randomInRange(60, 100,
					boardData[index].offset);
			boardData[index].volume = (byte) randomInRange(95, 100,
					boardData[index].mode);
			BoardData boardData19 = boardData[index];
			boardData[index].left = randomInRange(530, 600,
					boardData[index].volume);
			boardData19.top = boardData[index].left;
			BoardData boardData20 = boardData[index];
			boardData[index].zoom = randomInRange(500, 580,
					boardData[index].left);
			boardData20.rowCount = boardData[index].zoom;
			boardData[index].direction = 5;
			break;

		default:
			boardData[index].speed = 99;
			boardData[index].nextState = 120;
			boardData[index].offset = 100;
			boardData[index].mode = 100;
			boardData[index].volume = 100;
			BoardData boardData21 = boardData[index];
			boardData[index].left = 999;
			boardData21.top = 999;
			BoardData boardData22 = boardData[index];
			boardData[index].zoom = 999;
			boardData22.rowCount = 999;
			boardData[index].direction = 6;
			break;
		}
	}

	// Returns a value in [min, maxExclusive); the third argument is ignored.
	public static int randomInRange(int min, int maxExclusive, int dummy) {
		return Math.abs(new Random().nextInt()) % (maxExclusive - min) + min;
	}
}
