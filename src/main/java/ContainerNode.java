/*
 * Places an element in a world that wraps horizontally every GameConfig.WRAP_WIDTH and carries
 * children drawn relative to it. update sets each child's frame, then shifts the node by one world
 * width once it leaves 0..WRAP_WIDTH. draw paints it, plus a copy on the far side while it
 * straddles an edge, and reports whether it lies inside the depth and cull limits. checkCollision
 * tests both the real and the wrapped position. Modes 2 and 3 add a vertical LANE_OFFSET shift to
 * wrapping, mode 4 turns wrapping off, and the constructors start in mode 1.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContainerNode extends Element {
   /**
    * Shared by all nodes; draw passes its y through toScreenY, so it must be set before any draw.
    */
   public static GameWorld camera;
   public int mode;
   private static long ONE_FIXED = FixedPoint.fromInt(1L);
   private Vector children;
   private int maxDepth = Integer.MAX_VALUE;
   /**
    * Cull distance: TILE_SIZE shifted left by 8, that is 256 tiles, above or below the caller's y.
    */
   private final int cullMargin = GameConfig.TILE_SIZE << 8;

   public ContainerNode() {
      this.mode = 1;
   }

   public ContainerNode(FrameImage image) {
      super(image);
      this.mode = 1;
   }

   public ContainerNode(int x, int y, FrameImage image) {
      super(x, y, image);
      this.mode = 1;
   }

   public final void setImage(FrameImage image) {
      super.setImage(image);
   }

   public final boolean update() {
      if (this.children != null) {
         Enumeration enumeration = this.children.elements();

         while(enumeration.hasMoreElements()) {
            Element child = (Element)enumeration.nextElement();
            child.setFrame((byte)GameCanvas.frames.getFrame());
         }
      }

      // wrap horizontally around the world width
      boolean moved = false;
      if (this.mode != 4) {
         // With a WRAP_WIDTH of 1000, an x of -10 becomes 990 and 1010 becomes 10; spawn moves by
         // the same amount as position.
         if (this.position[0] < 0) {
            this.position[0] += GameConfig.WRAP_WIDTH;
            this.spawn[0] += GameConfig.WRAP_WIDTH;
            moved = true;
         } else {
            if (this.position[0] <= GameConfig.WRAP_WIDTH) {
               return true;
            }

            this.position[0] -= GameConfig.WRAP_WIDTH;
            this.spawn[0] -= GameConfig.WRAP_WIDTH;
            moved = true;
         }
      }

      if (moved) {
         // After a wrap, an attached SpringController's parameter 21100213 moves by the same
         // LANE_OFFSET, in fixed point, as the element's y.
         switch(this.mode) {
         case 2:
            this.position[1] -= GameWorld.LANE_OFFSET;
            if (this.attribute instanceof SpringController) {
               this.attribute.setParam(21100213, this.attribute.getParam(21100213) - GameCanvas.toFixed(GameWorld.LANE_OFFSET));
            }
            break;
         case 3:
            this.position[1] += GameWorld.LANE_OFFSET;
            if (this.attribute instanceof SpringController) {
               this.attribute.setParam(21100213, this.attribute.getParam(21100213) + GameCanvas.toFixed(GameWorld.LANE_OFFSET));
            }
         }
      }

      return true;
   }

   public final boolean draw(int x, int y, Graphics graphics) {
      // The cull distances are measured from the caller's y before camera conversion.
      int y0 = y;
      y = camera.toScreenY(y);
      int[] padding = this.getPadding();
      int top = y + this.position[1] + padding[1];
      int bottom = top + padding[3];
      int topDist = top - y0;
      int bottomDist = bottom - y0;
      boolean drawn = super.draw(x, y, graphics);
      // A node past the left edge is drawn again one world width to the right, and one past the
      // right edge one width to the left.
      if (this.getBounds()[0] < 0) {
         switch(this.mode) {
         case 1:
            super.draw(x + GameConfig.WRAP_WIDTH, y, graphics);
            this.drawChildren(x + this.position[0] + GameConfig.WRAP_WIDTH, y + this.position[1], graphics);
            break;
         case 2:
         case 3:
            super.draw(x + GameConfig.WRAP_WIDTH, y - GameWorld.LANE_OFFSET, graphics);
            this.drawChildren(x + this.position[0] + GameConfig.WRAP_WIDTH, y + this.position[1] - GameWorld.LANE_OFFSET, graphics);
         }
      } else if (this.getRightEdge() > GameConfig.WRAP_WIDTH) {
         switch(this.mode) {
         case 1:
            super.draw(x - GameConfig.WRAP_WIDTH, y, graphics);
            this.drawChildren(x + this.position[0] - GameConfig.WRAP_WIDTH, y + this.position[1], graphics);
            break;
         case 2:
         case 3:
            super.draw(x - GameConfig.WRAP_WIDTH, y + GameWorld.LANE_OFFSET, graphics);
            this.drawChildren(x + this.position[0] - GameConfig.WRAP_WIDTH, y + this.position[1] + GameWorld.LANE_OFFSET, graphics);
         }
      }

      this.drawChildren(x + this.position[0], y + this.position[1], graphics);
      // Returns false when the node lies beyond maxDepth or more than cullMargin from y0. A
      // non-positive limit tests the bottom edge, and one of at least WORLD_LIMIT tests the top.
      // Mode 4 also requires horizontal overlap with the world.
      if (this.maxDepth <= 0 && bottomDist <= this.maxDepth) {
         return false;
      } else if (this.maxDepth >= GameConfig.WORLD_LIMIT && topDist >= this.maxDepth) {
         return false;
      } else if (bottomDist <= 0 - this.cullMargin) {
         return false;
      } else if (topDist >= this.cullMargin) {
         return false;
      } else if (this.mode == 4) {
         return this.getRightEdge() >= 0 && this.getBounds()[0] <= GameConfig.WRAP_WIDTH && drawn;
      } else {
         return drawn;
      }
   }

   private final void drawChildren(int x, int y, Graphics graphics) {
      if (this.children != null) {
         Enumeration enumeration = this.children.elements();

         while(enumeration.hasMoreElements()) {
            ((Element)enumeration.nextElement()).draw(x, y, graphics);
         }

      }
   }

   public final void addChild(Element child) {
      // Created lazily; null means no children, which update and drawChildren both check.
      if (this.children == null) {
         this.children = new Vector();
      }

      this.children.addElement(child);
   }

   public final void setMaxDepth(int depth) {
      this.maxDepth = depth;
   }

   public final boolean checkCollision(Element other, boolean includeWorlds) {
      // Both elements need flag 256 before any geometry is compared.
      if (!this.hasFlag(256) || !other.hasFlag(256)) {
         return false;
      } else if (super.collidesWith(other)) {
         return true;
      } else if (includeWorlds && this.mode != 4 && (this.getBounds()[0] < 0 || this.getRightEdge() > GameConfig.WRAP_WIDTH)) {
         // test again against the wrapped copy on the other side
         int savedX = this.position[0];
         int savedY = this.position[1];
         // Position is shifted in place so the inherited collidesWith can be reused, then both
         // coordinates are restored.
         if (this.getBounds()[0] < 0) {
            this.position[0] += GameConfig.WRAP_WIDTH;
            switch(this.mode) {
            case 2:
            case 3:
               this.position[1] -= GameWorld.LANE_OFFSET;
            }
         } else {
            this.position[0] -= GameConfig.WRAP_WIDTH;
            switch(this.mode) {
            case 2:
            case 3:
               this.position[1] += GameWorld.LANE_OFFSET;
            }
         }

         boolean hit = super.collidesWith(other);
         this.position[0] = savedX;
         this.position[1] = savedY;
         return hit;
      } else {
         return false;
      }
   }

   /**
    * Routes every collision query through the wrapped-copy check.
    */
   public final boolean collidesWith(Element other) {
      return this.checkCollision(other, true);
   }
}
