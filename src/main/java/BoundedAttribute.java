/**
 * Holds an integer value with lower and upper bounds, a state, a mode and a kind, tied to an
 * owning Element, with update() left to subclasses. Each field is read and written through a
 * numbered parameter id, and changing either bound makes the owner refresh. The constructor picks
 * the starting bounds from the kind, so the owner must be non-null for kinds 15 and 16.
 * invalidate() detaches the owner and attach() rebinds it. notifyOwner() asks the owner's listener
 * whether this kind and mode may be selected, so it needs an owner to be attached.
 */
public abstract class BoundedAttribute {

    //parent element reference
    protected Element element;
    //current value
    protected int value;
    //min allowed value
    protected int minValue;
    //max allowed value
    protected int maxValue;
    /**
     * Set back to 18 by attach.
     */
    protected int state = 18;
    protected int mode;
    /**
     * Always replaced by the constructor argument.
     */
    protected int kind = 17;

    public BoundedAttribute(Element element, int kind) {
        super();
        this.element = element;

        this.kind = kind;

        //parameter ids: 0 = min, 1 = max
        switch (this.kind) {
            // Both bounds collapse to the owner's current x. Each setParam call also refreshes the
            // owner, so construction refreshes it twice.
            case 15:
                //follow x-axis as default
                this.setParam(1, this.element.position[0]);
                this.setParam(0, this.element.position[0]);
                break;

            case 16:
                // tether to the y axis
                this.setParam(1, this.element.position[1]);
                this.setParam(0, this.element.position[1]);
                break;

            // Any other kind gets a wide range whose lower bound is halved, giving -1073741824
            // rather than Integer.MIN_VALUE.
            default:
                this.setParam(1, Integer.MAX_VALUE);
                this.setParam(0, Integer.MIN_VALUE / 2);
                break;
        }

    }

    //parameter ids: 0 = min, 1 = max, 2 = state, 3 = value, 4 = mode
    public boolean setParam(int param, int value) {
        switch (param) {
            case 0:
                this.minValue = value;

                //auto-update listening elements
                if (this.element != null) {
                    this.element.refresh();
                }
                return true;

            case 1:
                this.maxValue = value;

                //auto-update listening elements
                if (this.element != null) {
                    this.element.refresh();
                }
                return true;

            case 2:
                this.state = value;
                return true;

            case 3:
                this.value = value;
                return true;

            case 4:
                this.mode = value;
                return true;

            // Unknown ids change nothing and report false, so callers can detect them.
            default:
                return false;
        }
    }

    //same parameter ids as setParam, plus 5 = kind
    public int getParam(int param) {
        switch (param) {
            case 0:
                return this.minValue;

            case 1:
                return this.maxValue;

            case 2:
                return this.state;

            case 3:
                return this.value;

            case 4:
                return this.mode;

            case 5:
                return this.kind;

            // Unknown ids return -1, the same result as a stored -1.
            default:
                return -1;
        }
    }

    public abstract void update();

    protected final boolean notifyOwner(int mode) {
        //default allows all
        if (this.element.listener != null) {
            // Reads element without a null check, so this must not run after invalidate.
            return this.element.listener.canSelect(this.element, this.kind, mode);
        }

        return true;
    }

    public final void invalidate() {
        this.element = null;
    }

    public final boolean isValid() {
        if (this.element != null) {
            return true;
        }

        return false;
    }

    /**
     * Rebinds without touching value or bounds and without a refresh. Only state returns to its
     * default of 18.
     */
    public void attach(Element element, int newKind) {
        this.element = element;
        this.kind = newKind;
        this.state = 18;
    }
}
