/*
 * Starts the game and waits for its first screen, the StoryScene. The test pauses and then resumes
 * the game thread, then waits for colorR to reach 255 and state to become 1.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void gameStartsOnTheFallingLogoScreen() throws Exception {
        Emulator.start("GameMidlet");
        MainCanvas canvas = Emulator.await(() -> BattleScreen2.context, 5000);
        StoryScene start = StoryScene.getInstance(canvas);
        assertSame(start, canvas.currentScreen);
        Emulator.await(() -> start.scrollY > 0, 2000);
        canvas.pause();
        // The pause has to stop the game thread itself, not only halt drawing.
        Emulator.await(() -> !canvas.gameThread.isAlive(), 2000);
        canvas.resume();
        Emulator.await(() -> start.colorR == 255, 20000);
        Emulator.await(() -> start.state == 1, 5000);
    }
}
