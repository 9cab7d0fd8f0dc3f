/**
 * Handles layout and swiping between items, with animated scrolling.
 */
class DragScrollHandler extends Layout implements Listener2 {
     /**
      * Picks the branch of onEvent: 0 records where the gesture starts, 1 follows the drag and
      * shifts the items, and 2 finishes it by choosing an item and sliding to it. The one-argument
      * constructor stores -1, which matches no case, so onEvent then does nothing.
      */
     private final int gestureType;
     /**
      * All gesture state (last X, press X, dragging flag, current index, item positions) lives on
      * this container through ContainerRegistry, not in this handler, so the handlers for each
      * gesture type built on the same container share it.
      */
     private final ContainerRegistry scroller;

     DragScrollHandler(final ContainerRegistry scroller, final int gestureType) {
          this.scroller = scroller;
          this.gestureType = gestureType;
     }

     DragScrollHandler(final ContainerRegistry scroller) {
          this.scroller = scroller;
          this.gestureType = -1;
     }

     /**
      * Events are ignored while a slide animation runs, so a gesture cannot disturb the index or
      * positions mid-slide.
      */
     public void onEvent(final Event event) {
          /**
           * No gestures or scroll effects while an animation runs.
           */
          if (ContainerRegistry.isAnimating(scroller)) {
               return;
          }
          final int curX = event.getX();
          final int curY = event.getY();

          switch (gestureType) {
               case 0:
                    // A start outside the container stores -1 in both X fields; cases 1 and 2 test
                    // press X against -1 and then skip their scrolling and sliding.
                    if (scroller.contains(curX, curY)) {
                         ContainerRegistry.setLastX(scroller, curX);
                         ContainerRegistry.setPressX(scroller, curX);
                    } else {
                         ContainerRegistry.setLastX(scroller, -1);
                         ContainerRegistry.setPressX(scroller, -1);
                    }
                    // The dragging flag always starts cleared; case 1 decides again whether the
                    // motion counts as a drag.
                    ContainerRegistry.setDragging(scroller, false);
                    break;
               case 2: // Scroll left-right with animation
                    if (ContainerRegistry.getPressX(scroller) != -1) {
                         // dx is the total displacement since the start, not since the last event.
                         final int dx = curX - ContainerRegistry.getPressX(scroller);
                         // A finish without a drag only resets state. With a drag, the item
                         // changes only past two thirds of the width, computed in integer steps:
                         // width 300 gives 300/3*2 = 200, so a 250 px drag moves on and a 150 px
                         // drag snaps back.
                         if (dx != 0 && ContainerRegistry.isDragging(scroller)) {
                              // A smooth transition animation is needed:
                              final int startIdx = ContainerRegistry.getIndex(scroller);
                              // Decide whether we need to go to the previous, or next item:
                              if (Math.abs(dx) > scroller.getWidth() / 3 * 2) {
                                   // We've dragged the current item by more than two thirds of the width,
                                   // so we're going to another item:
                                   if (dx > 0) {
                                        // going to the previous item
                                        ContainerRegistry.decrementIndex(scroller);
                                        // Wraps around: stepping back from index 0 lands on the
                                        // last item, e.g. with 4 items -1 becomes 3.
                                        if (ContainerRegistry.getIndex(scroller) < 0) {
                                             // setup for circular swipe
                                             ContainerRegistry.setIndex(scroller, scroller.getComponentCount() - 1);
                                        }
                                   } else {
                                        // going to the next item
                                        ContainerRegistry.incrementIndex(scroller);
                                        // Stepping past the last item wraps to index 0.
                                        if (ContainerRegistry.getIndex(scroller) >= scroller.getComponentCount()) {
                                             // setup for circular swipe
                                             ContainerRegistry.setIndex(scroller, 0);
                                        }
                                   }
                              }
                              // The slide always targets the item at the current index, so a short
                              // drag animates back to the item it started from.
                              final StatusEvent chosen = scroller.getComponentAt(ContainerRegistry.getIndex(scroller));
                              final int targetX = chosen.getX();
                              // Slide over to the next or previous item
                              ContainerRegistry.startSlide(scroller, 0, targetX, 250, startIdx, ContainerRegistry.getIndex(scroller));
                         }
                    }
                    // State is reset after every finish, whether or not a slide began.
                    ContainerRegistry.setLastX(scroller, -1);
                    ContainerRegistry.setPressX(scroller, -1);
                    ContainerRegistry.setDragging(scroller, false);
                    break;
               case 1: // Drag along with scrolling
                    // Measured from the start position; if that is -1 this value is meaningless,
                    // but the check further down then blocks scrolling.
                    final int scrollDiffX = curX - ContainerRegistry.getPressX(scroller);

                    // Until dragging is set, every event re-tests it: a move of more than a
                    // quarter of the width counts, e.g. width 320 needs over 80 px. Once set, it
                    // stays set until case 0 or 2 clears it.
                    if (!ContainerRegistry.isDragging(scroller)) {
                         final ContainerListener listener = scroller.getListener();
                         // The listener gets true when the motion goes left (negative difference);
                         // a null listener allows every drag.
                         if (listener == null || listener.allowsDrag(scrollDiffX < 0)) {
                              // Can determine if we have a drag or tap:
                              ContainerRegistry.setDragging(scroller, Math.abs(scrollDiffX) > (scroller.getWidth() / 4));
                         } else { // Can't start drag
                              // abort event processing
                              ContainerRegistry.setDragging(scroller, false);
                         }
                    }
                    // Compute scroll difference from when we last handled an event:
                    final int diffX = curX - ContainerRegistry.getLastX(scroller);
                    // Items move by the change since the previous event, e.g. last X 100 and
                    // current X 112 shifts each item by 12.
                    ContainerRegistry.setLastX(scroller, curX); // Remember for next time

                    // Scrolling happens only with a recorded start and the pointer still inside
                    // the container.
                    if (ContainerRegistry.getPressX(scroller) != -1 && scroller.contains(curX, curY)) {
                         if (diffX != 0) {
                              if (ContainerRegistry.isDragging(scroller)) {
                                   final int count = scroller.getComponentCount();
                                   // Perform the scrolling:
                                   for (int i = 0; i < count; i++) {
                                        // Shift all items left or right
                                        final StatusEvent item = scroller.getComponentAt(i);
                                        item.setX(item.getX() + diffX);
                                        // Positions mirror each item's X; the array must hold at
                                        // least count entries, which layoutContainer ensures.
                                        ContainerRegistry.getPositions(scroller)[i] = item.getX();
                                   }

                                   // Reports an edge when the first item is dragged right or the
                                   // last is dragged left, only with more than one item; markEdge
                                   // receives true for the left edge.
                                   final boolean hitLeft = ContainerRegistry.getIndex(scroller) == 0 && count > 1 && scrollDiffX > 0;
                                   final boolean hitRight = ContainerRegistry.getIndex(scroller) == count - 1 && count > 1
                                        && scrollDiffX < 0;

                                   if (hitLeft || hitRight) {
                                        ContainerRegistry.markEdge(scroller, hitLeft);
                                   }
                                   scroller.repaint();
                              }
                         }
                    }

                    break;
          }

     }

     /**
      * Lays items side by side one container width apart, shifted so the item at the current index
      * sits at x 0 plus its margin: width 320 and index 2 put item 0 at -640 and item 3 at 320.
      */
     public void layoutContainer(final Panel base) {
          final int count = base.getComponentCount();
          // The positions array is replaced only when the item count changes; the loop then fills
          // every entry.
          if (count != ContainerRegistry.getPositions(scroller).length) {
               ContainerRegistry.setPositions(scroller, new int[count]);
          }
          for (int i = 0; i < count; i++) {
               final int x = i * base.getWidth() - (ContainerRegistry.getIndex(scroller) * base.getWidth());
               final StatusEvent item = base.getComponentAt(i);
               // Margins 1 and 3 are taken from the width and 0 and 2 from the height, with 1 and
               // 0 also offsetting x and y.
               item.setX(item.getStyle().getMargin(1) + x);
               ContainerRegistry.getPositions(scroller)[i] = item.getX();
               item.setY(item.getStyle().getMargin(0));
               // Full-screen items take display size instead of container size, minus margins, but
               // no more than the container shows.
               if (item instanceof ContainerListener
                    && ((ContainerListener) item).isFullScreen()) {
                    // Full-screen items are capped by the smaller of display and container size
                    // before margins are removed.
                    item.setWidth(Math.min(Platform.getInstance().getDisplayWidth(), base.getWidth()) - item.getStyle().getMargin(1)
                         - item.getStyle().getMargin(3));
                    item.setHeight(Math.min(Platform.getInstance().getDisplayHeight(), base.getHeight()) - item.getStyle().getMargin(
                         0)
                         - item.getStyle().getMargin(2));
               } else {
                    item.setWidth(base.getWidth() - item.getStyle().getMargin(1)
                         - item.getStyle().getMargin(3));
                    item.setHeight(base.getHeight() - item.getStyle().getMargin(0)
                         - item.getStyle().getMargin(2));
               }
          }
     }

     /**
      * The preferred size is the row's current size plus its padding on sides 1 and 3 for width
      * and 0 and 2 for height.
      */
     public Rect getPreferredSize(final Panel row) {
          final Rect result = new Rect(0, 0);
          result.setWidth(row.getWidth()
               + row.getStyle().getPaddingFor(false, 1)
               + row.getStyle().getPaddingFor(false, 3));
          result.setHeight(row.getHeight()
               + row.getStyle().getPaddingFor(false, 0)
               + row.getStyle().getPaddingFor(false, 2));
          return result;
     }

}
