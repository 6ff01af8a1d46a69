/**
 * Drives one coordinate of its element as center + amplitude * cosOf(angle), all in GameCanvas
 * fixed point. Kind 15 moves x and starts at angle 0; any other kind moves y and starts at 90
 * degrees. Each update writes the current value and advances angle by speed. When a listener is
 * set and the element has not been moved elsewhere, it also calls canSelect on turning points and
 * on crossing crossValue, and a false answer ends that update early. setParam changes rebuild
 * minValue and maxValue and call recompute, which places the element at once and clears the
 * turning-point history.
 */
public final class OscillatorController extends BoundedAttribute {
   private int angle = 0;
   private int speed = 0;
   private int center;
   private int amplitude;
   private int fixedValue;
   private int lastValue = Integer.MAX_VALUE;
   private int lastDelta = 0;
   private int crossValue;

   static {
      GameCanvas.initTables();
   }

   public OscillatorController(Element element, int kind) {
      super(element, kind);
      if (kind == 15) {
         this.angle = 0;
         this.center = GameCanvas.toFixed(super.element.position[0]);
         this.crossValue = super.element.position[0];
      } else {
         this.angle = GameCanvas.toFixed(90);
         this.center = GameCanvas.toFixed(super.element.position[1]);
         this.crossValue = super.element.position[1];
      }

      this.amplitude = 0;
      this.recompute();
   }

   public final boolean setParam(int key, int value) {
      // Keys 3 and 703031 take whole units and convert them; 10220220 and 1022023 take raw
      // fixed-point values. Key 1022022 stores amplitude raw, so getParam returns it unconverted.
      switch(key) {
      case 3:
         this.speed = GameCanvas.toFixed(value);
         return true;
      case 703031:
         this.crossValue = value;
         this.center = GameCanvas.toFixed(value);
         this.minValue = GameCanvas.fromFixed(this.center - this.amplitude);
         this.maxValue = GameCanvas.fromFixed(this.center + this.amplitude);
         this.recompute();
         return true;
      case 1022021:
         // The angle is reduced modulo 360 before conversion, so 450 becomes 90 and -30 stays -30.
         this.angle = GameCanvas.toFixed(value % 360);
         this.recompute();
         return true;
      case 1022022:
         this.amplitude = value;
         this.minValue = GameCanvas.fromFixed(this.center - this.amplitude);
         this.maxValue = GameCanvas.fromFixed(this.center + this.amplitude);
         this.recompute();
         return true;
      case 1022023:
         this.center = value;
         this.crossValue = GameCanvas.fromFixed(value);
         this.minValue = GameCanvas.fromFixed(this.center - this.amplitude);
         this.maxValue = GameCanvas.fromFixed(this.center + this.amplitude);
         this.recompute();
         return true;
      case 10220220:
         this.speed = value;
         return true;
      default:
         return super.setParam(key, value);
      }
   }

   public final int getParam(int key) {
      switch(key) {
      case 3:
         return GameCanvas.fromFixed(this.speed);
      case 703031:
         return GameCanvas.fromFixed(this.center);
      case 1022021:
         return GameCanvas.fromFixed(this.angle);
      case 1022022:
         return this.amplitude;
      case 1022023:
         return this.center;
      case 1411021:
         return this.fixedValue;
      default:
         return super.getParam(key);
      }
   }

   public final void update() {
      int cosValue = GameCanvas.cosOf(GameCanvas.wrapAngle(this.angle));
      int offset = GameCanvas.multiply(this.amplitude, cosValue);
      this.fixedValue = this.center + offset;
      int current = GameCanvas.fromFixedRound(this.fixedValue);
      this.angle += this.speed;
      // notify on turning points and on crossing the reference value
      if (super.element.listener != null) {
         // Listener checks run only while the element still sits at lastValue on the driven axis,
         // so an element moved by other code skips notification for that step.
         if (this.kind == 15 && this.lastValue == super.element.position[0] || this.kind == 16 && this.lastValue == super.element.position[1]) {
            // Values 10, 8, 8 give lastDelta -2 and then a change of 0, which reports code 1. A
            // rise that stops or turns reports 0, and passing crossValue in either direction
            // reports 703031.
            if (this.lastDelta < 0 && current - this.lastValue >= 0) {
               if (!super.element.listener.canSelect(super.element, this.kind, 1)) {
                  // An early return leaves position, lastValue and lastDelta untouched, though
                  // angle has already advanced.
                  return;
               }
            } else if (this.lastDelta > 0 && current - this.lastValue <= 0) {
               if (!super.element.listener.canSelect(super.element, this.kind, 0)) {
                  return;
               }
            } else if ((this.lastValue < this.crossValue && current >= this.crossValue || this.lastValue > this.crossValue && current <= this.crossValue) && !super.element.listener.canSelect(super.element, this.kind, 703031)) {
               return;
            }
         }
      }

      this.lastDelta = current - this.lastValue;
      if (this.kind == 15) {
         super.element.position[0] = current;
      } else {
         super.element.position[1] = current;
      }

      this.lastValue = current;
   }

   private final void recompute() {
      int cosValue = GameCanvas.cosOf(GameCanvas.wrapAngle(this.angle));
      int offset = GameCanvas.multiply(this.amplitude, cosValue);
      this.fixedValue = this.center + offset;
      int current = GameCanvas.fromFixedRound(this.fixedValue);
      if (this.kind == 15) {
         super.element.position[0] = current;
      } else {
         super.element.position[1] = current;
      }

      this.lastValue = current;
      this.lastDelta = 0;
   }
}
