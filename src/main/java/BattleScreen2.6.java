import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen{
    
    Image[] mapImages;
    Graphics graphics;
    public static BoardData[] enemyUnits;
    public static byte playerCount=0;
    public static BoardData[] playerUnits;
    public static Slot itemSlots[][];
    public static byte cursorCol=0, cursorCol2=0, cursorRow=0, cursorRow2=0;
    public static byte mapRows, mapCols;
    int offsetX2,offsetY2;
    byte actionCode;
    public static byte[][] mapTerrain;
    public static byte[][] mapCost;
    public static byte[][] mapHeight;
    public static byte[][] mapDefense;
    public static byte[][] occupancy; //keys de bloques ocupados
    
    public byte[][] reachable; //matrix de areas accesibles
    byte   keyState[];
    public static byte musicOn=0;
    
    public static byte scrollY=0;
    
    byte busyA,busyB,busyC;
    byte burnTurns, halfViewCols, colMargin;
    
    boolean cursorVisible;
    ItemTable itemTable;
   
    byte counterA,counterB,counterC,counterE;
    byte counterF,counterD,counterG,counterH;
    
    boolean assignSlot(BoardData[] unitList, byte unitIndex, byte slotIndex)
    {
        unitList[unitIndex].slots[slotIndex].flags=2;
        if (this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==5)
        {
            if (unitList[unitIndex].keyState!=-1)
            {
                unitList[unitIndex].slots[unitList[unitIndex].keyState].flags=0;
            }
            unitList[unitIndex].keyState=slotIndex;
        }
        else
        {
            if (this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==6)
            {
                if (unitList[unitIndex].index!=-1)
                {
                    unitList[unitIndex].slots[unitList[unitIndex].index].flags=0;
                }
                unitList[unitIndex].index=slotIndex;
            }
            else
            {
                if (this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==7)
                {
                    if (unitList[unitIndex].width!=-1)
                    {
                        unitList[unitIndex].slots[unitList[unitIndex].width].flags=0;
                    }
                    unitList[unitIndex].width=slotIndex;
                }
                else
                {
                    if (unitList[unitIndex].bonus!=-1)
                    {
                        unitList[unitIndex].slots[unitList[unitIndex].bonus].flags=0;
                    }
                    unitList[unitIndex].bonus=slotIndex;
                    updateSlotStatus(unitList, unitIndex, unitList[unitIndex].bonus);
                }
            }
        }
        return true;
    }
    
    void updateSlotStatus(BoardData[] unitList, int unitIndex, int slotIndex)
    {
        if (
                (slotIndex!=-1
                        &&(this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==0))
                        ||(slotIndex!=-1
                        &&(this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==4))
                        ||(slotIndex==-1)
                )
        {
            unitList[unitIndex].height=-1;
        }
        else
        {
            if (this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==1)
            {
                unitList[unitIndex].height=0;
            }
            else
            {
                if (this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==2)
                {
                    unitList[unitIndex].height=1;
                }
                else
                {
                    if (this.itemTable.getOpcodeGroup(unitList[unitIndex].slots[slotIndex].itemId)==3)
                    {
                        unitList[unitIndex].height=2;
                    }
                }
            }
            
        }
        return;
    }
        
    private boolean insertItem(byte unitIndex, byte slotIndex)
    {
        for (byte i=0; i<20; i++)
            if (itemSlots[this.itemTable.getOpcodeGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].itemId==-1)
            {
                itemSlots[this.itemTable.getOpcodeGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].itemId = playerUnits[unitIndex].slots[slotIndex].itemId;
                itemSlots[this.itemTable.getOpcodeGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].level = playerUnits[unitIndex].slots[slotIndex].level;
                itemSlots[this.itemTable.getOpcodeGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].flags = 0;
                this.removeItem(unitIndex, slotIndex);
                return true;
            }
        return false;
    }
    
    private boolean removeItem(byte unitIndex, byte slotIndex)
    {
        for (byte i=slotIndex; i<9; i++)
        {
            if(slotIndex==9||i==8)
            {
                playerUnits[unitIndex].slots[i].itemId=-1;
                playerUnits[unitIndex].slots[i].level=0;
                playerUnits[unitIndex].slots[i].flags = 0;
                break;
            }
            playerUnits[unitIndex].slots[i].itemId=playerUnits[unitIndex].slots[i+1].itemId;
            playerUnits[unitIndex].slots[i].level=playerUnits[unitIndex].slots[i+1].level;
            playerUnits[unitIndex].slots[i].flags=playerUnits[unitIndex].slots[i+1].flags;
            if(playerUnits[unitIndex].bonus==i+1)
            {
                playerUnits[unitIndex].bonus=i;
            }
            else if(playerUnits[unitIndex].index==i+1)
            {
                playerUnits[unitIndex].index=i;
            }
            else if(playerUnits[unitIndex].keyState==i+1)
            {
                playerUnits[unitIndex].keyState=i;
            }
            else if(playerUnits[unitIndex].width==i+1)
            {
                playerUnits[unitIndex].width=i;
            }
            if(playerUnits[unitIndex].slots[i].itemId==-1)
                break;
        }
        return true;
    }
    
    void handleInput(BoardData[] unitList, byte unitIndex)
    {
        if(this.keyState[1]>0)
        {
            unitList[unitIndex].alpha= 1;
            this.resetBlockFlags();
        }
        if(this.keyState[2]>0||this.keyState[8]>0)
        {
            if(this.actionCode==0)
            {
                this.actionCode=11;
            }
            else
            {
                this.actionCode--;
            }
            this.resetBlockFlags();
        }
        if(this.keyState[3]>0||this.keyState[14]>0)
        {
            if(this.actionCode==11)
            {
                this.actionCode=0;
            }
            else
            {
                this.actionCode++;
            }
            this.resetBlockFlags();
        }
    }
    
    void moveTowardTarget(byte selfIdx,BoardData[] selfList,BoardData[] targetList) 
    {
        byte targetIdx=-1;
        int targetDist=999;
        int a=0;
        while(a<this.playerCount)
          {
                a++;
                int dist=(targetList[a-1].mask-selfList[selfIdx].mask)*(targetList[a-1].mask-selfList[selfIdx].mask)+(targetList[a-1].limit-selfList[selfIdx].limit)*(targetList[a-1].limit-selfList[selfIdx].limit);
                if(targetDist>dist && (this.playerUnits[a-1].alpha!=-1) && this.playerUnits[a-1].alpha==0)
                {
                    targetDist=dist;
                    targetIdx=(byte)(a-1);
                }
            }
        if(targetIdx!=-1)
        {
            int stepDist=9999;
            byte bestX=selfList[selfIdx].mask, bestY=selfList[selfIdx].limit;
            byte destX=targetList[targetIdx].mask, destY=targetList[targetIdx].limit;
            // pick the free tile next to the target that is closest to this unit
            if(targetList[targetIdx].mask-1>0&&occupancy[targetList[targetIdx].mask-1][targetList[targetIdx].limit]==-1)
            {
                int testStep = ((selfList[selfIdx].mask-(targetList[targetIdx].mask-1))*(selfList[selfIdx].mask-(targetList[targetIdx].mask-1))
                        +(selfList[selfIdx].limit-targetList[targetIdx].limit)*(selfList[selfIdx].limit-targetList[targetIdx].limit));
                if(testStep<stepDist)
                {
                    stepDist = testStep;
                    destX    = (byte)(targetList[targetIdx].mask-1);
                    destY    = targetList[targetIdx].limit;
                }
            }
            if(targetList[targetIdx].mask+1<this.mapCols&&occupancy[targetList[targetIdx].mask+1][targetList[targetIdx].limit]==-1)
            {
                int testStep = ((selfList[selfIdx].mask-(targetList[targetIdx].mask+1))*(selfList[selfIdx].mask-(targetList[targetIdx].mask+1))
                        +(selfList[selfIdx].limit-targetList[targetIdx].limit)*(selfList[selfIdx].limit-targetList[targetIdx].limit));
                if(testStep<stepDist)
                {
                    stepDist = testStep;
                    destX    = (byte)(targetList[targetIdx].mask+1);
                    destY    = targetList[targetIdx].limit;
                }
            }
            if(targetList[targetIdx].limit-1>0&&occupancy[targetList[targetIdx].mask][targetList[targetIdx].limit-1]==-1)
            {
                int testStep = ((selfList[selfIdx].mask-targetList[targetIdx].mask)*(selfList[selfIdx].mask-targetList[targetIdx].mask)
                        +(selfList[selfIdx].limit-(targetList[targetIdx].limit-1))*(selfList[selfIdx].limit-(targetList[targetIdx].limit-1)));
                if(testStep<stepDist)
                {
                    stepDist = testStep;
                    destX    = targetList[targetIdx].mask;
                    destY    = (byte)(targetList[targetIdx].limit-1);
                }
            }
            if(targetList[targetIdx].limit+1<this.mapRows&&occupancy[targetList[targetIdx].mask][targetList[targetIdx].limit+1]==-1)
            {
                int testStep = ((selfList[selfIdx].mask-targetList[targetIdx].mask)*(selfList[selfIdx].mask-targetList[targetIdx].mask)
                        +(selfList[selfIdx].limit-(targetList[targetIdx].limit+1))*(selfList[selfIdx].limit-(targetList[targetIdx].limit+1)));
                if(testStep<stepDist)
                {
                    testStep = stepDist;
                    destX    = targetList[targetIdx].mask;
                    destY    = (byte)(targetList[targetIdx].limit+1);
                }
            }
            // then the reachable free tile closest to that destination
            int bestDist = 9999;
            for(byte tx = 0; tx<this.mapCols; tx++)
                for(byte ty = 0; ty<this.mapRows; ty++)
                    if ( this.reachable[tx][ty] == 1&& occupancy[tx][ty]==-1
                            && ((tx-destX)*(tx-destX)+(ty-destY)*(ty-destY)) < bestDist)
                    {
                        bestDist = (tx-destX)*(tx-destX)+(ty-destY)*(ty-destY);
                        bestX    = tx;
                        bestY    = ty;
                    }    
            if((selfList[selfIdx].mask-bestX)<0)
            {
                this.busyC+=(-selfList[selfIdx].mask+bestX);
            }
            else
            {
                this.burnTurns+=(selfList[selfIdx].mask-bestX);
            }
            if((selfList[selfIdx].limit-bestY)<0)
            {
                this.busyA+=(-selfList[selfIdx].limit+bestY);
            }
            else
            {
                this.busyB+=(selfList[selfIdx].limit-bestY);
            }
            
            
            if (bestX==destX && bestY==destY)
            {
                selfList[selfIdx].paused = true;
                if(targetList[targetIdx].mask>bestX)
                    selfList[selfIdx].rank = 1;
                else if(targetList[targetIdx].mask<bestX)
                    selfList[selfIdx].rank = 3;
                else if(targetList[targetIdx].limit>bestY)
                    selfList[selfIdx].rank = 2;
                else
                    selfList[selfIdx].rank = 0;
                    
            }
            else
            {
                selfList[selfIdx].paused = false;
            }
        }
        else
        {
            selfList[selfIdx].paused = false;
        }
    }
    
    boolean hasTargetInRange(byte ai,int range)
    {
        byte targetIdx=0;
        int targetDist=999;
        int a=0;
        while(a<this.playerCount)
         {
                a++;
                int dist=(this.playerUnits[a-1].mask-enemyUnits[ai].mask)*(this.playerUnits[a-1].mask-enemyUnits[ai].mask)+(this.playerUnits[a-1].limit-enemyUnits[ai].limit)*(this.playerUnits[a-1].limit-enemyUnits[ai].limit);
                if(targetDist>dist&&(this.playerUnits[a-1].alpha!=-1)&&(this.playerUnits[a-1].alpha!=50))
                {
                    targetDist=dist;
                    targetIdx=(byte)(a-1);
                }
            }
        if((((this.playerUnits[targetIdx].mask-enemyUnits[ai].mask)*(this.playerUnits[targetIdx].mask-enemyUnits[ai].mask)+(this.playerUnits[targetIdx].limit-enemyUnits[ai].limit)*(this.playerUnits[targetIdx].limit-enemyUnits[ai].limit))<=range*range))
                return true;
        else
            return false;
    }
 
    void clearOccupancy(byte faction)
    {
        for(byte bloqueCol = 0; bloqueCol < this.mapCols; bloqueCol++)
            for(byte bloqueRow = 0; bloqueRow < this.mapRows; bloqueRow++)
                if( occupancy[bloqueCol][bloqueRow] == faction)
                    occupancy[bloqueCol][bloqueRow] = -1;
    }
    
    void runAi(BoardData[] unitList, byte wep)
    {
        int gd=0;
        byte firstRoll = this.actionCode = (byte)randomInRange(0, 100, this.actionCode);
        if(firstRoll<80&&calcHp(unitList,wep)<995)
            this.counterA+=5;
        while(firstRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<80&&calcMp(unitList,wep)<995)
            this.counterB+=5;
        while(firstRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<75&&calcAgility(unitList,wep)<116)
            this.counterC++;
        while(firstRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<75&&calcEvasion(unitList,wep)<116)
            this.counterD++;
        while(firstRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<60&&calcMagicDefense(unitList,wep)<116)
            this.counterE++;
        while(firstRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<75&&calcPower(unitList,wep)<116)
            this.counterF++;
        while(firstRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        
        if(this.actionCode<75)
            this.counterH++;
        
        if(unitList[wep].speed==30 ||unitList[wep].speed==60||unitList[wep].speed==90)
            this.counterG++;
        
        return;
    }
    
    void updateView()
    {//si Xb!=Xc||Yb!=Yc (Xc,Yc cursor actual, Xb,Yb cursor antes de ser movido)...
        if(this.cursorVisible)
        {
            updateMovement();
        }
        
        if (cursorCol!=cursorCol2 || cursorRow!=cursorRow2)
        {//redraw view
            scrollView(cursorCol, cursorRow, cursorCol2, cursorRow2);
            cursorCol2= cursorCol;
            cursorRow2= cursorRow;
            offsetX2 = 0;
            offsetY2 = 0;
        }
    }
    
    // draws only the tile strips uncovered by moving from (x2,y2) to (x,y)
    private void scrollView(byte x, byte y, byte x2, byte y2)
    {
        int frame = -1;
        if ((y-y2)<0 && (x-x2)<0)//<.
            frame = 4;
        else if ((y-y2)>0 && (x-x2)<0)//.<
            frame = 5;
        else if ((y-y2)<0 && (x-x2)>0)//>.
            frame = 6;
        else if ((y-y2)>0 && (x-x2)>0)//.>
            frame = 7;
        else
            frame = -1;
        switch(frame)
        {
            case 4:
                drawColumnLeft(this.graphics,  y,(byte)(x + 1) );
                drawRowUp(this.graphics,  y,x );
            break;
	    
            case 5:
                drawColumnRight(this.graphics,  y,(byte)(x + 1) );
                drawRowUp(this.graphics,  y,x );
            break;
	    
            case 6:
                drawColumnLeft(this.graphics,  y,(byte)(x - 1) );
                drawRowDown(this.graphics,  y,x );
            break;
	    
            case 7:
                drawColumnRight(this.graphics,  y,(byte)(x - 1) );
                drawRowDown(this.graphics,  y,x );
            break;
        }
        
        if (frame<4||frame>7)
        {
            if ((y-y2)>0)
            frame=1;
            else if ((y-y2)<0)
            frame=3;
            else if ((x-x2)>0)
            frame=2;
            else if ((x-x2)<0)
            frame=0;
            else
            frame=-1;
            switch(frame)
            {
                case 0:
                    drawRowUp(this.graphics,  y,x );
                break;
                
                case 1:
                    drawColumnRight(this.graphics,  y,x );
                break;
                
                case 2:
                    drawRowDown(this.graphics,  y,x );
                break;
                
                case 3:
                    drawColumnLeft(this.graphics,  y,x );
                break;
            }
        }
    }
    
    private void drawColumnRight(Graphics g, byte a, byte b)
    {
        int A;
        if(b > 0 && b <= colMargin)
            A = b;
        else if(b < this.mapRows && b >= this.mapRows - this.colMargin - 1)
            A = 0 + b - this.mapRows + MainCanvas.rowCount;
        else
            A = this.colMargin + 1;
        
        int k = 0;
        for(byte y = scrollY; y < MainCanvas.rowCount; y++)
        {
            drawTile(g, 16*musicOn, 16*y, this.mapTerrain[a+this.halfViewCols+1][b-A+k], a+this.halfViewCols+1, b-A+k);
            drawOverlayTile(g, 16*musicOn, 16*y, this.mapHeight[a+this.halfViewCols+1][b-A+k], a+this.halfViewCols+1, b-A+k);
            k++;
        }
        for(byte y = 0; y<scrollY; y++)
        {
            drawTile(g, 16*musicOn, 16*y, this.mapTerrain[a+this.halfViewCols+1][b-A+k], a+this.halfViewCols+1, b-A+k);
            drawOverlayTile(g, 16*musicOn, 16*y, this.mapHeight[a+this.halfViewCols+1][b-A+k], a+this.halfViewCols+1, b-A+k);
            k++;
        }
        if(musicOn>MainCanvas.columnCount-2)
            musicOn=0;
        else
            musicOn++;
        return;
    }
    
    private void drawColumnLeft(Graphics g, byte a, byte b)
    {
        int A;
        if(b > 0 && b <= this.colMargin)
            A = b;
        else if(b < this.mapRows && b >= this.mapRows - this.colMargin - 1)
            A = 0 + b - this.mapRows + MainCanvas.rowCount;
        else
            A = this.colMargin + 1;
        
        int k = 0;
        for(byte y = scrollY; y < MainCanvas.rowCount; y++)
        {
            if( this.musicOn==0)
            {
                drawTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapTerrain[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
                drawOverlayTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapHeight[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
            }
            else
            {
                drawTile(g, 16*(musicOn-1), 16*y, this.mapTerrain[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
                drawOverlayTile(g, 16*(musicOn-1), 16*y, this.mapHeight[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
            }
            k++;
        }
        for(byte y = 0; y<scrollY; y++)
        {
            if( this.musicOn==0 )
            {
                drawTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapTerrain[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
                drawOverlayTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapHeight[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
            }
            else
            {
                drawTile(g, 16*(musicOn-1), 16*y, this.mapTerrain[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
                drawOverlayTile(g, 16*(musicOn-1), 16*y, this.mapHeight[a-this.halfViewCols-1][b-A+k], a-this.halfViewCols-1, b-A+k);
            }
            k++;
        }
        if(musicOn<1)
            musicOn=(byte)(MainCanvas.columnCount-1);
        else
            musicOn--;
        return;
    }
    
    private void drawRowUp(Graphics g, byte a, byte b)
    {//dibuja solo lo que esta en esa fila
        int A;
        if(a > 0 && a <= this.halfViewCols)
            A = a;
        else if(a < this.mapCols && a >= this.mapCols - halfViewCols - 1)
            A = 0 + a - this.mapCols + MainCanvas.columnCount;
        else
            A = this.halfViewCols + 1;
        
        int k = 0;
        for(byte x = musicOn; x < MainCanvas.columnCount; x++)
        {
            if(scrollY==0)
            {
                drawTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapTerrain[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
                drawOverlayTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapHeight[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
            }
            else
            {
                drawTile(g,x*16 , (scrollY-1)*16, this.mapTerrain[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
                drawOverlayTile(g,x*16 , (scrollY-1)*16, this.mapHeight[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
            }
            k++;
        }
        
        for(byte x = 0; x<musicOn; x++)
        {
            if(scrollY==0)
            {
                drawTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapTerrain[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
                drawOverlayTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapHeight[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
            }
            else
            {
                drawTile(g,x*16 , (scrollY-1)*16, this.mapTerrain[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
                drawOverlayTile(g,x*16 , (scrollY-1)*16, this.mapHeight[a-A+k][b-this.colMargin-1], a-A+k, b-this.colMargin-1);
            }
            k++;
        }
        if(scrollY<1)
            scrollY=(byte)(MainCanvas.rowCount-1);
        else
            scrollY--;
        return;
    }
    
    private void drawRowDown(Graphics g, byte a, byte b)
    {
        int A;
        if(a > 0 && a <= this.halfViewCols)
            A = a;
        else if(a < this.mapCols && a >= this.mapCols - halfViewCols - 1)
            A = 0 + a - this.mapCols + MainCanvas.columnCount;
        else
            A = this.halfViewCols + 1;

        int k=0;
        for(byte x = musicOn; x < MainCanvas.columnCount; x++)
        {
            drawTile(g,x*16 , scrollY*16, this.mapTerrain[a-A+k][b+this.colMargin+1], a-A+k, b+colMargin+1);
            drawOverlayTile(g,x*16 , scrollY*16, this.mapHeight[a-A+k][b+this.colMargin+1], a-A+k, b+colMargin+1);
            k++;
        } 
        for(byte x = 0; x<musicOn; x++)
        {
            drawTile(g,x*16 , scrollY*16, this.mapTerrain[a-A+k][b+this.colMargin+1], a-A+k, b+this.colMargin+1);
            drawOverlayTile(g,x*16 , scrollY*16, this.mapHeight[a-A+k][b+this.colMargin+1], a-A+k, b+colMargin+1);
            k++;
        }
        if(scrollY>MainCanvas.rowCount-2)
            scrollY=0;
        else
            scrollY++;
        return;
    }
    
    private void drawTile(Graphics g, int x, int y, int frame, int x_map, int y_map)
    {
        if(frame!=99)
        {
            GameMidlet.drawSpriteFrame(g, this.mapImages[this.mapCost[x_map][y_map]], x, y, 16, 16, frame);
        }
        
    }
    
    private void drawOverlayTile(Graphics g, int x, int y, int frame, int x_map, int y_map)
    {
        if(frame!=99)
        {
            GameMidlet.drawSpriteFrame(g, this.mapImages[this.mapDefense[x_map][y_map]], x, y, 16, 16, frame);
        }
    } 
    
    // redraws the whole visible map around (x,y), clamped to the map borders
    private void redrawView(byte x, byte y)
    {
        if(x < this.colMargin + 1)
            x = (byte)(this .colMargin+1);
        if(x >= this.mapRows - this.colMargin)
            x = (byte)(this.mapRows - this.colMargin - 2);
        if(y < this.halfViewCols + 1)
            y = (byte)(this.halfViewCols + 1);
        if(y >= this.mapCols - this.halfViewCols)
            y = (byte)(this.mapCols - this.halfViewCols - 2);
        
        graphics.setClip(0, 0, 16*MainCanvas.columnCount, 16*MainCanvas.rowCount);
        for(byte xs=0;xs<MainCanvas.columnCount;xs++)
            for(byte iter2=0;iter2< MainCanvas.rowCount;iter2++)
            {
                drawTile(graphics, 16*xs, 16*iter2, this.mapTerrain[y-this.halfViewCols+xs-1][x-this.colMargin+iter2-1],y-this.halfViewCols+xs-1,x-this.colMargin+iter2-1);
                drawOverlayTile(graphics, 16*xs, 16*iter2, this.mapHeight[y-this.halfViewCols+xs-1][x-this.colMargin+iter2-1],y-this.halfViewCols+xs-1,x-this.colMargin+iter2-1);
                graphics.setClip(0, 0, 16*MainCanvas.columnCount, 16*MainCanvas.rowCount);
            }
    }
}
