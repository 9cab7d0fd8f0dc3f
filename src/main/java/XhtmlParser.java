/*
 * Adapts a generic XML parser to XHTML. It builds HtmlElement nodes, registers two extra named
 * entities, and treats a fixed list of tag names as void. Entities are resolved through
 * CharEntities, with the parent's resolution as fallback. When the paired component has CSS
 * enabled, the content of the element with tag id 54 goes to the CSS parser and the resulting
 * style sheet is added to the component. parseContent reads the component, so setComponent must
 * pair one before parsing.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class XhtmlParser extends XmlParser {
    Activity component;
    private static String[] EMPTY_ELEMENTS = { "br", "link", "meta", "base",
            "area", "basefont", "col", "frame", "hr", "img", "input",
            "isindex", "param" };

    public XhtmlParser() {
        // The entities are registered by code point.
        addEntity("bull", 8226);
        addEntity("euro", 8364);
    }

    void setComponent(Activity activity) {
        // A component can be paired only once. Passing null is always allowed and clears the
        // pairing, so another component can then be set.
        if ((activity != null) && (this.component != null)) {
            throw new IllegalStateException(
                    "This HTMLParser is already paired with an HTMLComponent");
        }
        this.component = activity;
    }

    protected void parseContent(XmlNode element, Reader reader) throws IOException {
        if ((this.component.cssEnabled)
                && (((HtmlElement) element).getTagId() == 54)) {
            StyleSheet styleSheet = CssParser.getInstance()
                    .parse(reader, null, this.component, null);
            this.component.addStyleSheet(styleSheet);
        } else {
            super.parseContent(element, reader);
        }
    }

    protected XmlNode createNode(String name) {
        return new HtmlElement(name);
    }

    protected XmlNode createTextNode(String name) {
        return new HtmlElement(name, true);
    }

    protected String resolveEntity(String name) {
        try {
            // Names unknown to CharEntities fall back to the parent's resolution instead of
            // failing the parse.
            return CharEntities.resolve(name, true, null);
        } catch (IllegalArgumentException e) {
            return super.resolveEntity(name);
        }
    }

    protected boolean isVoidTag(String name) {
        boolean result = false;
        // The scan stops at the first match. The comparison is case-sensitive, so "BR" is not
        // treated as void.
        for (int i = 0; (i < EMPTY_ELEMENTS.length) && !result; i++) {
            if (name.equals(EMPTY_ELEMENTS[i])) {
                result = true;
            }
        }
        return result;
    }

    public HtmlElement parse(InputStreamReader readerIN) {
        return (HtmlElement) super.parse(readerIN);
    }

    protected String getFormatName() {
        return "XHTML-MP 1.0";
    }
    
    @Override
    protected boolean isAllowedTag(XmlNode ln) {
        // Only elements with a known tag id, that is not -1, are allowed.
        return ((HtmlElement) ln).getTagId() != -1;
    }

    @Override
    protected boolean isIgnorableTag(XmlNode ln) {
        // The result is false only for an element with unknown tag id whose name is "script" in
        // any letter case; every other element counts as ignorable.
        return ((HtmlElement) ln).getTagId() != -1 || !ln.getName().equalsIgnoreCase("script");
    }
}
