/*
 * Lays out swipe items side by side, one panel width apart, with the selected item at x 0, and
 * slides between them. Each item sits in items and its component in the panel at the same index,
 * which is why the ordinary add methods throw. Press, drag and release on the screen go to three
 * DragScrollHandler instances, which can read and change the drag state, selected index and
 * offsets through the static accessors and start slides with startSlide. A slide registers the
 * container as a timed task. On each tick the components move from itemOffsets by the scroller
 * value; when the slide ends, the offsets snap into place and the task is removed.
 */
import java.util.Vector;

/**
 * A container that shows one swipe item at a time and slides between its items.
 */
public class ContainerRegistry extends Panel implements TimedTask {
    private static final Logger logger = Logger.getLogger(ContainerRegistry.class);
    /**
     * Set by startAnimation when a slide changes the selected index; tick then reselects and
     * notifies the new item when the slide ends.
     */
    private boolean wrapping = false;
    /**
     * Read and written only through getPressX and setPressX.
     */
    private int pendingIndex = -1;
    private int lastIndex = -1;
    private int selectedIndex = 0;
    private boolean dragging = false;
    /**
     * Resting x of each component, index for index with items; tick moves component i to
     * itemOffsets[i] minus the scroller value.
     */
    private int[] itemOffsets = new int[0];
    private Vector items = new Vector();
    /**
     * Three DragScrollHandler instances, created with 0, 1 and 2, are registered on the screen as
     * the press, drag and release listeners.
     */
    private Listener2 startLayout, 
        centerLayout,
        endLayout;
    private Scroller scrollAnimation;
    
    public ContainerRegistry() {
        // setLayout accepts only a DragScrollHandler, so this call passes the check below.
        setLayout(new DragScrollHandler(this));
        startLayout = new DragScrollHandler(this, 0);
        centerLayout = new DragScrollHandler(this, 1);
        endLayout = new DragScrollHandler(this, 2);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setLayout(Layout l) {
        if(!(l instanceof DragScrollHandler)) {
            throw new RuntimeException("invalid layout");
        }
        super.setLayout(l);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addComponent(StatusEvent cmp) {
        // Components are added only together with their items, so component i always belongs to
        // item i; the positioning loops rely on that match.
        throw new RuntimeException("use addSwipeContainerItem()");
    }
    
    public void selectIndex(int i) {
        // Out-of-range indexes are ignored.
        if(i >= 0 && i < items.size()) {
            selectItem((ContainerListener)items.elementAt(i));
        }
    }
    
    public void selectItem(ContainerListener ci) {
        int s = items.size();
        ContainerListener current = null;
        int oldSelected = selectedIndex;
        // If ci is not in the list, selectedIndex keeps its old value, current stays null and no
        // item is notified.
        for(int iter = 0 ; iter < s ; iter++) {
            ContainerListener curr = (ContainerListener)items.elementAt(iter);
            StatusEvent cmp = curr.getComponent();
            if(ci != curr) {
                if(cmp instanceof Panel) {
                    ((Panel)curr).setHidden(true);
                }
            } else {
                if(cmp instanceof Panel) {
                    ((Panel)curr).setHidden(false);
                }
                selectedIndex = iter;
                current = curr;
            }
        }

        //initialize the items to their correct position
        for(int iter = 0 ; iter < s ; iter++) {
            // Each item sits one width from its neighbour, with the selected one at 0: width 240
            // and selectedIndex 1 put items 0, 1 and 2 at -240, 0 and 240, each shifted by its
            // style padding 1.
            int newPos = (iter * getWidth()) - (selectedIndex * getWidth());
            StatusEvent c = getComponentAt(iter);
            c.setX(c.getStyle().getPadding(1) + newPos);
            itemOffsets[iter] = c.getX();
        }
        // the keys go to the item shown, not to the focus left in a hidden one
        if(current != null && current.getComponent() instanceof Panel) {
            ((Panel)current.getComponent()).refreshFocus();
        }
        
        // onSelected fires only when the index really changed, so selecting the shown item again
        // notifies nothing.
        if(current != null && oldSelected != selectedIndex) {
            current.onSelected();
        }
    }
    
    private void resetState() {
    }
    
    /**
     * Adds a swipe item
     * @param ci the item to swipe
     */
    public void addSwipeItem(ContainerListener ci) {
        resetState();
        super.addComponent(ci.getComponent());
        items.addElement(ci);
        // The first item added is selected and notified at once; later items leave the selection
        // alone.
        if(items.size() == 1){
            selectedIndex = 0;
            ci.onSelected();
        }
        // The array is rebuilt as zeros on each add or remove, so the offsets hold positions again
        // only after selectItem or the end of a slide.
        itemOffsets = new int[items.size()];
    }
    
    /**
     * Removes a swipe item  
     * @param c the item to remove
     */
    public void removeSwipeItem(ContainerListener c) {
        resetState();
        super.removeComponent(c.getComponent());
        items.removeElement(c);
        // Removing the last item pulls the selection back to the new end; removing every item
        // leaves selectedIndex at -1.
        if(selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        itemOffsets = new int[items.size()];
    }
    
    public void addComponentWithConstraint(Object constraints, StatusEvent cmp) {
        throw new RuntimeException("not supported way to add comp.");
    }

    /**
     * {@inheritDoc}
     */
    public void addComponentAt(int index, StatusEvent cmp) {
        throw new RuntimeException("not supported way to add comp.");
    }

    /**
     * Returns the index of the item that is currently selected
     * 
     * @return the index of the component that is currently selected
     */
    public int getSelectedPosition() {
        return selectedIndex;
    }
    
    /**
     * Returns the currently selected item or null if there is none
     * 
     * @return the currently selected item
     */
    public ContainerListener getSelectedItem() {
        // Returns null for -1, which is the index left after all items are removed.
        if(selectedIndex >= 0 && selectedIndex < items.size()) {
            return (ContainerListener)items.elementAt(selectedIndex);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    protected void registerListeners() {
        Screen f = getScreen();
        if(f != null) {
            // The listeners live on the screen, so nothing is registered while the container has
            // no screen.
            f.addPressListener(startLayout);
            f.addReleaseListener(endLayout);
            f.addDragListener(centerLayout);
        }
        super.registerListeners();
    }
    
    /**
     * {@inheritDoc}
     */
    protected void unregisterListeners() {
        super.unregisterListeners();
        
        Screen f = getScreen();
        if(f != null) {
            f.removePressListener(startLayout);
            f.removeReleaseListener(endLayout);
            f.removeDragListener(centerLayout);
        }
    }

    /**
     * Returns true if the given item is currently selected
     * 
     * @param ci the item to verify
     * @return true if the item is selected
     */
    public boolean isSelected(ContainerListener ci) {
        return(selectedIndex >= 0 && selectedIndex < items.size() && items.elementAt(selectedIndex) == ci);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean tick() {
        // Returns true while a slide runs, on top of whatever the superclass reports.
        boolean retVal = super.tick();
        if(scrollAnimation != null) {
            int val = scrollAnimation.getCurrentValue();
            
            int s = getComponentCount();
            for(int iter = 0 ; iter < s ; iter++) {
                // Every component moves left from its resting offset by the scroller's current
                // value.
                getComponentAt(iter).setX(itemOffsets[iter] - val);
            }
            if(scrollAnimation.isFinished()) {
                // After a slide that changed the index, selectItem updates the hidden flags and
                // focus; the index is already set, so it fires no onSelected, and the call below
                // does that instead.
                if(wrapping){
                    selectItem(getSelectedItem());
                    if(selectedIndex >= 0 && selectedIndex < items.size()) {
                        ((ContainerListener)items.elementAt(selectedIndex)).onSelected();
                    }
                }
                
                // Offsets snap to exact multiples of the width, without the padding shift that
                // selectItem adds, and then the task is removed.
                for(int iter = 0 ; iter < s ; iter++) {
                    StatusEvent c = getComponentAt(iter);
                    int newPos = (iter * getWidth()) - (selectedIndex * getWidth());
                    c.setX(newPos);
                    itemOffsets[iter] = newPos;
                }
                stopAnimation();
            }
            retVal = true;
        }
        return retVal;
    }
    
    private boolean isSwipeReady() {
        // True when there are no components; otherwise tick advances any running slide and reports
        // whether one is active.
        return getComponentCount() == 0 || tick();
    }

    private void startAnimation(int val, int target, int dur, int oldIndex, int currentSelected){
        // A linear scroller from val to target over dur milliseconds drives tick, which the screen
        // calls as a timed task.
        scrollAnimation = Scroller.createLinear(val, target, dur); 
        scrollAnimation.start();
        wrapping = oldIndex != currentSelected;
        Screen f = getScreen();
        if(f != null) {
            f.addTimedTask((TimedTask)this);
        }
    }

    private void stopAnimation(){
        scrollAnimation = null;
        wrapping = false;
        Screen f = getScreen();
        if(f != null) {
            f.removeTimedTask((TimedTask)this);
        }
    }

    /**
     * Moves an edge item next to the selected one so a slide can wrap: with start true the last
     * item goes one width to its left, otherwise the first item goes one width to its right; with
     * width 240 and the selected item at 0, the last item lands at -240.
     */
    private void positionEdgeItem(boolean start){
        int s = getComponentCount();
        StatusEvent c = null;
        if(start) {
            c = getComponentAt(s - 1);
            c.setX(getComponentAt(selectedIndex).getX() - getWidth());
            itemOffsets[s - 1] = c.getX();
        } else  {
            c = getComponentAt(0);
            c.setX(getComponentAt(selectedIndex).getX() + getWidth());
            itemOffsets[0] = c.getX();
        }
    }

    /** Adds the item unless it is already in the container, and shows it. */
    public void add(ContainerListener ci) {
        // An item that is already present is only selected, so duplicates never enter the list.
        if (!items.contains(ci)) {
            addSwipeItem(ci);
        }
        selectItem(ci);
    }

    public boolean contains(ContainerListener ci) {
        return items.contains(ci);
    }

    public int getCount() {
        return items.size();
    }

    public ContainerListener getCurrent() {
        return getSelectedItem();
    }

    public void setCurrent(ContainerListener ci) {
        selectItem(ci);
    }

    public void activate(ContainerListener ci) {
        selectItem(ci);
    }

    /** The item shown now; it decides whether a drag may leave it. */
    public ContainerListener getListener() {
        return getSelectedItem();
    }

    /**
     * These static accessors give package classes read and write access to the drag and slide
     * state without public setters.
     */
    static boolean isAnimating(ContainerRegistry r) {
        return r.scrollAnimation != null;
    }

    static int getPressX(ContainerRegistry r) {
        return r.pendingIndex;
    }

    static void setPressX(ContainerRegistry r, int x) {
        r.pendingIndex = x;
    }

    static int getLastX(ContainerRegistry r) {
        return r.lastIndex;
    }

    static void setLastX(ContainerRegistry r, int x) {
        r.lastIndex = x;
    }

    static boolean isDragging(ContainerRegistry r) {
        return r.dragging;
    }

    static void setDragging(ContainerRegistry r, boolean dragging) {
        r.dragging = dragging;
    }

    static int getIndex(ContainerRegistry r) {
        return r.selectedIndex;
    }

    static void setIndex(ContainerRegistry r, int index) {
        r.selectedIndex = index;
    }

    /**
     * Increment and decrement do no bounds check; the callers must keep the index within the
     * items.
     */
    static void incrementIndex(ContainerRegistry r) {
        r.selectedIndex++;
    }

    static void decrementIndex(ContainerRegistry r) {
        r.selectedIndex--;
    }

    static int[] getPositions(ContainerRegistry r) {
        return r.itemOffsets;
    }

    static void setPositions(ContainerRegistry r, int[] positions) {
        r.itemOffsets = positions;
    }

    /**
     * When oldIndex differs from currentSelected the slide is marked as wrapping, which makes tick
     * notify the new item when the slide ends.
     */
    static void startSlide(ContainerRegistry r, int val, int target, int dur, int oldIndex, int currentSelected) {
        r.startAnimation(val, target, dur, oldIndex, currentSelected);
    }

    static void markEdge(ContainerRegistry r, boolean start) {
        r.positionEdgeItem(start);
    }
}
