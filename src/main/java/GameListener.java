/** Hears what happens to an element; the can* answers let it go ahead or stop it. */
public interface GameListener {

    void onElementPressed(Element element);

    /**
     * Returning false stops the press from going ahead.
     */
    boolean canPress(Element element);

    boolean canRelease(Element element);

    //an attribute of the element (kind 15 = x, 16 = y) reached an event
    boolean canSelect(Element element, int eventType, int debugType);

    void onElementChanged(Element element, int type);
}
