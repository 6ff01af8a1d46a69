/**
 * Slides an element along one axis (15 = x, 16 = y): it starts displaced by
 * param 0 from its own place, moves by param 3 each frame until it is displaced
 * by param 1, then comes back to its own place. Param 10220222 is a delay in frames.
 */
public final class SlideEffect extends BoundedAttribute {

    private int delay;
    private int home = Integer.MIN_VALUE;
    private int shift;

    public SlideEffect(Element element, int kind) {
        super(element, kind);
    }

    public boolean setParam(int param, int value) {
        if (param == 10220222) {
            delay = value;
            return true;
        }
        return super.setParam(param, value);
    }

    public void update() {
        // The delay counts down one per frame before any movement. State 20 means the slide has
        // finished.
        if (element == null || delay-- > 0 || state == 20) {
            return;
        }
        int axis = kind == 15 ? 0 : 1;
        // On the first active frame, records the home position and applies the starting
        // displacement.
        if (home == Integer.MIN_VALUE) {
            home = element.position[axis];
            shift = minValue;
        } else if (state == 18) {
            shift += value;
            // The comparison follows the sign of the step, so negative steps also stop at the
            // target. With 0, 30 and step 10: 10, 20, 30, then 20, 10, 0.
            if (value < 0 ? shift <= maxValue : shift >= maxValue) {
                shift = maxValue;
                state = 19;
            }
        } else {
            shift -= value;
            if (value < 0 ? shift >= 0 : shift <= 0) {
                shift = 0;
                state = 20;
            }
        }
        element.position[axis] = home + shift;
    }
}
