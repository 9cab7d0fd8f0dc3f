import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds panel content from an XML document read with a relaxed pull parser, and collects links
 * and at most one back link along the way. Each instance keeps state, so it handles one parse at a
 * time.
 */
public class DoxParser{

/**
 * Keeps track of the links read amidst parsing.
 */
private Vector links = new Vector();
/** Refers to the read back link. */
private Link   backLink = null;

/**
 * Keeps track of the open tags.
 */
final Vector stack = new Vector();

/**
 * Relies on parse pushing a root state before any tag is read.
 */
private ParseState peek(){
	return (ParseState) stack.elementAt(stack.size() - 1);
}

private void pop(){
	stack.removeElementAt(stack.size() - 1);
}

private String targetId = null;

private void push(ParseState state){
	stack.addElement(state);
}

/**
 * Always a new array, and empty when no links were read.
 */
public Link[] getLinks(){
	Link[] result = new Link[links.size()];
	if(links.size() > 0)
		links.copyInto(result);
	return result;
}

/**
 * Returns the link of type back.
 * <p>
 * @return The back link.<br>
 *         Can be null.
 */
public Link getBackLink(){
	return backLink;
}

/**
 * Optional targetId only show these tags' texts inside dox
 * 
 * @param targetId
 */
public void setTargetId(String targetId){
	this.targetId = targetId;
}

/**
 * <p>
 * @param panel
 * @param fileName
 * @param values
 * @throws java.io.UnsupportedEncodingException
 * @throws java.io.IOException in case of an io error
 * @throws ParseException in case of a parse error.
 */
public void parse(Panel   panel,
				  String fileName,
				  Hashtable values)
		   throws UnsupportedEncodingException,
				  IOException,
				  ParseException{
	// In a packaged build the "/dox" prefix is dropped, e.g. "/dox/help.dox" becomes "/help.dox".
	if(fileName.startsWith("/dox") && ByteUtil.isPackaged()){
		fileName = fileName.substring("/dox".length());
	}

	// Reset here so that repeated parse calls on one instance start from an empty state.
	stack.removeAllElements();
	links.removeAllElements();
	backLink = null;

	InputStream in = null;
	try{
		in = Device.getInstance().openResource(DoxParser.selfClass == null ? (DoxParser.selfClass = DoxParser.class)
												 : DoxParser.selfClass,
										 fileName);
		PullParser parser = new PullParser();
		parser.setInput(in, null);
		parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);

		// Root state with no tag and no parent, the bottom of the stack for top-level tags.
		push(new ParseState(null, null));

		StringBuffer buffer = new StringBuffer();
		int          type   = -1;
		// 1 marks the end of the document
		while((type = parser.next()) != 1)
			switch(type){
				case 2: // start tag
					String curTag = parser.getName();
					curTag = curTag.toLowerCase();

					ParseState curState = new ParseState(curTag, peek());
					push(curState);

					int attrCount = parser.getAttributeCount();
					for(int i = 0, cnt = attrCount; i < cnt; i++){
						String curAttr = parser.getAttributeName(i);

						// check out if there is any show if condition that hides the text as the value is not set
						if(curAttr.equals("dontshowifset")){
							// Once a tag is hidden, no later condition can show it again.
							// dontshowifset hides the tag when any key of values occurs in its
							// value.
							if(curState.hidden == false){
								String attrVal = parser.getAttributeValue(i);
								if(attrVal != null)
									curState.hidden = containsAnyKey(attrVal, values);
							}
						}
						else if(curAttr.equals("showifset")){
							if(curState.hidden == false){
								String attrVal = parser.getAttributeValue(i);
								if(attrVal != null)
									curState.hidden = !containsAnyKey(attrVal, values);
							}
						}

						// With a targetId set, each attribute read while the tag is still visible
						// hides it, unless that attribute is an id equal to targetId, ignoring
						// case. A tag without attributes is left as it is.
						if(targetId != null && curState.hidden == false){
							// ignore tags in case there is a target id and the current id does
							// not match
							curState.hidden = true;

							if(curAttr.equals("id")){
								// found the current one now it is ok
								String attrVal = parser.getAttributeValue(i);
								if(attrVal != null)
									curState.hidden = !attrVal.equalsIgnoreCase(targetId);
							}
						}
					}

					if(curTag.equals("include")){
						String source = null;
						for(int i = 0, cnt = attrCount; i < cnt; i++){
							String curAttr = parser.getAttributeName(i);
							if(curAttr.equals("source"))
								source = parser.getAttributeValue(i);
						}

						// An include without a source aborts the whole parse.
						if(source == null)
							throw new IOException("missing include attribute!");

						// A separate parser keeps the included file from touching this stack and
						// link list. Links in the included file are not added to this one.
						DoxParser innerParser = new DoxParser();
						innerParser.setTargetId(targetId);
						innerParser.parse(curState.panel, source, values);
						// The include's end tag still arrives later and pops curState.
						continue;
					}

					if(curTag.equals("link")){
						String  name   = null;
						String  target = null;
						String  type_  = null;
						String  img    = null;
						boolean back   = false;
						for(int i = 0, cnt = attrCount; i < cnt; i++){
							String curAttr = parser.getAttributeName(i);
							if(curAttr.equals("name"))
								name = parser.getAttributeValue(i);
							else if(curAttr.equals("target"))
								target = parser.getAttributeValue(i);
							else if(curAttr.equals("type"))
								type_ = parser.getAttributeValue(i);
							else if(curAttr.equals("image"))
								img = parser.getAttributeValue(i);
						}

						// Both name and target are required.
						if(name == null || target == null)
							throw new IOException("missing link attribute!");

						if(type_ != null){
							if(type_.equals("back"))
								back = true;
						}

						Bitmap image = null;
						if(img != null)
							image = resolveImage(img, values);

						final Link link = new Link(name,
												   target,
												   image,
												   back);
						// Only the last back link is kept. All other links are kept in document
						// order.
						if(back)
							backLink = link;
						else
							links.addElement(link);

						continue;
					}

					if(curTag.equals("p")){
						addHorizontalRule(curState, curState.panel, false);
					}

					if(curTag.equals("b") || curTag.equals("strong")){
						Font f = curState.font;
						curState.font = Font.getFont(f.getFace(),
												 1,
												 f.getSize());
					}

					// h1 .. h6
					if(curTag.equals("h1") || curTag.equals("h2") || curTag.equals("h3") ||
					   curTag.equals("h4") || curTag.equals("h5") || curTag.equals("h6")){
						addHorizontalRule(curState, panel, false);
						Font f = curState.font;
						curState.font = Font.getFont(f.getFace(),
												 1,
												 f.getSize());

						for(int i = 0, cnt = attrCount; i < cnt; i++){
							String curAttr = parser.getAttributeName(i);

							if(curAttr.equals("image") && curState.hidden == false){
								Bitmap image = resolveImage(parser.getAttributeValue(i), values);
								LabelComponent istr = new LabelComponent(image);
								istr.getStyle().setMargin(0, 0, 0, 0);
								istr.setFocusable(false);

								curState.panel.setLayout(new BorderLayout(BorderLayout.X_AXIS));
								curState.panel.add(istr);
							}
						}
					}

					for(int i = 0, cnt = attrCount; i < cnt; i++){
						String curAttr  = parser.getAttributeName(i);
						String curValue = parser.getAttributeValue(i);

						// 0 = center, 1 = left, 2 = right
						if(curAttr.equals("align")){
							// Any other align value leaves the current alignment unchanged.
							if(curValue.equals("center"))
								curState.align = 0;
							else if(curValue.equals("left"))
								curState.align = 1;
							else if(curValue.equals("right"))
								curState.align = 2;
						}
					}

					if(curTag.equals("img"))
						for(int i = 0, cnt = attrCount; i < cnt; i++){
							String curAttr = parser.getAttributeName(i);

							if(curAttr.equals("source")){
								Bitmap image = resolveImage(parser.getAttributeValue(i), values);
								ImageBlock img = new ImageBlock(this, image, curState.align, null);
								img.getStyle().setMargin(0, 0, 0, 0);
								img.setFocusable(false);

								curState.panel.add(img);
							}
						}

					break;

				case 4: // text
					String curText = parser.getText();
					if(curText != null){
						curText = curText.trim();
						// Each non-empty trimmed piece gets a leading space, e.g. "a" then "b"
						// gives " a b".
						if(curText.length() > 0)
							buffer.append(' ').append(curText);
					}

					break;

				case 3: // end tag
					String endTag = parser.getName();
					endTag = endTag.toLowerCase();

					// The state on top is the one that this element's start tag pushed.
					curState = peek();

					if(endTag.equals("list")){
						LabelComponent img = new PaintedIcon(this, "x");
						img.getStyle().setMargin(0, 0, 0, 0);
						img.setFocusable(false);

						StatusEvent text = createText(buffer, curState, values);
						buffer.setLength(0);
						if(text != null)
							curState.panel.add(text);

						addHorizontalRule(curState, curState.panel, true);
					}

					// Text is flushed at these end tags so it takes the font and alignment of the
					// element being closed.
					if(endTag.equals("p") || endTag.equals("b") || endTag.equals("strong") ||
					   endTag.equals("h1") || endTag.equals("h2") || endTag.equals("h3") ||
					   endTag.equals("h4") || endTag.equals("h5") || endTag.equals("h6")){
						StatusEvent text = createText(buffer, curState, values);
						buffer.setLength(0);
						if(text != null)
							curState.panel.add(text);

						addHorizontalRule(curState, curState.panel, false);
					}

					if(endTag.equals("pp")){
						StatusEvent text = createText(buffer, curState, values);
						buffer.setLength(0);
						if(text != null)
							curState.panel.add(text);
					}

					// Each visible element's panel is added to the top-level panel, at any nesting
					// depth.
					if(curState.hidden == false){
						panel.add(curState.panel);
					}

					pop();
					break;
			}
	} finally{
		// Close errors are ignored so they cannot replace an exception from the parse itself.
		try{
			if(in != null)
				in.close();
		} catch(Throwable ige){
		}
	}
}

/**
 * Adds a horizontal rule to the panel.
 * <p>
 * @param state The current state.
 * @param panel The panel to add to.
 * @param list True if the rule ends a list.
 */
private void addHorizontalRule(ParseState state,
							   Panel    panel,
							   boolean list){
	LabelComponent ico = new HaloPainter(this, "x", list);
	ico.getStyle().setPadding(0, 0, 0, 0);
	ico.getStyle().setMargin(0, 0, 0, 0);
	ico.setPreferredSize(new Rect(Device.getInstance()
												   .getScreenWidth(),
											state.font.getHeight() / 2));
	panel.add(ico);
}

/**
 * Get either a specific image or some image of a given key.
 * <p>
 * @param source
 * @param keys
 * @return The resolved image.
 */
private Bitmap resolveImage(String source, Hashtable keys)
					 throws IOException{
	Bitmap image = null;
	// Only sources containing '$' are looked up. A Bitmap stored under the whole source string is
	// used as it is; otherwise keys are substituted into the path before loading.
	if(source.indexOf('$') != -1 && keys != null){
		Object  imgKey = keys.get(source);
		boolean belem  = false;
		if(imgKey instanceof Bitmap){
			belem = true;
			image = (Bitmap)imgKey;
		}

		if(belem == false){
			source = substitute(source, keys);
		}
	}

	if(image == null){
		image = Bitmap.load(source);
	}
	return image;
}

/**
 * Checks if at least one key occurs in a string.
 * <p>
 * @param string The string the keys are checked to occur in.
 * @param keys The keys that are checked for.
 * @return True if at least one of the keys appears in a string.
 */
private boolean containsAnyKey(String string, Hashtable keys){
	// This is a substring test, so the key "a" matches "bad". A null string or null keys gives
	// false.
	if(keys != null && string != null){
		Enumeration e = keys.keys();
		while(e.hasMoreElements()){
			String curKey = (String)e.nextElement();
			int    found  = string.indexOf(curKey);
			if(found >= 0)
				return true;
		}
	}

	return false;
}

/**
 * Substitutes 'key' occurrences in a string to 'key value'.
 * <p>
 * @param text The string that should be substituted. 
 * @param hashT The hashtable containing key-key value association.
 * @return The substituted string.
 */
private String substitute(String text, Hashtable hashT){
	// Replaces every occurrence of each key, resuming the scan after the inserted text each time.
	// With {"$u" -> "bob"}, "$u@$u" becomes "bob@bob".
	if(hashT != null){
		Enumeration e = hashT.keys();
		while(e.hasMoreElements()){
			String curKey  = (String)e.nextElement();
			int    curFound = text.indexOf(curKey);
			while(curFound != -1){
				StringBuffer curBuf = new StringBuffer();
				String       word   = hashT.get(curKey).toString();
				curBuf.append(text.substring(0, curFound))
				.append(word)
				.append(text.substring(curFound + curKey.length()));

				text = curBuf.toString();
				curFound = text.indexOf(curKey, curFound + word.length());
			}
		}
	}

	return text;
}

/**
 * Create a text.
 * <p>
 * @param buffer A string buffer that contains the text to display.<br>
 *          If no text was added to the buffer or the buffer is
 *          null, null is returned.
 * @param curState The state of the buffer containing font and
 *          alignment.
 * @param keys Keys that might be replaced in the text.
 * @return The created text if any.
 */
private StatusEvent createText(StringBuffer buffer,
											 ParseState curState,
											 Hashtable keys){
	if(buffer != null && buffer.length() > 0){
		String text = substitute(buffer.toString(), keys);
		TextRun evnt = new TextRun();
		evnt.setAlignment(curState.align);
		evnt.getStyle().setPadding(0, 0, 0, 0);
		evnt.getStyle().setMargin(0, 0, 0, 0);
		evnt.getStyle().setFont(curState.font);

		evnt.setFocusable(false);
		evnt.setEditable(false);
		evnt.setScrollable(false);
		evnt.setText(text);

		// The buffer is emptied here as well, so a second flush adds nothing.
		buffer.setLength(0);
		return evnt;
	}

	return null;
}

static Class selfClass;

/**
 * Turns a missing class into the unchecked NoClassDefFoundError, so it can run inside a static
 * initializer.
 */
static Class loadClass(String className){
	try{
		return Class.forName(className);
	} catch(ClassNotFoundException e){
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
