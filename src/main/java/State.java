/**
 * One game: the arena with every sprite, and the tanks and walls among them.
 */
public final class State {
    public Arena world = new Arena();
    public Tanks tanks = new Tanks();
    public Walls walls = new Walls();
}
