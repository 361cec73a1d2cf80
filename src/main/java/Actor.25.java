import javax.microedition.media.PlayerListener;

public class Actor implements PlayerListener {

    /**
     * The next sibling in the chain linked through slot 0.
     */
    public Actor next() {
        return (Actor) slots[0];
    }
}
