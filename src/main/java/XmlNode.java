import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of a parsed XML tree: an element with a name, attributes and children, or a text node.
 */
public class XmlNode {

    private String name;
    private boolean textNode;
    private Hashtable attributes;
    private Vector children;
    private XmlNode parent;
    private Handler controller;

    /** Comments and declarations are parsed into ignored nodes, which are not added to the tree. */
    boolean ignored;

    public XmlNode() {
    }

    public XmlNode(String name) {
        this.name = name;
    }

    /**
     * With isText true the string is the text of a text node.
     */
    public XmlNode(String text, boolean isText) {
        // A text node keeps its text in name, so getName returns the text as well.
        this.name = text;
        this.textNode = isText;
    }

    public String getName() {
        return name;
    }

    public boolean isText() {
        return textNode;
    }

    /**
     * The text of a text node; null for an element.
     */
    public String getText() {
        return textNode ? name : null;
    }

    public void addChild(XmlNode child) {
        // The child list is made on the first add; getChildCount and getChildAt treat a missing
        // list as empty.
        if (children == null) {
            children = new Vector();
        }
        children.addElement(child);
        // The parent link is overwritten, but a former parent keeps the child in its list.
        child.parent = this;
    }

    public XmlNode getChildAt(int index) {
        // A negative or too large index returns null instead of throwing.
        if (children == null || index < 0 || index >= children.size()) {
            return null;
        }
        return (XmlNode) children.elementAt(index);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public XmlNode getParent() {
        return parent;
    }

    /**
     * Stores an attribute. Returns 0 when accepted; subclasses return 1 for an unsupported
     * attribute and 2 for an invalid value.
     */
    public int setAttribute(String attribute, String value) {
        // The table is made lazily, so getAttributes returns null until the first attribute is
        // set.
        if (attributes == null) {
            attributes = new Hashtable();
        }
        // A repeated attribute replaces the earlier value. Hashtable throws NullPointerException
        // for a null name or value.
        attributes.put(attribute, value);
        return 0;
    }

    public String getAttribute(String attribute) {
        return attributes == null ? null : (String) attributes.get(attribute);
    }

    public Hashtable getAttributes() {
        return attributes;
    }

    public Handler getController() {
        return controller;
    }

    public void setController(Handler controller) {
        this.controller = controller;
    }

    public String toString() {
        return textNode ? "TEXT:" + name : "<" + name + ">";
    }
}
