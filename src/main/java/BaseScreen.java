/** A screen: a panel of the given size that the canvas shows. */
public class BaseScreen extends Panel {

    public BaseScreen(int width, int height) {
        // Always placed at the origin 0, 0; only the size varies.
        super(0, 0, width, height);
    }
}
