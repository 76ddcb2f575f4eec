/*
 * Builds an LCDUI Form chosen by game.screenId, either a sound on/off choice for 4 or a name entry
 * field for 6, and registers itself as the form's command listener. show must run before any
 * command arrives, and it only builds the form, leaving the caller to display it. commandAction
 * dispatches on the same screenId, so screenId must not change while the form is open. Each
 * handler writes the result back, returns the display to the game canvas and sets
 * game.pendingCommand.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 设置与表单屏幕
 * 管理游戏的设置界面，包括声音控制和玩家输入
 */
public class SettingsForms implements CommandListener{
	MainCanvas game;
	static SettingsForms instance=null;
	public Form form;
	Command backCommand;
	Command okCommand;
	ChoiceGroup soundChoice = null;
	TextField nameField;
	
	public SettingsForms(MainCanvas game){
		this.game = game;
	}
	
	public static SettingsForms getInstance(MainCanvas game){
		if(instance==null){
			instance=new SettingsForms(game);
		}
		return instance;
	}
	
	public void show(){
		// A new back command is created on every show call and added to whichever form was just
		// built.
		backCommand = new Command("返回", Command.SCREEN, 1);
		switch(game.screenId){
		case 4:
			buildSettingsForm();
			break;
		case 6:
			buildNameForm();
			break;
		}
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}
	
	void buildNameForm(){
		form = new Form("请输入名字");
		okCommand = new Command("确定", Command.SCREEN, 1);
		// The name field starts with the current ShopScreen.roleName and accepts at most 4
		// characters.
		nameField = new TextField("姓名", ShopScreen.roleName, 4, TextField.INITIAL_CAPS_WORD);
		form.append(nameField);
		form.addCommand(okCommand);
	}
	
	void buildSettingsForm(){
		form = new Form("游戏设置");
		okCommand = new Command("确定", Command.SCREEN, 1);
		soundChoice = new ChoiceGroup("声音开关", ChoiceGroup.EXCLUSIVE);
		soundChoice.append("开", null);
		soundChoice.append("关", null);
		if(game.midlet.musicEnabled){
			soundChoice.setSelectedIndex(0, true);
		}else{
			soundChoice.setSelectedIndex(1, true);
		}
		form.append(soundChoice);
		form.addCommand(okCommand);
	}
	
	public void commandAction(Command command, Displayable displayable){
		switch(game.screenId){
		case 4:
			handleSettingsCommand(command, displayable);
			break;
		case 6:
			handleNameCommand(command, displayable);
			break;
		}
	}
	
	void handleNameCommand(Command command, Displayable displayable){
		// Both commands close the form, but only OK stores the trimmed text. ShopScreen.action and
		// menuState are then set the same way either way.
		if(command.equals(okCommand)){
			ShopScreen.roleName = nameField.getString().trim();
		}
		closeForm();
		game.midlet.display.setCurrent(game);
		game.pendingCommand = 11;
		ShopScreen.action = 21;
		ShopScreen.menuState = 2;
	}
	
	void handleSettingsCommand(Command command, Displayable displayable){
		// Index 0 ("开") turns music on and index 1 turns it off. Back discards the choice, and any
		// other command does nothing.
		if(command.equals(okCommand)){
			if(soundChoice.getSelectedIndex() == 0){
				game.midlet.musicEnabled = true;
			}else{
				game.midlet.musicEnabled = false;
			}
			closeForm();
			game.midlet.display.setCurrent(game);
			game.pendingCommand = 1;
		}else if(command.equals(backCommand)){
			closeForm();
			game.midlet.display.setCurrent(game);
			game.pendingCommand = 1;
		}
	}
	
	/**
	 * Reads screenId to pick which fields to clear, then drops the shared instance so the next
	 * getInstance builds a fresh object.
	 */
	private void closeForm(){
		switch(game.screenId){
		case 4:
			clearSettingsFields();
			break;
		case 6:
			clearNameFields();
			break;
		}
		instance=null;
	}
	
	private void clearNameFields(){
		okCommand = null;
		nameField = null;
	}
	
	private void clearSettingsFields(){
		okCommand = null;
		soundChoice = null;
	}
}
