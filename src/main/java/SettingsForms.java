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
	Command copy;
	Command paste;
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
		copy = new Command("返回", 1, 1);
		switch(game.screenId){
		case 4:
			buildSettingsForm();
			break;
		case 6:
			buildNameForm();
			break;
		}
		form.addCommand(copy);
		form.setCommandListener(this);
	}
	
	void buildNameForm(){
		form = new Form("请输入名字");
		paste = new Command("确定", 1, 1);
		nameField = new TextField("姓名", ShopScreen.roleName, 4, 1048576);
		form.append(nameField);
		form.addCommand(paste);
	}
	
	void buildSettingsForm(){
		form = new Form("游戏设置");
		paste = new Command("确定", 1, 1);
		soundChoice = new ChoiceGroup("声音开关", 1);
		soundChoice.append("开", null);
		soundChoice.append("关", null);
		if(game.midlet.running){
			soundChoice.setSelectedIndex(0, true);
		}else{
			soundChoice.setSelectedIndex(1, true);
		}
		form.append(soundChoice);
		form.addCommand(paste);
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
		if(command.equals(paste)){
			ShopScreen.roleName = nameField.getString().trim();
		}
		closeForm();
		game.midlet.display.setCurrent(game);
		game.pendingCommand = 11;
		ShopScreen.action = 21;
		ShopScreen.menuState = 2;
	}
	
	void handleSettingsCommand(Command command, Displayable displayable){
		if(command.equals(paste)){
			if(soundChoice.getSelectedIndex() == 0){
				game.midlet.running = true;
			}else{
				game.midlet.running = false;
			}
			closeForm();
			game.midlet.display.setCurrent(game);
			game.pendingCommand = 1;
		}else if(command.equals(copy)){
			closeForm();
			game.midlet.display.setCurrent(game);
			game.pendingCommand = 1;
		}
	}
	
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
		paste = null;
		nameField = null;
	}
	
	private void clearSettingsFields(){
		paste = null;
		soundChoice = null;
	}
}
