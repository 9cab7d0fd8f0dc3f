/**
 * An element or text node of an XHTML-MP page. Elements know their tag id, the index of their
 * name in TAG_NAMES, or -1 for a tag this view does not support.
 */
public class HtmlElement extends XmlNode {

    /** The supported tags; the index is the tag id. */
    static final String[] TAG_NAMES = {
        "a", "area", "b", "base", "basefont", "big", "blockquote", "body", "br", "button",
        "caption", "center", "cite", "code", "dd", "div", "dl", "dt", "em", "fieldset",
        "font", "form", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr",
        "html", "i", "img", "input", "label", "legend", "li", "link", "map", "meta",
        "noscript", "object", "ol", "optgroup", "option", "p", "param", "pre", "samp", "select",
        "small", "span", "strike", "strong", "style", "sub", "sup", "table", "td", "textarea",
        "th", "title", "tr", "tt", "u", "ul", "var"
    };

    /** Tag id of the style element, whose content is CSS. */
    static final int TAG_STYLE = 54;

    /**
     * A text node keeps -1, because setTagName is not called for it.
     */
    private int tagId = -1;

    public HtmlElement(String name) {
        super(name);
        setTagName(name);
    }

    public HtmlElement(String text, boolean isText) {
        super(text, isText);
        if (!isText) {
            setTagName(text);
        }
    }

    /**
     * The tag id is the position in TAG_NAMES. Inserting a name shifts every later id, so
     * TAG_STYLE must stay at the index of "style" (54). Matching ignores case, and a null name
     * gives -1.
     */
    private void setTagName(String name) {
        tagId = -1;
        if (name == null) {
            return;
        }
        for (int i = 0; i < TAG_NAMES.length; i++) {
            if (TAG_NAMES[i].equalsIgnoreCase(name)) {
                tagId = i;
                break;
            }
        }
    }

    /**
     * The index of the tag in TAG_NAMES, -1 for an unsupported tag or a text node.
     */
    public int getTagId() {
        return tagId;
    }
}
