/*
 * Runs one SpriteGame or GameScreen transition when the task is run by a java.util.Timer, chosen
 * by the mode byte given at construction. Modes -1, 1 and 3 also switch GameScreen to
 * SpriteGame.getNextState() and restart its shake index and splash ticks; the other cases each
 * make a single SpriteGame call. Whatever the mode, including one with no case, run ends by
 * setting SpriteGame.pendingAction.
 */
import java.util.TimerTask;

final class TimedAction extends TimerTask {

    /**
     * Final, so one task always performs the same action; a TimerTask can be scheduled only once,
     * so each timed action needs a new instance.
     */
    private final byte mode;

    TimedAction(final byte mode) {
        this.mode = mode;
    }

    public final void run() {
        switch (mode) {
            case -1:
                GameScreen.changeState(SpriteGame.getNextState(), 0);
                GameScreen.shaking = true;
                GameScreen.shakeIndex = 0;
                GameScreen.splashTicks = 0;
                break;

            case 0:
                SpriteGame.resetFlags();
                break;

            case 1:
                // startGame runs before getNextState is read, so the state switched to is the one
                // after starting.
                SpriteGame.startGame();
                GameScreen.changeState(SpriteGame.getNextState(), 0);
                GameScreen.shaking = true;
                GameScreen.shakeIndex = 0;
                GameScreen.splashTicks = 0;
                break;

            case 2:
                SpriteGame.resetAll();
                break;

            case 3:
                GameGraphics.loadImages(3, new String[]{
                            "45",
                             "46",
                             "47",
                             "48"
                        });
                SpriteGame.resetFlags();
                // Music starts only when the next state is 18, and getNextState is read again for
                // the state change that follows.
                if (SpriteGame.getNextState() == 18) {
                    MusicPlayer.play(0, -1);
                }
                GameScreen.changeState(SpriteGame.getNextState(), 0);
                GameScreen.shaking = true;
                GameScreen.shakeIndex = 0;
                GameScreen.splashTicks = 0;
                break;

            case 4:
                SpriteGame.exitToMain();
                break;

            case 5:
                SpriteGame.enterSubmenu();
                break;

            case 6:
                SpriteGame.loadEffectData();
                break;

            case 7:
                SpriteGame.enterTitle();
                break;

            case 8:
                SpriteGame.loadBulletData();
                break;

            case 9:
                SpriteGame.backToMenu();
                break;

            case 10:
                SpriteGame.resetLevel();
                break;

            case 11:
                SpriteGame.loadMapResources();
                break;

            case 12:
                SpriteGame.chooseLevel();
                break;

            case 13:
                SpriteGame.restartLevel();
                break;

            case 14:
                SpriteGame.enterOptions();
                break;

            case 15:
                SpriteGame.enterPause();
                break;

            case 16:
                SpriteGame.resetCurrent();
                break;
        }
        // Set after the switch, so the flag is raised on every run, even for a mode that matches
        // no case.
        SpriteGame.pendingAction = true;
    }
}
