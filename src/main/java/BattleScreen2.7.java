import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2  implements Screen  {
	static MainCanvas context;	
	Image backImage;	
	Image moveIcon,bombIcon,iconImage,menuIcon0,menuIcon1, bottomRightImage;
	public static byte mapRows,mapCols;
	int offsetY2, offsetX2;	
	byte menuRow, actionCode, actionArg;
	public static byte[][] occupancy;
	public byte[][] reachable;
	byte selectedUnit;
	public static int turnCount;
	byte animCounter;
	public static byte musicOn, scrollY;
	byte busyA, busyB, busyC,burnTurns,actionTimer;
	ItemTable itemTable;
	int attackPower;	
	String message;	
	
	void paintMap(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);		
		
		// the background wraps around, so it is drawn in up to four clipped pieces
		if(musicOn==0&&scrollY==0){
			g.drawImage(backImage,-16+offsetX2+MainCanvas.offsetX,-16+ offsetY2, 0);
	    }else if(musicOn==0){
	    	drawTiledImage(g, -16+offsetX2+MainCanvas.offsetX, -16+offsetY2, (MainCanvas.columnCount)*16, (MainCanvas.rowCount-scrollY)*16, 0, -16*scrollY);	  
	    	drawTiledImage(g, -16+offsetX2+MainCanvas.offsetX, -16+offsetY2+(MainCanvas.rowCount-scrollY)*16, (MainCanvas.columnCount)*16, scrollY*16,0,0);
	    }else if(scrollY==0){
	    	drawTiledImage(g, -16+offsetX2+MainCanvas.offsetX, -16+offsetY2, (MainCanvas.columnCount-musicOn)*16, (MainCanvas.rowCount)*16,-16*musicOn,0);
	    	drawTiledImage(g, -16+offsetX2+(MainCanvas.columnCount-musicOn)*16+MainCanvas.offsetX, -16+offsetY2, musicOn*16, (MainCanvas.rowCount)*16,0,0);
	    	}else{	    			    		
	    	drawTiledImage(g, -16+offsetX2+MainCanvas.offsetX, -16+offsetY2, (MainCanvas.columnCount-musicOn)*16, (MainCanvas.rowCount-scrollY)*16, -16*musicOn, -16*scrollY);	  
	    	drawTiledImage(g, -16+offsetX2+(MainCanvas.columnCount-musicOn)*16+MainCanvas.offsetX, -16+offsetY2+(MainCanvas.rowCount-scrollY)*16, musicOn*16, scrollY*16,0,0);
	    	drawTiledImage(g, -16+offsetX2+(MainCanvas.columnCount-musicOn)*16+MainCanvas.offsetX, -16+offsetY2, musicOn*16, (MainCanvas.rowCount-scrollY)*16,0,-16*scrollY);	  
	    	drawTiledImage(g, -16+offsetX2+MainCanvas.offsetX, -16+offsetY2+(MainCanvas.rowCount-scrollY)*16, (MainCanvas.columnCount-musicOn)*16, scrollY*16,-16*musicOn,0);
	    	}		
	}
	  private void drawTiledImage(Graphics g, int x, int y, int w, int h, int offX, int offY) {
	        g.setClip(x, y, w, h);
	        g.drawImage(backImage, x + offX, y + offY, 0);
	        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	    }	
	  
	  private void drawUnits(Graphics g, BoardData[] p, BoardData[] q) {					
		  if(selectedUnit!=-1){
			  byte kind;
			  // unit ids from 30 on index the second array
				if(selectedUnit<30){
					kind=p[selectedUnit].alpha;
				}else{
					kind=q[selectedUnit-30].alpha;}	
				switch(kind){
				case 2:	case 3:	
					for (byte i=0;i<mapCols;i++){
						for (byte j=0;j<mapRows;j++){
			    			if(reachable[i][j]==1){			    																	
								drawTile(g, moveIcon, j, i);}
							}	
		    		}															
				break;
			}}
		for(byte j=0;j<mapRows;j++){
			for(byte i=0;i<mapCols;i++){						
				if(occupancy[i][j] >= 0&&occupancy[i][j] != selectedUnit){
					if(occupancy[i][j]>=30){
						drawUnitBase(g, q , (byte) (occupancy[i][j]-30));
					}else{			
						drawUnitBase(g, p , occupancy[i][j]);}
					};
		    	}};				
		for(byte j=0;j<mapRows;j++){
			for(byte i=0;i<mapCols;i++){						
				if(occupancy[i][j] >= 0&&occupancy[i][j] != selectedUnit){
					if(occupancy[i][j]>=30){
						drawUnitBars(g, q , (byte) (occupancy[i][j]-30));					
					}else{			
						drawUnitBars(g, p , occupancy[i][j]);
					}}else{
						if(occupancy[i][j] == selectedUnit&&selectedUnit!=-1){																
							if(selectedUnit>=30){
								drawUnit(g, q , (byte) (selectedUnit-30));
							}else{			
								drawUnit(g, p , selectedUnit);
							}}}	
		    	}};			
	  };	  
	  void drawUnitBase(Graphics g, BoardData[] items, byte idx){
		  switch(items[idx].alpha){
		  case 1:  case -2:  case 2:  case 0:
			  drawItemIconBase(g, items, idx);					
			  break;
				case 14:
					drawItemIconBase(g, items, idx);					
					g.drawImage(MenuScreen.imageBanner,toScreenX(items[idx].mask)-2+9,toScreenY(items[idx].limit)-20+25,0);
				break;	  
		  }
	  }
	  void drawUnitBars(Graphics g, BoardData[] items, byte idx){		  
		  switch(items[idx].alpha){			  
			case 20: case 21:
				if(items[idx].started){
					drawItemIconShifted(g,  items, idx);}	
				drawEnergyBar(g, items, idx);
				break;
				case 25:
				drawItemIconBase(g, items, idx);					
				drawHpBar(g, items, idx);	
				break;		}
	  }
	  void drawHpBar(Graphics g, BoardData[] items, byte idx){
		  g.setColor(16711680);
		  g.drawRect(toScreenX(items[idx].mask)-2+2, toScreenY(items[idx].limit)-20-3, 15, 5);
		  g.fillRect(toScreenX(items[idx].mask)-2+2, toScreenY(items[idx].limit)-20-3, items[idx].left*15/calcHp(items, idx), 5);
		  int damage=attackPower;
		  if(actionTimer<10){
		  GameMidlet.drawSmallDigits(g, toScreenX(items[idx].mask)-2-2, toScreenY(items[idx].limit)-20-actionTimer, 0);
		  GameMidlet.drawDigits(g, toScreenX(items[idx].mask)-2+5, toScreenY(items[idx].limit)-20-actionTimer, damage);}		  
	  };
	  void drawEnergyBar(Graphics g, BoardData[] items, byte idx){
		  g.setColor(16711680);
		  g.drawRect(toScreenX(items[idx].mask)-2+2, toScreenY(items[idx].limit)-20-3, 15, 5);
		  g.fillRect(toScreenX(items[idx].mask)-2+2, toScreenY(items[idx].limit)-20-3, items[idx].left*15/calcHp(items, idx), 5);
		  if(items[idx].active){
			  int damage=0;
			  if(attackPower-calcDefense(items, idx)<=0){
				  damage=1;
			  }else{
				  damage=attackPower-calcDefense(items, idx);
			  }
			  if(actionTimer<10){
			  GameMidlet.drawSmallDigits(g, toScreenX(items[idx].mask)-2-2, toScreenY(items[idx].limit)-20-actionTimer, 1);
			  GameMidlet.drawDigits(g, toScreenX(items[idx].mask)-2+5, toScreenY(items[idx].limit)-20-actionTimer, damage);};
		  }else{
			  if(actionTimer<10){
			  g.drawImage(iconImage,toScreenX(items[idx].mask)-2+3 , toScreenY(items[idx].limit)-20-actionTimer-5, 0);
		  }}
	  };
	  private void drawStatusPanel(Graphics g, BoardData[] items, byte idx) {
		    String unitName = items[idx].label;
		    int nameWidth = MainCanvas.font.stringWidth(unitName)+10;
		    int startX = MainCanvas.screenWidth - (nameWidth + 59), startY = 0;		  		    
		    g.setColor(7573141);
		    g.fillRect(startX+2 , startY+2 , 52, 10);
		    g.fillRect(startX+2 , startY+2+3+9 , 52, 10);
		    g.fillRect(startX+1+55 , startY+2 , nameWidth-2, MainCanvas.lineHeight+8);
		    
		    g.setColor(16724736); 	    
		    int shown=0;
		    shown= (items[idx].left>calcHp(items, idx))?calcHp(items, idx):items[idx].left;
		    g.fillRect(startX+3 , startY+3 , 1+(shown)*50/calcHp(items, idx), 9);		    
		    g.setColor(3381759); 	    
		    shown= (items[idx].zoom>calcMp(items, idx))?calcMp(items, idx):items[idx].zoom;
		    g.fillRect(startX+3 , startY+15 , 1+(shown)*50/calcMp(items, idx), 9);		    
		    g.setColor(526088); 
		    g.drawRect( startX , startY  , 55, 23+3);
		    g.drawRect( startX+55  , startY  , nameWidth+1, MainCanvas.lineHeight+12);
		    g.drawRect( startX +2     , startY 	 +2 , 52, 10);
		    g.drawRect( startX +2     , startY +12+2 , 52, 10);
		    g.drawRect( startX+1 +55  , startY 	 +2 , nameWidth-2, MainCanvas.lineHeight+8);		    
		    g.setColor(4883523); 		    
		    g.drawRect( startX+1     , startY +1 , 54, 12);
		    g.drawRect( startX+1     , startY +13 , 54, 12);
		    g.drawRect( startX+1 +54  , startY 	 +1 , nameWidth, MainCanvas.lineHeight+10);	
		    
		    GameMidlet.drawDigits(g, startX+4, startY+4, items[idx].left);
		    GameMidlet.drawSmallDigits(g, startX+4+21, startY+4, 2);		    
		    GameMidlet.drawDigits(g, startX+4+28, startY+4, calcHp(items, idx));
		    GameMidlet.drawDigits(g, startX+4, startY+4+12, items[idx].zoom);
		    GameMidlet.drawSmallDigits(g, startX+4+21, startY+4+12, 2);		    
		    GameMidlet.drawDigits(g, startX+4+28, startY+4+12, calcMp(items, idx));
		    g.setColor(526088); 		    		    
		    g.drawString(items[idx].label, MainCanvas.screenWidth-nameWidth, 5, 0);
		    g.drawImage(menuIcon0,startX,startY,0);
		    GameMidlet.drawTransformedImage(g, menuIcon0, startX+50, startY+21, (byte)3);
		    g.drawImage(menuIcon1,startX+59+nameWidth-menuIcon1.getWidth()-2,startY,0);
		    g.drawImage(bottomRightImage,startX+59+nameWidth-bottomRightImage.getWidth()-2,startY+MainCanvas.lineHeight+13-bottomRightImage.getHeight(),0);		    
		    };
	  void drawUnit(Graphics g, BoardData[] items, byte idx){
		  switch(items[idx].alpha){		  
		case 1:
			drawItemIconBase(g, items, idx);			
			if(turnCount%2==0){
				drawBagPanel(g, items, idx);}
			drawStatusPanel(g, items, idx);
			break;
		case 15:
			drawItemIconBase(g, items, idx);			
			if(turnCount%2==0){
				drawTabs(g, items, idx);
			}
			drawStatusPanel(g, items, idx);
			break;
			case 0:  case-2:	
				drawItemIconBase(g, items, idx);				
				break;							
			case 2:				
				drawEquipIcon(g, items, idx);
				break;
			case 3: 
				if(busyA==0&&burnTurns==0&&busyC==0&&busyB==0){							
					drawItemIconBase(g, items, idx);
				}else{
					drawOffsetIcon(g, items, idx);
				}									
				break;			
				case 7: 				
					drawItemIconBase(g, items, idx);								
					break;																
					case 14:
						drawItemIconBase(g, items, idx);					
						g.drawImage(MenuScreen.imageBanner,toScreenX(items[idx].mask)-2+9,toScreenY(items[idx].limit)-20+20,0);
					break;
					case 5: 
						for (byte i=0;i<mapCols;i++){
							for (byte j=0;j<mapRows;j++){
				    			if(reachable[i][j]==1){			    																	
									drawTile(g, moveIcon, j, i);}
								}	
			    		}					
						drawItemIconBase(g, items, idx);
						break;
						case 4:													
							drawItemIconBase(g, items, idx);
							drawSkillList(g, items, idx);
							break;
							case 6:	
								drawTimedIcon(g, items, idx, actionTimer);
								drawFrame(g, items, idx);
								if(actionTimer>=-9&&actionTimer<=-7){	
									GameMidlet.drawSpriteFrame(g, bombIcon, toScreenX(items[idx].mask)-2-2, toScreenY(items[idx].limit)-20+5, 24, 24, 0);							
								}
								if(actionTimer>=-6&&actionTimer<=-4){								
									GameMidlet.drawSpriteFrame(g, bombIcon, toScreenX(items[idx].mask)-2-2, toScreenY(items[idx].limit)-20+5, 24, 24,1);																	
								}
								break;									
						case 8:
									drawItemIconBase(g, items, idx);
									drawExpBar(g, items, idx);
									break;
									case 9:
										drawItemIconBase(g, items, idx);
										drawLevelInfo(g, items, idx);
										break;
										case 10:
											drawItemIconBase(g, items, idx);
											drawStatsMenu(g, items, idx);
											break;
						case 11:
							drawItemIconBase(g, items, idx);
							drawItemMenu(g, items, idx);
							break;
							case 12:
								drawItemIconBase(g, items, idx);								
								break;
								case 13:
									drawItemIconBase(g, items, idx);									
									break;		  }
			  };
			  void drawItemMenu(Graphics g, BoardData[] items, byte idx){
				  int menuWidth = 20 + MainCanvas.charWidth * 7;
				    int menuHeight = 24 + MainCanvas.lineHeight * 5;
				    int startX = (MainCanvas.screenWidth - menuWidth) / 2;
				    int startY = (MainCanvas.screenHeight - menuHeight) / 2;
				    				    
				    GameMidlet.drawWindow(g, startX, startY, menuWidth, menuHeight, (byte) 0);
				    g.drawString(items[idx].label,(MainCanvas.screenWidth-MainCanvas.font.stringWidth(items[idx].label))/2,startY+8,0);				    
				    for (byte i=0;i<4;i++) {
				      if(items[idx].slots[i+menuRow].itemId==-1) {
				       g.drawString("空", startX+15, startY+10+(MainCanvas.lineHeight+1)*(i+1), 0);
				      }else{
				    	  if(items[idx].slots[i+menuRow].flags==1){
				    		  g.setColor(6710886);
				    	  }else{
				    		  g.setColor(3429430);
				    	  }			    				    				   
				       g.drawString(itemTable.getItemName(items[idx].slots[i+menuRow].itemId), startX+15, startY+10+(MainCanvas.lineHeight+1)*(i+1), 0);
				       if(items[idx].slots[i+menuRow].flags==2){				    		
				       g.drawImage(MenuScreen.imageBanner, startX+12, startY+13+(MainCanvas.lineHeight+1)*(i+1), 0);}
				       GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*6, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].slots[i+menuRow].level);}
				      }
				    if(items[idx].gridState==0){
					    if((animCounter%6)<3){
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imageHelp, startX+2, startY+10+(MainCanvas.lineHeight+1)*(actionCode+1), (byte)0);
					    }else{
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imageHelp, startX+4, startY+10+(MainCanvas.lineHeight+1)*(actionCode+1), (byte)0);
						};
					}else{
					    GameMidlet.drawTransformedImage(g, MenuScreen.imageHelp, startX+4, startY+10+(MainCanvas.lineHeight+1)*(actionCode+1), (byte)0);};			    
				    BattleScreen.drawScrollBar(g, startX + menuWidth - 8, startY + 10+(MainCanvas.lineHeight+1) , MainCanvas.lineHeight*4+3, actionCode+menuRow, 10);
				    if(items[idx].gridState==1||items[idx].gridState==2){
				    	    GameMidlet.drawWindow(g, 0, 0, 20 + MainCanvas.charWidth * 2, 23 + MainCanvas.lineHeight * 4, (byte) 0);				    			
					    if(itemTable.getOpcodeGroup(items[idx].slots[actionCode+menuRow].itemId)==8){
						    g.drawString("使用", 10, 10, 0);
					    }else if(items[idx].slots[actionCode+menuRow].flags==2){
						    g.drawString("卸下", 10, 10, 0);
					    }else if(items[idx].slots[actionCode+menuRow].flags==0){
						    g.drawString("装备", 10, 10, 0);}
					    else if(items[idx].slots[actionCode+menuRow].flags==1){
					    	g.setColor(6710886);
						    g.drawString("装备", 10, 10, 0);
					    };
					    if(items[idx].slots[actionCode+menuRow].flags==2){
					    	g.setColor(6710886);
					    }else{
					    	g.setColor(3429430);
					    }
					    g.drawString("行囊", 10, 11+MainCanvas.lineHeight, 0);
					    g.drawString("丢弃", 10, 12+MainCanvas.lineHeight*2, 0);
					    g.setColor(3429430);
					    g.drawString("返回", 10, 13+MainCanvas.lineHeight*3, 0);
					    if(items[idx].gridState==1){
					    if((animCounter%6)<3){
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imageHelp, 2, 10+(MainCanvas.lineHeight+1)*actionArg, (byte)0);
					    }else{
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imageHelp, 4, 10+(MainCanvas.lineHeight+1)*actionArg, (byte)0);
						}}	
					    if(items[idx].gridState==2){
					    	 GameMidlet.drawWindow(g, 0, (MainCanvas.screenHeight-20-MainCanvas.lineHeight)/2, MainCanvas.screenWidth-1, 20+MainCanvas.lineHeight, (byte) 0);
					    	 g.drawString(message, (MainCanvas.screenWidth-MainCanvas.font.stringWidth(message))/2, (MainCanvas.screenHeight-MainCanvas.lineHeight)/2, 0);
				    };};
			  };
			  void drawStatsMenu(Graphics g, BoardData[] items, byte idx){
				  int menuWidth = 20 + MainCanvas.charWidth * 7;
				    int menuHeight = 24 + MainCanvas.lineHeight * 5;
				    int startX = (MainCanvas.screenWidth - menuWidth) / 2;
				    int startY = (MainCanvas.screenHeight - menuHeight) / 2;
				    
				    GameMidlet.drawWindow(g, startX, startY, menuWidth, menuHeight, (byte) 0);
				    g.drawString(items[idx].label,(MainCanvas.screenWidth-MainCanvas.font.stringWidth(items[idx].label))/2,startY+8,0);
				    for (byte i=0;i<4;i++) {
				      g.drawString(statNames[i+actionCode], startX+10, startY+10+(MainCanvas.lineHeight+1)*(i+1), 0);
				      if(i+actionCode==0){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].left);
				      GameMidlet.drawSmallDigits(g, startX+10+MainCanvas.charWidth*3+21, startY+13+(MainCanvas.lineHeight+1)*(i+1), 2);
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3+28, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcHp(items, idx));
				      }else if(i+actionCode==1){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].zoom);
				      GameMidlet.drawSmallDigits(g, startX+10+MainCanvas.charWidth*3+21, startY+13+(MainCanvas.lineHeight+1)*(i+1), 2);				    	  
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3+28, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcMp(items, idx));
				      }else if(i+actionCode==2){
					  GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcAttack(items, idx));					 
				      }else if(i+actionCode==3){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcDefense(items, idx));
				      }else if(i+actionCode==4){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcItemBonus(items, idx));		   				     
				      }else if(i+actionCode==5){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcCritDamage(items, idx));
				      }else if(i+actionCode==6){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcSkillDamage(items, idx));	
				      }else if(i+actionCode==7){
						  GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].speed);
					 }else if(i+actionCode==8){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].lives);
				      GameMidlet.drawSmallDigits(g, startX+10+MainCanvas.charWidth*3+21, startY+13+(MainCanvas.lineHeight+1)*(i+1), 2);
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3+28, startY+13+(MainCanvas.lineHeight+1)*(i+1), 100);			    	  
				      }else if(i+actionCode==9){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcAgility(items, idx));  
				      }else if(i+actionCode==10){				 
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcMagicDefense(items, idx));	
				      }else if(i+actionCode==11){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcPower(items, idx));	
				      }else if(i+actionCode==12){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcEvasion(items, idx));	
				      }else if(i+actionCode==13){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].direction);			    	  
				      }else if(i+actionCode==14){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), items[idx].timer);
				      }				     				      }				   
				    BattleScreen.drawScrollBar(g, startX + menuWidth - 8, startY + 10+(MainCanvas.lineHeight+1) , MainCanvas.lineHeight*4+3, actionCode, 12);				    
				  };			  
	}
