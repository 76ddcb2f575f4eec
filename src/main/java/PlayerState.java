/**
 * Holds a player's values as package-visible fields with no behaviour. Several slots start at -1,
 * the counters at 0, the title empty, and the unset fields at Java's default of 0.
 */
public class PlayerState {
    byte skillSlot1;
    String weaponName;
    byte skillSlot2;
    byte skillSlot3;
    byte skillSlot4;
    byte guardSkill;
    byte bodySkill;
    String title;
    byte mainStat = 0;
    byte level = 0;
    byte experience = 0;
    byte favoriteSkill = -1;
    byte gold = 0;
    byte rank = 0;
    byte mountSlot = -1;
    byte ornamentSlot;
    byte coreSkill = -1;
    byte tutorialStep = -1;
    byte auxSkill = -1;
    byte petSkill = -1;
    byte passiveSkill = -1;
    byte ultimateSkill = -1;

    public PlayerState() {
        this.title = "";
    }
}
