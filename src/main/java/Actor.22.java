import javax.microedition.media.PlayerListener;

public class Actor implements PlayerListener {

    /** Puts this actor on the root node's tick list, so its animation runs from the next frame on. */
    public void activate() {
        CityLogic.show(this);
    }
}
