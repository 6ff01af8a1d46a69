/**
 * Moves its element's y under gravity, with velocity capped at maxSpeed, and bounces on a
 * fixed-point target. Each update resyncs from the element if it was moved elsewhere, then adds
 * the velocity, limited by maxStep. When the target is passed with positive velocity, it either
 * reflects position and velocity, losing friction, or stops through rebound. State 90800 freezes
 * updates, and setParam(2, 90803) restarts motion and clears the bounce count.
 */
public final class SpringController extends BoundedAttribute {
   private int velocity;
   private int bounceCount;
   private int position;
   private int gravity;
   private int friction;
   private int maxSpeed;
   private int target;
   private int maxBounces;
   private int lastPosition;
   /**
    * Zero means no per-step limit; otherwise a step moves at most this magnitude in the velocity's
    * direction.
    */
   private int maxStep = 0;

   public SpringController(Element element) {
      super(element, 16);
      this.attach(element, 16);
   }

   /**
    * Resets gravity, friction, a maxSpeed of 10, maxBounces of 127 and zero velocity, and takes
    * the start position from the element. target stays Integer.MAX_VALUE until key 21100213 sets
    * it, so no bounce can start before then.
    */
   public final void attach(Element element, int kind) {
      super.attach(element, kind);
      this.gravity = GameCanvas.GRAVITY_DEFAULT;
      this.friction = 409;
      this.maxSpeed = GameCanvas.toFixed(10);
      this.target = Integer.MAX_VALUE;
      this.maxBounces = 127;
      this.lastPosition = Integer.MAX_VALUE;
      this.bounceCount = 0;
      this.setParam(3, 0);
      this.setParam(2, 90801);
      super.setParam(0, GameCanvas.fromFixed(this.target));
      this.position = GameCanvas.toFixed(element.position[1]);
   }

   public final void update() {
      if (this.state == 90800) {
         return;
      }

      // the element was moved from outside; resync
      if (super.element.position[1] != this.lastPosition) {
         this.position = GameCanvas.toFixed(super.element.position[1]);
      }

      // During the step lastPosition holds the pre-step fixed position, used to measure the
      // approach to the target. At the end it becomes the whole-unit y written to the element,
      // which the resync check compares against.
      this.lastPosition = this.position;
      int vel = this.velocity;
      int step;
      if (this.maxStep != 0 && Math.abs(this.maxStep) <= Math.abs(this.velocity)) {
         step = this.velocity > 0 ? this.maxStep : 0 - this.maxStep;
      } else {
         step = this.velocity;
      }

      this.position += step;
      if (this.position >= this.target && this.velocity > 0) {
         // A maxBounces of 127 allows any number of bounces.
         if (this.bounceCount < this.maxBounces || this.maxBounces == 127) {
            int overshoot = this.position - this.target;
            int approach = this.target - this.lastPosition;
            int mult;
            if (vel != 0) {
               mult = GameCanvas.divide(approach, vel);
            } else {
               mult = GameCanvas.NO_VALUE;
            }

            this.velocity += Math.abs(GameCanvas.multiply(this.gravity, mult));
            this.velocity -= this.friction;
            // If friction leaves no reversed speed, rebound parks the element on the target and
            // freezes it; a false answer from notifyOwner(9) ends the step without writing the
            // element.
            if (this.velocity <= 0 && !this.rebound(this.target)) {
               return;
            }

            this.velocity = 0 - this.velocity;
            this.velocity += this.gravity;
            if (mult != GameCanvas.NO_VALUE) {
               this.velocity += Math.abs(GameCanvas.multiply(this.gravity, GameCanvas.NO_VALUE - mult));
            }

            if (this.getParam(2) != 90800) {
               // The overshoot is mirrored back from the target: a position 2.0 past it ends 2.0
               // short of it.
               this.position = this.target - overshoot;
               if (!this.notifyOwner(8)) {
                  return;
               }
            }

            ++this.bounceCount;
         } else if (this.getParam(4) == 9) {
            if (!this.rebound(this.target)) {
               return;
            }
         } else if (!this.notifyOwner(10)) {
            return;
         }
      } else {
         this.velocity += this.gravity;
      }

      if (this.velocity <= 0 - this.maxSpeed) {
         this.velocity = 0 - this.maxSpeed;
      } else if (this.velocity > this.maxSpeed) {
         this.velocity = this.maxSpeed;
      }

      super.element.position[1] = GameCanvas.fromFixedRound(this.position);
      this.lastPosition = super.element.position[1];
   }

   private final boolean rebound(int pos) {
      this.velocity = 0;
      this.position = pos;
      this.setParam(2, 90800);
      return this.notifyOwner(9);
   }

   public final int getParam(int key) {
      switch(key) {
      case 3:
         return GameCanvas.fromFixed(this.velocity);
      case 10220220:
         return this.velocity;
      case 21100210:
         return this.gravity;
      case 21100211:
         return this.friction;
      case 21100212:
         return this.maxSpeed;
      case 21100213:
         return this.target;
      case 21100214:
         return this.maxBounces;
      case 21100216:
         return this.position;
      default:
         return super.getParam(key);
      }
   }

   public final boolean setParam(int key, int value) {
      switch(key) {
      case 2:
         if (value == 90803) {
            this.state = 90801;
            this.bounceCount = 0;
            return true;
         }

         return super.setParam(key, value);
      case 3:
         this.velocity = GameCanvas.toFixed(value);
         return true;
      case 10220220:
         this.velocity = value;
         return true;
      case 18101001:
         this.maxStep = GameCanvas.toFixed(value);
         return true;
      case 21100210:
         this.gravity = value;
         return true;
      case 21100211:
         this.friction = value;
         return true;
      case 21100212:
         this.maxSpeed = Math.abs(value);
         return true;
      case 21100213:
         this.target = value;
         super.setParam(0, GameCanvas.fromFixed(this.target));
         return true;
      case 21100214:
         this.maxBounces = value;
         return true;
      case 21100216:
         this.position = value;
         return true;
      default:
         return super.setParam(key, value);
      }
   }
}
