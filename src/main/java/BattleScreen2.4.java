public class BattleScreen2 implements Screen {
    ItemTable itemTable;
    String message;
    boolean messageDirty;

    public static int fontHeight;
    public static int effectSlot;

    // Wears the equipped item down; once it breaks, the next unused item of the same kind is equipped.
    private void wearWeapon(BoardData[] boards, byte activeGroup) {
        int overlap = 0;

        if (boards[activeGroup].keyState != -1) {
            boards[activeGroup].slots[boards[activeGroup].keyState].level--;
            if (boards[activeGroup].slots[boards[activeGroup].keyState].level <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(boards[activeGroup].slots[boards[activeGroup].keyState].itemId)).append(" 损坏").toString();
                removeItem(activeGroup, boards[activeGroup].keyState);
                boards[activeGroup].keyState = -1;
                updateSlotStatus(boards, activeGroup, boards[activeGroup].keyState);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    if ((byte) itemTable.getOpcodeGroup(boards[activeGroup].slots[itemIndex].itemId) == 5
                            && boards[activeGroup].slots[itemIndex].flags == 0) {
                        boards[activeGroup].slots[itemIndex].flags = 2;
                        boards[activeGroup].keyState = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageDirty = true;
            }
        }
    }

    private void wearArmor(BoardData[] boards, byte activeGroup) {
        int overlap = 0;

        if (boards[activeGroup].index != -1) {
            boards[activeGroup].slots[boards[activeGroup].index].level--;
            if (boards[activeGroup].slots[boards[activeGroup].index].level <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(boards[activeGroup].slots[boards[activeGroup].index].itemId)).append(" 损坏").toString();
                removeItem(activeGroup, boards[activeGroup].index);
                boards[activeGroup].index = -1;
                updateSlotStatus(boards, activeGroup, boards[activeGroup].index);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    if ((byte) itemTable.getOpcodeGroup(boards[activeGroup].slots[itemIndex].itemId) == 6
                            && boards[activeGroup].slots[itemIndex].flags == 0) {
                        boards[activeGroup].slots[itemIndex].flags = 2;
                        boards[activeGroup].index = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageDirty = true;
            }
        }
    }

    private void wearAccessory(BoardData[] boards, byte activeGroup) {
        int overlap = 0;

        if (boards[activeGroup].width != -1) {
            boards[activeGroup].slots[boards[activeGroup].width].level--;
            if (boards[activeGroup].slots[boards[activeGroup].width].level <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(boards[activeGroup].slots[boards[activeGroup].width].itemId)).append(" 损坏").toString();
                removeItem(activeGroup, boards[activeGroup].width);
                boards[activeGroup].width = -1;
                updateSlotStatus(boards, activeGroup, boards[activeGroup].width);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    if ((byte) itemTable.getOpcodeGroup(boards[activeGroup].slots[itemIndex].itemId) == 7
                            && boards[activeGroup].slots[itemIndex].flags == 0) {
                        boards[activeGroup].slots[itemIndex].flags = 2;
                        boards[activeGroup].width = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageDirty = true;
            }
        }
    }

    private void wearOtherItem(BoardData[] boards, byte activeGroup) {
        byte itemGroup;
        int overlap = 0;

        if (boards[activeGroup].bonus != -1) {
            boards[activeGroup].slots[boards[activeGroup].bonus].level--;
            if (boards[activeGroup].slots[boards[activeGroup].bonus].level <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(boards[activeGroup].slots[boards[activeGroup].bonus].itemId)).append(" 损坏").toString();
                removeItem(activeGroup, boards[activeGroup].bonus);
                messageDirty = true;
                boards[activeGroup].bonus = -1;
                updateSlotStatus(boards, activeGroup, boards[activeGroup].bonus);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    itemGroup = (byte) itemTable.getOpcodeGroup(boards[activeGroup].slots[itemIndex].itemId);
                    if ((itemGroup == 0 || itemGroup == 1 || itemGroup == 2 || itemGroup == 3 || itemGroup == 4)
                            && boards[activeGroup].slots[itemIndex].flags == 0) {
                        boards[activeGroup].slots[itemIndex].flags = 2;
                        boards[activeGroup].bonus = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageDirty = true;
            }
        }
        boards[activeGroup].alpha = 14;
    }

    private void advanceState(BoardData[] boards, byte activeGroup) {
        switch (boards[activeGroup].gridState) {
            case 0:
                message = "";
                if (fontHeight != -1) {
                    if (itemTable.getItemPrice(fontHeight) > 0) {
                        if (boards[activeGroup].left + itemTable.getItemPrice(fontHeight) >= calcHp(boards, activeGroup)) {
                            message = new StringBuffer().append(message).append(" 生命+").append(calcHp(boards, activeGroup) - boards[activeGroup].left).toString();
                            boards[activeGroup].left = calcHp(boards, activeGroup);
                        } else {
                            message = new StringBuffer().append(message).append(" 生命+").append(itemTable.getItemPrice(fontHeight)).toString();
                            boards[activeGroup].left += itemTable.getItemPrice(fontHeight);
                        }
                    }
                    if (itemTable.getBonusE(fontHeight) > 0) {
                        if (calcHp(boards, activeGroup) + itemTable.getBonusE(fontHeight) >= 999) {
                            message = new StringBuffer().append(message).append("生命上限已满").toString();
                        } else {
                            boards[activeGroup].top += itemTable.getBonusE(fontHeight);
                            message = new StringBuffer().append(message).append(" 生命上限+").append(itemTable.getBonusE(fontHeight)).toString();
                        }
                    }
                    if (itemTable.getBasePrice(fontHeight) > 0) {
                        if (boards[activeGroup].zoom + itemTable.getBasePrice(fontHeight) >= calcMp(boards, activeGroup)) {
                            message = new StringBuffer().append(message).append(" 内力+").append(calcMp(boards, activeGroup) - boards[activeGroup].zoom).toString();
                            boards[activeGroup].zoom = calcMp(boards, activeGroup);
                        } else {
                            message = new StringBuffer().append(message).append(" 内力+").append(itemTable.getBasePrice(fontHeight)).toString();
                            boards[activeGroup].zoom += itemTable.getBasePrice(fontHeight);
                        }
                    }
                    if (itemTable.getBonusD(fontHeight) > 0) {
                        if (calcMp(boards, activeGroup) + itemTable.getBonusD(fontHeight) >= 999) {
                            message = new StringBuffer().append(message).append("内力上限已满").toString();
                        } else {
                            message = new StringBuffer().append(message).append(" 内力上限+").append(itemTable.getBonusD(fontHeight)).toString();
                            boards[activeGroup].rowCount += itemTable.getBonusD(fontHeight);
                        }
                    }
                    if (itemTable.getBonusK(fontHeight) > 0) {
                        if (calcAgility(boards, activeGroup) + itemTable.getBonusK(fontHeight) >= 100) {
                            message = new StringBuffer().append(message).append(" 体格+").append(100 - boards[activeGroup].offset).toString();
                            boards[activeGroup].offset += 100 - calcAgility(boards, activeGroup);
                        } else {
                            message = new StringBuffer().append(message).append(" 体格+").append(itemTable.getBonusK(fontHeight)).toString();
                            boards[activeGroup].offset += itemTable.getBonusK(fontHeight);
                        }
                    }
                    if (itemTable.getBonusC(fontHeight) > 0) {
                        message = new StringBuffer().append(message).append(" 修炼+").append(itemTable.getBonusC(fontHeight)).toString();
                        boards[activeGroup].timer += itemTable.getBonusC(fontHeight);
                    }
                    if (itemTable.getBonusTry(fontHeight) > 0) {
                        if (calcPower(boards, activeGroup) + itemTable.getBonusTry(fontHeight) >= 100) {
                            message = new StringBuffer().append(message).append(" 身法+").append(100 - boards[activeGroup].mode).toString();
                            boards[activeGroup].mode += 100 - calcPower(boards, activeGroup);
                        } else {
                            message = new StringBuffer().append(message).append(" 身法+").append(itemTable.getBonusTry(fontHeight)).toString();
                            boards[activeGroup].mode += itemTable.getBonusTry(fontHeight);
                        }
                    }
                    if (itemTable.getBonusG(fontHeight) > 0) {
                        if (calcMagicDefense(boards, activeGroup) + itemTable.getBonusG(fontHeight) >= 120) {
                            message = new StringBuffer().append(message).append("力道+").append(120 - calcMagicDefense(boards, activeGroup)).toString();
                            boards[activeGroup].nextState += 120 - calcMagicDefense(boards, activeGroup);
                        } else {
                            message = new StringBuffer().append(message).append(" 力道+").append(itemTable.getBonusG(fontHeight)).toString();
                            boards[activeGroup].nextState += itemTable.getBonusG(fontHeight);
                        }
                    }
                    if (itemTable.getBonusCase(fontHeight) > 0) {
                        if (calcEvasion(boards, activeGroup) + itemTable.getBonusCase(fontHeight) >= 100) {
                            message = new StringBuffer().append(message).append(" 慧根+").append(100 - boards[activeGroup].volume).toString();
                            boards[activeGroup].volume += 100 - calcEvasion(boards, activeGroup);
                        } else {
                            message = new StringBuffer().append(message).append(" 慧根+").append(itemTable.getBonusCase(fontHeight)).toString();
                            boards[activeGroup].volume += itemTable.getBonusCase(fontHeight);
                        }
                    }
                }
                boards[activeGroup].gridState = 1;
                messageDirty = true;
                break;
            case 1:
                if (boards[activeGroup].slots[effectSlot].level <= 0) {
                    message = new StringBuffer().append(itemTable.getItemName(boards[activeGroup].slots[effectSlot].itemId)).append(" 消失").toString();
                    messageDirty = true;
                    removeItem(activeGroup, (byte) effectSlot);
                }
                boards[activeGroup].alpha = 13;
                boards[activeGroup].gridState = 0;
                break;
            default:
                break;
        }
    }
}
