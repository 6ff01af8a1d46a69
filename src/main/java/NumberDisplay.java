import javax.microedition.lcdui.Graphics;

/**
 * Element extension that displays a "roll-o-meter" style numerical display,
 * optionally followed by a suffix image.
 * Can be aligned right, left or centered.
 */
public final class NumberDisplay extends Element {

    private int digitCount;
    private int maxValue;
    private int value;
    private int digitWidth;
    private int spacing;
    private int[] cachedBounds;
    //0 = left, 1 = right, 2 = centered
    private int alignment = 0;
    /* suffix image drawn after the digits */
    private FrameImage suffixImage;
    private Element suffixElement;
    //1 = leading zeros are not drawn
    private int trimmed = 0;
    //2 = values wrap around the maximum, otherwise they are clamped
    private int format = 2;


    /**
     * Creates a five digit display at 0,0.
     *
     * @param numDigits not used
     * @param digit FrameImage containing digits 0-9 in an animation-ready tile set
     */
    public NumberDisplay(int numDigits, FrameImage digit) {
        // numDigits is ignored and the display always has five digits.
        this(0, 0, 5, digit);
    }

    /**
     * Initializes the display and a parent Element.
     *
     * @param x position passed to the parent Element
     * @param y position passed to the parent Element
     * @param numDigits Integer number of digits to display
     * @param digit FrameImage containing digits 0-9 in an animation-ready tile set
     */
    public NumberDisplay(int x, int y, int numDigits, FrameImage digit) {
        //init super
        super(x, y);
        // digitCount is still 0 here, so setImage writes a zero width. The lines below redo the
        // bounds once digitCount is set.
        this.setImage(digit);
        //calculate max value
        this.image.prepare();
        // For example, 7 digits give 10,000,000. Values are held below this.
        this.maxValue = GameCanvas.pow(10, numDigits);

        this.digitCount = numDigits;
        this.value = 0;

        //calculate a digit width boundry
        this.image.measure();
        this.digitWidth = this.image.getFrameRect()[2];

        if (this.cachedBounds == null) {
            this.cachedBounds = new int[4];
        }
        this.cachedBounds[2] = this.digitWidth * numDigits;
        this.cachedBounds[3] = this.image.getFrameRect()[3];

        this.setFlag(1024, false);
    }

    @Override
    public final void setImage(FrameImage digit) {
        super.setImage(digit);
        digit.measure();
        this.digitWidth = digit.getFrameRect()[2];
        // Ensures cachedBounds exists before the next two lines write into it.
        this.getBounds();
        this.cachedBounds[2] = this.digitWidth * this.digitCount;
        this.cachedBounds[3] = digit.getFrameRect()[3];
        // setSpacing nulls cachedBounds, so the widths just written are rebuilt by the next
        // getBounds.
        this.setSpacing(this.spacing);
    }

    /**
     * Set the value to display
     *
     * @param newValue Int value desired for display
     */
    public final void setValue(int newValue) {
        if (this.format == 2) {
            // Wrap mode: with 5 digits, 123456 becomes 23456. Java's % keeps the sign of the
            // dividend, so -7 stays -7 and is then clamped to 0 below.
            this.value = newValue % this.maxValue;
        } else {
            this.value = newValue;
            // Clamp mode: with 5 digits, 123456 becomes 99999.
            if (this.value >= this.maxValue) {
                this.value = this.maxValue - 1;
            }
        }
        if (this.value < 0) {
            this.value = 0;
        }
        // The width depends on the value in trimmed mode, so the cache is dropped.
        this.cachedBounds = null;
    }

    public final void setSpacing(int pixels) {
        this.cachedBounds = null;
        this.spacing = pixels;
        this.digitWidth = this.image.getFrameRect()[2];
        // digitWidth is the advance per digit, frame width plus spacing. getBounds subtracts one
        // spacing to drop the trailing gap.
        this.digitWidth += pixels;
        if (this.suffixImage != null) {
            this.suffixElement = new Element(this.suffixImage);
            // getBounds rebuilds the array nulled above before the next line writes into it.
            this.suffixElement.setTop(this.getBounds()[1]);
            this.cachedBounds[2] = (this.digitWidth * this.digitCount) + this.suffixImage.getFrameRect()[2];
        }
    }

    /**
     * Paint the number
     *
     * @param left x position
     * @param top y position
     * @param g graphics to paint on
     * @return always true
     */
    public final boolean paintNumber(int left, int top, Graphics g) {
        // Starts at the highest digit, e.g. 10000 for five digits.
        int place = maxValue / 10;
        int xstart = left;
        int temp = this.value;
        int digitValue = 0;
        FrameImage digit = this.image;

        if (this.alignment == 2) {
            xstart -= (this.getBounds()[2] / 2);
            if (this.suffixImage == null) {
                xstart += (this.image.getFrameRect()[2] / 2);
            }
        } else if (this.alignment == 1) {
            xstart -= this.getBounds()[2];
            if (this.suffixImage == null) {
                xstart += (this.image.getFrameRect()[2] / 2);
            }
        }

        //Paint the value
        while (place >= 1) {

            // For example, 305 with 5 digits gives the digits 0, 0, 3, 0, 5.
            digitValue = temp / place;
            temp = temp - place * digitValue;

            //don't paint leading empty spaces (unless max mode)
            if ((this.trimmed == 0) || (place == 1) || (this.value >= 10 * place) || (digitValue > 0)) {

                digit.setFrame(digitValue);
                digit.draw(g, xstart, top);
                xstart = xstart + this.digitWidth;
            }

            place = place / 10;
        }
        //suffix frame depends on the last digit
        if (this.suffixImage != null) {
            suffixElement.setTop(this.getBounds()[1]);
            // After the loop, digitValue is the ones digit, or 0 if the loop never ran. Digits 1,
            // 2 and 3 pick frames 0-2; every other digit picks frame 3.
            switch (digitValue) {
                case 1:
                    this.suffixImage.setFrame(0);
                    break;
                case 2:
                    this.suffixImage.setFrame(1);
                    break;
                case 3:
                    this.suffixImage.setFrame(2);
                    break;
                default:
                    this.suffixImage.setFrame(3);
                    break;

            }
            // Centres the suffix vertically against the digit height.
            this.suffixImage.draw(g, xstart, top - ((this.image.getFrameRect()[3] - this.suffixImage.getFrameRect()[3]) / 2));
        }
        return true;
    }

    //draws at the parent's origin plus this display's position
    public final boolean draw(int x, int y, Graphics g) {
        return paintNumber(x + this.position[0], y + this.position[1], g);
    }

    /**
     * The argument is ignored. Any call turns trimming on, and nothing here turns it off.
     */
    public final void setTrimmed(int max) {
        this.trimmed = 1;
        this.cachedBounds = null;
    }

    public final int[] getBounds() {

        // On a cache hit only x and y are recomputed. The width stays until something nulls the
        // cache.
        if (this.cachedBounds != null) {

            switch (this.alignment) {
                case 1:
                    this.cachedBounds[0] = this.position[0] - this.cachedBounds[2];
                    break;
                case 2:
                    this.cachedBounds[0] = this.position[0] - (this.cachedBounds[2] / 2);
                    break;
                default:
                    this.cachedBounds[0] = this.position[0] + this.image.getFrameRect()[0];
            }
            this.cachedBounds[1] = this.position[1] + this.image.getFrameRect()[1];
            return this.cachedBounds;
        }

        this.cachedBounds = new int[4];
        this.cachedBounds[0] = this.position[0] + this.image.getFrameRect()[0];
        this.cachedBounds[1] = this.position[1] + this.image.getFrameRect()[1];

        //calculate width if in trimmed mode
        int paintingDigits = this.digitCount;
        if (this.trimmed == 1) {
            paintingDigits = 1;
            int temp = this.value;
            // Counts the drawn digits, e.g. 305 gives 3 and 0 gives 1.
            while (temp >= 10) {
                temp /= 10;
                paintingDigits++;
            }
        }

        // For example, 3 digits of frame width 8 with spacing 2 give 3*10-2 = 28.
        this.cachedBounds[2] = (paintingDigits * this.digitWidth) - this.spacing;
        this.cachedBounds[3] = this.image.getFrameRect()[3];

        //Adjust left position for right correcting alignments
        if (this.alignment == 2) {
            this.cachedBounds[0] = this.position[0] - (this.cachedBounds[2] / 2);
        } else if (this.alignment == 1) {
            // Right alignment treats position[0] as the right edge.
            this.cachedBounds[0] = this.position[0] - (this.cachedBounds[2]);
        }

        return this.cachedBounds;
    }

    public final void setAlignment(int centerLeftRight) {
        this.alignment = centerLeftRight;
        this.cachedBounds = null;
    }
}
