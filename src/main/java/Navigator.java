/**
 * Switches MainGame from one screen to another and loads the new screen's images into the pool.
 */
public final class Navigator
{
    private MainGame game;

    public final void setGame(final MainGame game) {
        this.game = game;
    }

    /**
     * With release true the old screen frees its sprites first, so the pool starts again at slot 0.
     */
    public final void changeScreen(final Screen from, final Screen to, final boolean release) {
        // Freeing first lets the new screen's images reuse the old screen's pool slots.
        if (release) {
            from.reset();
        }
        for (int i = 0; i < to.resources.size(); ++i) {
            game.addSprite((String) to.resources.elementAt(i));
        }
        // attach takes sprites in the order resources listed them, and game.screen changes only
        // afterwards, so the new screen becomes current only once its sprites are set.
        to.attach(game);
        game.screen = to;
    }
}
