/*
 * Keeps one MMAPI Player in a single field for MIDI music from the jar resources. playMusic builds
 * a looping player for the menu (0) or battle (1) track and starts it. stopMusic stops and closes
 * the current player. prepare and createPlayer build players from numbered files without starting
 * them. Because only one player field exists, each new player replaces the reference to the
 * previous one, and media errors are swallowed, leaving the game silent.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 声音播放器
 * 管理游戏中的音乐和音频资源
 */
public class SoundPlayer {
	MainCanvas game;
	Player player = null;  // 当前播放器实例
	static SoundPlayer instance=null;
	
	public static SoundPlayer getInstance(MainCanvas game){
		if(instance==null){
			instance=new SoundPlayer(game);
		}
		return instance;
	}
	
	/**
	 * Id 0 is set to play once and id 1 to loop forever (-1), and other ids do nothing.
	 * createPlayer keeps an existing non-null player, so no new file is loaded while one is held.
	 */
	public void prepare(byte audioId){
		switch(audioId){
		case 0:
			player = createPlayer(player, "/sound/0.mid");
			if(player != null){
				player.setLoopCount(1);
				try{
					player.realize();
					player.prefetch();
				}catch(MediaException ms){
				}
			}
			break;
		case 1:
			player = createPlayer(player, "/sound/1.mid");
			if(player != null){
				player.setLoopCount(-1);
				try{
					player.realize();
					player.prefetch();
				}catch(MediaException ms){
				}
			}
			break;
		}
	}
	
	/**
	 * The parameter shadows the field. A non-null player is returned unchanged, and a failed load
	 * returns null.
	 */
	Player createPlayer(Player player, String filename){
		if(player == null){
			try{
				InputStream stream = game.midlet.getClass().getResourceAsStream(filename);
				player = Manager.createPlayer(stream, "audio/midi");
				stream.close();
			}catch(Exception ex1){
			}
		}
		return player;
	}
	
	public SoundPlayer(MainCanvas game){
		this.game = game;
	}
	
	public void playMusic(byte audioId){
		// Clearing the field first means every call builds a new Player from the resource.
		player = null;
		switch(audioId){
		case 0:
			if(player == null){
				InputStream stream = game.midlet.getClass().getResourceAsStream("/sound/menu.mid");
				try{
					player = Manager.createPlayer(stream, "audio/midi");
					if(player != null){
						player.setLoopCount(-1);
						player.realize();
						player.prefetch();
					}
					stream.close();
					// start sits in the same try as creation, so a missing resource or media error
					// silently leaves the music off.
					player.start();
				}catch(Exception ex){
				}
			}else{
				try{
					player.start();
				}catch(MediaException ex){
				}
			}
			break;
		case 1:
			if(player == null){
				InputStream stream = game.midlet.getClass().getResourceAsStream("/sound/battle.mid");
				try{
					player = Manager.createPlayer(stream, "audio/midi");
					if(player != null){
						player.setLoopCount(-1);
						player.realize();
						player.prefetch();
					}
					stream.close();
					player.start();
				}catch(Exception ex){
				}
			}else{
				try{
					player.start();
				}catch(MediaException ex){
				}
			}
			break;
		}
	}
	
	public void stopMusic(byte audioId){
		// Both ids stop and close whatever player is current. A failed stop is ignored, and close
		// still runs.
		switch(audioId){
		case 0:
			if(player != null){
				try{
					player.stop();
				}catch(MediaException ex){
				}
				player.close();
			}
			break;
		case 1:
			if(player != null){
				try{
					player.stop();
				}catch(MediaException ex){
				}
				player.close();
			}
			break;
		}
	}
}
