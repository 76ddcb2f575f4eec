/**
 * Lookup tables for skills keyed by an integer id. They give a name from a fixed table, a price
 * taken from the id's slot within a block of 16, and a value from each per-stat switch table,
 * which is 0 for any id not listed. In the hexadecimal ids the tables use, the high digit picks a
 * block of 16 and the low digit a slot within it. No state is kept between calls.
 */
public class SkillData {
	public String getSkillName(int id) {	
		// -1 stands for no skill and returns an empty name. Valid ids run from 0 to 111, the 112
		// table entries; any other id throws ArrayIndexOutOfBoundsException.
		if(id==-1) {
			return "";
		}
		String[] names = new String[]{"柔云剑","九宫八卦剑","绕指柔剑","玄虚剑","太极剑","武当长拳","形意拳。虎","形意拳。鹤","八卦游龙拳",
				"太极拳","武当心法","太极功","无极玄功","玄虚功","纯阳无极功","九阳神功","菩提棍","韦陀棍","普门杖法","伏魔杖",
				"大文殊杖","罗汉拳","大摔碑手","佛门狮子吼","千手如来掌","般若禅手","罗汉心经","降龙伏象功","心意混元功","金刚不坏功",
				"菩提心法","易筋经","飘雪穿云剑","玉女素心剑","峨嵋剑.绝","峨嵋剑.灭","金顶九式","莲花滴露功","明镜止水","五气朝元",
				"佛光普照","九阴白骨爪","峨嵋心法","望月心法","玉女心经","峨嵋九阳功","万相神功","九阴真经","太祖棍法","大力金钢棍",
				"疯魔棍法","翠竹棍法","打狗棍法","铜锤手","莲花掌","劈空掌","逍遥游","降龙十八掌","金刚功","叫花内功","吐纳气功","降龙伏虎功",
				"混天功","武穆遗功","两仪剑法","希夷剑","君子剑法","夺命三仙剑","独孤九剑","伏虎掌","鹰蛇生死搏","虎爪手","劈石碎玉掌","浑元掌",
				"华山心法","太岳三清功","正气决","抱元功","三光神功","紫霞神功","拈花指","多罗叶指","摩诃指","一阳指","六脉神剑","无相刀","大罗汉刀",
				"慈悲刀法","燃木刀法","火焰刀","段家心法","小无相功","苦禅功","大无相功","一阳神功","枯荣禅功","追心箭","含沙射影","子母连环",
				"漫天花语","梅花霹雳","碎尸指","囊中探物","千蛛手","催心指","天蟾指","唐门心经","七刹决","万毒浊天功","夺魂心法","神木王鼎功","唐门天书"};
		return names[id];
	}

   public int getPrice(int skillId) {
      // Price depends only on the slot within the block of 16. Slot 10 costs 250, slots 0/5/11 and
      // 1/6/12 cost 750, 2/7/13 cost 1000, 3/8/14 cost 1250 and 4/9/15 cost 1500. For id 0x23
      // (35), 35 % 16 = 3 gives 1250. A negative id leaves a negative remainder that matches no
      // case and costs 0.
      int remainder = skillId % 16;
      int cost = 0;
      switch(remainder) {
         case 0:
         case 5:
         case 11:
            // no break: these fall through and end at 750
            cost = 500;
         case 1:
         case 6:
         case 12:
            cost = 750;
            break;
         case 2:
         case 7:
         case 13:
            // cost is still 0 on these paths, so += just sets the price.
            cost += 1000;
            return cost;
         case 3:
         case 8:
         case 14:
            cost += 1250;
            return cost;
         case 4:
         case 9:
         case 15:
            cost += 1500;
            return cost;
         case 10:
            cost += 250;
            return cost;
      }

      return cost;
   }

	/**
	 * The percent tables list only ids whose low digit is d, e or f (slots 13 to 15). 0x1f, for
	 * example, adds 1 to max HP, max MP and defence alike.
	 */
	int getMaxHpPercent(int skillId) {
		switch(skillId) {
		case 0x0001e:
		case 0x0001f:
		case 0x0003e:
		case 0x0004f:
		case 0x0005d:
			return 1;
		default:
			return 0;
		}
	}

	int getMaxMpPercent(int skillId) {
		switch(skillId) {
		case 0x0000d:
		case 0x0000f:
		case 0x0001f:
		case 0x0003f:
		case 0x0005e:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Attack percent is 2 for the listed f-slot ids and for 0x3d, and 1 for 0x2d and 0x4e.
	 */
	int getAttackPercent(int skillId) {
		switch(skillId) {
		case 0x0000f:
		case 0x0002f:
		case 0x0003d:
		case 0x0004f:
		case 0x0005f:
		case 0x0006f:
			return 2;
		case 0x0002d:
		case 0x0004e:
			return 1;
		default:
			return 0;
		}
	}

	int getDefensePercent(int skillId) {
		switch(skillId) {
		case 0x0000e:
		case 0x0001d:
		case 0x0001f:
		case 0x0003f:
		case 0x0005f:
			return 1;
		default:
			return 0;
		}
	}

	int getHitPercent(int skillId) {
		switch(skillId) {
		case 0x0002e:
		case 0x0002f:
		case 0x0003f:
		case 0x0004d:
		case 0x0005f:
		case 0x0006e:
		case 0x0006f:
			return 1;
		default:
			return 0;
		}
	}

	int getDodgePercent(int skillId) {
		switch(skillId) {
		case 0x0000f:
		case 0x0002f:
		case 0x0004f:
		case 0x0006d:
		case 0x0006f:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * The flat bonus tables use slots a to c (10 to 12). Max HP and max MP give 5, and the four
	 * attribute tables give 1.
	 */
	int getMaxHpBonus(int skillId) {
		switch(skillId) {
		case 0x0001a:
		case 0x0003c:
		case 0x0005a:
			return 5;
		default:
			return 0;
		}
	}

	int getMaxMpBonus(int skillId) {
		switch(skillId) {
		case 0x0000a:
		case 0x0002c:
		case 0x0005b:
			return 5;
		default:
			return 0;
		}
	}

	int getStrengthBonus(int skillId) {
		switch(skillId) {
		case 0x0001c:
		case 0x0004a:
		case 0x0006c:
			return 1;
		default:
			return 0;
		}
	}

	int getAgilityBonus(int skillId) {
		switch(skillId) {
		case 0x0000c:
		case 0x0002a:
		case 0x0003b:
		case 0x0004b:
		case 0x0006a:
			return 1;
		default:
			return 0;
		}
	}

	int getConstitutionBonus(int skillId) {
		switch(skillId) {
		case 0x0000b:
		case 0x0001b:
		case 0x0003a:
			return 1;
		default:
			return 0;
		}
	}

	int getInsightBonus(int skillId) {
		switch(skillId) {
		case 0x0002b:
		case 0x0004c:
		case 0x0005c:
		case 0x0006b:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Only ids 0x25 to 0x28 heal. getDamageBonus does not list these four and returns 0 for them,
	 * but each still has a mana cost of 2, 3, 5 and 6 in turn.
	 */
	int getHealAmount(int skillId) {
		switch(skillId) {
		case 0x0025:
			return 10;
		case 0x0026:
			return 20;
		case 0x0027:
			return 20;
		case 0x0028:
			return 6;
		default:
			return 0;
		}
	}

	/**
	 * Damage and hit bonuses cover only slots 0 to 9. Unlisted ids, including every id in slots 10
	 * to 15, fall out of the switch and get 0. For 0x49, damage is 13 and hit is 3.
	 */
	int getDamageBonus(int skillId) {
		switch(skillId) {
		case 0:
		case 6:
		case 0x10:
		case 0x16:
		case 0x30:
		case 0x36:
		case 0x41:
		case 0x51:
		case 0x55:
		case 0x61:
		case 0x67:
			return 7;
		case 1:
		case 5:
		case 0x15:
		case 0x20:
		case 0x35:
		case 0x40:
		case 0x46:
		case 0x50:
		case 0x60:
		case 0x66:
			return 5;
		case 2:
		case 8:
		case 0x12:
		case 0x22:
		case 0x23:
		case 0x32:
		case 0x38:
		case 0x42:
		case 0x48:
		case 0x53:
		case 0x57:
		case 0x63:
		case 0x69:
			return 11;
		case 3:
		case 4:
		case 9:
		case 0x13:
		case 0x24:
		case 0x39:
			return 15;
		case 7:
		case 0x11:
		case 0x17:
		case 0x21:
		case 0x31:
		case 0x37:
		case 0x47:
		case 0x52:
		case 0x56:
		case 0x62:
		case 0x68:
			return 9;
		case 0x14:
		case 0x18:
		case 0x33:
		case 0x43:
		case 0x49:
		case 0x54:
		case 0x58:
		case 0x64:
			return 13;
		case 0x19:
		case 0x29:
		case 0x34:
		case 0x44:
		case 0x59:
			return 17;
		case 0x45:
		case 0x65:
			return 3;
		}
		return 0;
	}

	/**
	 * Hit bonus runs from 1 to 3. Some ids with a damage bonus, such as 0x19 with 17, get no hit
	 * bonus.
	 */
	int getHitBonus(int skillId) {
		switch(skillId) {
		case 5:
		case 6:
		case 9:
		case 0x15:
		case 0x16:
		case 0x17:
		case 0x18:
		case 0x20:
		case 0x22:
		case 0x24:
		case 0x35:
		case 0x36:
		case 0x37:
		case 0x40:
		case 0x41:
		case 0x42:
		case 0x43:
		case 0x44:
		case 0x50:
		case 0x51:
		case 0x52:
		case 0x53:
		case 0x60:
		case 0x61:
		case 0x62:
		case 0x63:
			return 1;
		case 7:
		case 8:
		case 0x38:
		case 0x39:
		case 0x45:
		case 0x46:
		case 0x47:
		case 0x48:
		case 0x54:
		case 0x64:
		case 0x65:
		case 0x66:
		case 0x67:
		case 0x68:
			return 2;
		case 0x49:
		case 0x69:
			return 3;
		}
		return 0;
	}

	int getManaCost(int skillId) {
		switch(skillId) {
		case 0:
		case 5:
		case 0x10:
		case 0x15:
		case 0x20:
		case 0x25:
		case 0x30:
		case 0x35:
		case 0x65:
			return 2;
		case 1:
		case 6:
		case 0x11:
		case 0x16:
		case 0x21:
		case 0x26:
		case 0x31:
		case 0x36:
		case 0x40:
		case 0x45:
		case 0x50:
		case 0x55:
		case 0x60:
		case 0x66:
			return 3;
		case 2:
		case 7:
		case 0x12:
		case 0x17:
		case 0x22:
		case 0x32:
		case 0x37:
		case 0x41:
		case 0x46:
		case 0x51:
		case 0x56:
		case 0x61:
		case 0x67:
			return 4;
		case 3:
		case 8:
		case 0x23:
		case 0x27:
		case 0x33:
		case 0x38:
		case 0x47:
		case 0x52:
		case 0x57:
		case 0x62:
		case 0x68:
			return 5;
		case 4:
		case 9:
		case 0x19:
		case 0x24:
		case 0x29:
		case 0x43:
		case 0x49:
		case 0x54:
		case 0x64:
		case 0x69:
			// same value as 0x39 and 0x59
			return 8;
		// 20 is written in decimal: it equals 0x14, slot 4 of block 1, and costs 6.
		case 20:
		case 0x18:
		case 0x28:
		case 0x42:
		case 0x48:
		case 0x53:
		case 0x58:
		case 0x63:
			return 6;
		case 0x39:
		case 0x59:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Returns 1 for every id, whatever its value.
	 */
	public int isAvailable(int skillId) {
		return 1;
	}
}
