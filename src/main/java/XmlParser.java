/*
 * Parses XML-like text from a Reader into a tree of XmlNode objects. parse wraps the input in a
 * synthetic ROOT node, parseContent gathers text and children until its element's close tag, and
 * parseTag reads one tag's name and attributes, then recurses into parseContent for the body.
 * Comments, declarations and CDATA are read by parseUntil, and problems go to error, which throws
 * only when a registered listener refuses them.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public class XmlParser {
	/**
	 * Sentinel that parseTag returns on '</'; the caller then reads the closing name itself.
	 */
	private static final XmlNode END_TAG = new XmlNode();
	private boolean strict;
	private Hashtable entities;
	XmlErrorListener errorListener;

	protected String getFormatName() {
		return "XML";
	}
	
	/**
	 * Names are stored without their & and ; marks, so "&nbsp;" and "nbsp" share one key.
	 */
	public void addEntity(String name, int value) {
		if (entities == null)
			entities = new Hashtable();
		entities.put(trimEntity(name), new Integer(value));
	}
	
	private static String trimEntity(String name) {
		if (name.startsWith("&"))
			name = name.substring(1);
		if (name.endsWith(";"))
			name = name.substring(0, name.length() - 1);
		return name;
	}
	
	/**
	 * An unknown name is reported and, unless the listener refuses it, kept literally as "&name;".
	 */
	protected String resolveEntity(String name) {
		try {
			return CharEntities.resolve(name, false, entities);
		} catch (IllegalArgumentException e) {
			error(UNRECOGNIZED_CHAR_CODE, null, null, null, "Unrecognized char entity: " + name);
			return "&" + name + ";";
		}
	}
	
	public XmlNode parse(Reader r) {
		strict = false;
		XmlNode ele = createNode("ROOT");
		try {
			parseContent(ele, r);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty document returns null; with several top-level nodes only the first is returned
		// and the rest are reported.
		if (ele.getChildCount() == 0) {
			error(NO_ROOT_ELEMENT, null, null, null, "XML document contains no root element.");
			return null;
		} else if (ele.getChildCount() > 1) {
			String rootsLog = "";
			for (int i = 1; i < ele.getChildCount(); i++)
				rootsLog += ele.getChildAt(i).getName() + ",";
			if (rootsLog.endsWith(","))
				rootsLog = rootsLog.substring(0, rootsLog.length() - 1);
			XmlNode firstRootNode = ele.getChildAt(0);
			String rootName = firstRootNode.isText() ? "TEXT:" + firstRootNode.getText() :
				firstRootNode.getName();
			error(MULTIPLE_ROOT_ELEMENTS, null, null, null, 
					"XML document contains multiple root elements, only the first " +
					"root (" + rootName + ") will be used. Excessive roots: " + rootsLog );
		}
		return ele.getChildAt(0);
	}

	protected XmlNode createNode(String tag) {
		return new XmlNode(tag);
	}
	
	protected XmlNode createTextNode(String text) {
		return new XmlNode(text, true);
	}
	
	protected void onText(String text) {
		
	}
	
	protected boolean isSupportedTag(String tag) {
		return true;
	}
	
	protected void onCloseTag(String tag) {
		// does nothing
	}
	
	protected void onAttribute(String tag, String attr, String value) {
		// does nothing
	}
	
	/**
	 * Leading whitespace is not stored but sets spaceBefore, which adds one space once text
	 * starts; after that every character is kept, so "  ab c<" yields " ab c". On '<' pending text
	 * is flushed as a text node, or to onText when ele is null.
	 */
	protected void parseContent(XmlNode ele, Reader r) throws IOException {
		int read;
		char read2;
		String current = null;
		String entity = null;
		boolean spaceBefore = false;
		read = r.read();
		read2 = (char) read;
		// read() returns -1 at end of stream.
		while (read != -1) {
			if (read2 == '<') {
				if (current != null) {
					// An entity still open at a tag stays literal: "a&b<" gives "a&b".
					if (entity != null) {
						current += "&" + entity;
						entity = null;
					}
					if (spaceBefore)
						current = " " + current;
					if (ele != null)
						ele.addChild(createTextNode(current));
					else
						onText(current);
					current = null;
					spaceBefore = false;
				}
				// Ignored nodes such as comments and declarations are read but not attached; CDATA
				// arrives as a text node and is attached.
				XmlNode tag = parseTag(r);
				// end tag
				if (tag == END_TAG) {
					// The closing name is matched against ele without regard to case; a mismatch
					// is reported unless the name is a void tag, then skipped, so in "<a><b></a>"
					// the </a> is used up inside b.
					String closeTag = "";
					int read3;
					for (read3 = r.read(); read3 != '>' && read3 != -1; read3 = r.read())
						closeTag += (char)read3;
					if (strict)
						onCloseTag(closeTag);
					{
						if (ele != null)
							if (closeTag.equalsIgnoreCase(ele.getName()))
								// end of content
								break;
							else if (!isVoidTag(closeTag))
								error(MISSING_CLOSING_TAG, ele.getName(), null, null, 
										"Malformed XML - no appropriate closing tag for " + ele.getName());
					}
				} else
					//child
					if ((ele != null) && !tag.ignored)
						ele.addChild(tag);
			}
			//text state and current==null means we are not in the beginning of a word (whitespace)
			else if (current != null) {
				// in the middle of a char entity
				if (entity != null)
					 if (read2 == ';') {
						current = current + (resolveEntity(entity));
						entity = null;
					} else
						entity = entity + read2;
				else if (read2 == '&')
					entity = "";
				else current = current + read2;
			} else if (!isWhitespace(read2)) {
				if (read2 == '&')
					entity = current = "";
				else current = "" + read2;
			} else {
				spaceBefore = true;
			}
			
			read = r.read();
			read2 = (char) read;
		}
	}
	
	protected boolean isWhitespace(char ch) {
		return ch == ' ' || ch == '\n' || ch == '\t' || ch == '\n' || ch == '\r';
	}
	
	private static final int 
		ILLEGAL_TAG_CODE          = 0,
		ATTRIBUTE_NOT_SUPPORTED   = 1,
		INVALID_ATTRIBUTE         = 2,
		UNRECOGNIZED_CHAR_CODE    = 4,
		UNEXPECTED_TAG_CLOSING    = 5,
		MISSING_TAG_CLOSING       = 6,
		MULTIPLE_ROOT_ELEMENTS    = 7,
		NO_ROOT_ELEMENT           = 8,
		MISSING_CLOSING_TAG       = 3;
	
	/**
	 * Called just after '<'. Returns END_TAG for '</', parseUntil's result for '<!' and '<?'
	 * forms, and otherwise a new element with its attributes set and, unless void or closed by
	 * '/>', its body parsed.
	 */
	protected XmlNode parseTag(Reader r) throws IOException {
		String tag = "", attr = "", endValue = null;
		int read2, read3;
		XmlNode ele = null;
		read2 = r.read();
		// end tag
		if (read2 == '/') {
			return END_TAG;
		} else if (read2 == '!') {
			// '<!--' starts a comment and '<![C' a possible CDATA section; other '<!' forms such
			// as a doctype are skipped to '>'.
			read2 = r.read();
			read3 = r.read();
			if (read2 == '-' && read3 == '-') 
				return parseUntil(r, "-->");
			// CDATA
			else if (read2 == '['  && read3 == 'C') {
				read2 = r.read();
				// Matches the rest of "[CDATA[" without reading past its last character, so the
				// section's first character is kept; a partial match is skipped to '>'.
				int matched = 0;
				while (matched < "DATA[".length() && read2 == "DATA[".charAt(matched)) {
					matched++;
					if (matched < "DATA[".length())
						read2 = r.read();
				}
				if (matched == "DATA[".length())
					return parseUntil(r, "]]>");
				else
					return parseUntil(r, ">");
			} else {
				return parseUntil(r, ">");
			}
		} // processing instructions
		else if (read2 == '?') {
			return parseUntil(r, ">");
		}
		while (isWhitespace((char)read2))
			read2 = r.read();
		while (read2 != -1 && !isWhitespace((char)read2) && 
		        read2 != '>' && read2 != '/') {
			tag += (char)read2;
			read2 = r.read();
		}
		while (isWhitespace((char)read2))
			read2 = r.read();
		{
			boolean tagSupported = true;
			// Only the next line depends on strict; the lower-casing always runs, so element names
			// in the tree are lower case.
			if (strict)
				tagSupported = isSupportedTag(tag);
				// START TAG
				tag = tag.toLowerCase();
				if (!strict)
					ele = createNode(tag);
				// A rejected, non-ignorable tag is skipped to '>' and, unless it ended with '/',
				// on to its closing tag, found with letters folded to lower case, dropping its
				// content.
				if (!tagSupported || !isAllowedTag(ele)) {
					error(ILLEGAL_TAG_CODE, tag, null, null, 
					    "The tag '" + tag + "' is not supported in " + getFormatName());
					
					if (!tagSupported || !isIgnorableTag(ele)) {
						// skip this tag
						char prev = (char)read2;
						while (read2 != '>' && read2 != -1) {
							prev = (char)read2;
						    read2 = r.read();
						}
						if (prev != '/') {
							String closing = "</" + tag + ">";
							for (int i = 0, c = 0; i < closing.length() && c != -1; ) {
								char ch = (char)(c = r.read());
								if (ch >= 'A' && ch <= 'Z')
									// to lower case
									ch = (char)(ch - 'A' + 'a');
								if (ch ==  closing.charAt(i))
									i++;
								else
									i = 0;
							}
						}
						return ele;
					}
				}
				// tag ends here
				if (read2 == '>') {
					if (!isVoidTag(tag))
						parseContent(ele, r);
					return ele;
				} // single tag
				else if (read2 == '/') {
					// If '>' does not follow '/', MISSING_TAG_CLOSING is reported and the next
					// character starts an attribute name.
					read2 = r.read();
					if (read2 == '>') {
						if (strict)
							onCloseTag(tag);
						return ele;
					} else // \/ must be followed by >
						error(MISSING_TAG_CLOSING, tag, null, null, "XML malformed - no > after /");
				}
				while (true) {
				if (read2 == -1)
					return ele;
				// we are parsing the attr name
				attr = "" + (char)read2;
				read2 = r.read();
				while (read2 != -1 && !isWhitespace((char)read2) && 
				        read2 != '=' &&
						 read2 != '>'
						 ) {
					attr += (char)read2;
				    read2 = r.read();
				}
				// A '>' inside a name, as in "<a b>", ends the tag without setting the attribute.
				if (read2 == '>') {
					error(UNEXPECTED_TAG_CLOSING, tag, attr, null,
							"Unexpected tag closing in tag " + tag + ", attribute=" + attr);
					if (!isVoidTag(tag))
						parseContent(ele, r);
					return ele;
				}
				
				while (isWhitespace((char)read2))
					read2 = r.read();
				// A name with no '=' is reported and the loop restarts on the current character:
				// in "<a b c='1'>" b is dropped and c is read next.
				if (read2 != '=') {
					error(MISSING_TAG_CLOSING, tag, attr, null,
							"Unexpected character " + (char)read2 + ", expected '=' after attribute " + attr +
							" in tag " + tag);
					if (read2 == '>') {
						if (!isVoidTag(tag))
							parseContent(ele, r);
						return ele;
					}
					continue;
				}
				// we are parsing the attr value
				read2 = r.read();
				while (isWhitespace((char)read2))
					read2 = r.read();
	
				String attrValue = "";
				char quotType;
				// A quoted value ends at the same quote; a bare one already holds its first
				// character and ends at whitespace, '/' or '>'.
				if (read2 == '"' || read2 == '\'') {
					quotType = (char)read2;
				} else { 
					quotType = ' ';
					attrValue += (char)read2;
				}
				boolean finished = false;
				while (!finished) {
					read2 = r.read();
					if (read2 == -1)
						return ele;
					if (read2 == quotType) {
						finished = true;
						read2 = r.read();
					} else if (quotType == ' ' && 
							(read2 == '/' || read2 == '>' || isWhitespace((char)read2))) {
						finished = true;
					} else if (read2 == '&') {
						// A second '&' before ';' writes the open entity literally: "a&b&lt;"
						// gives "a&b" plus resolveEntity("lt").
						if (endValue != null)
							attrValue += "&" + endValue;
						endValue = "";
					} else if (endValue != null) {
						if (read2 == ';') {
							attrValue += resolveEntity(endValue);
							endValue = null;
						} else {
							endValue += ((char) read2);
						}
					}
					else
						attrValue += (char)read2;
				}

				if (endValue != null) {
					attrValue += "&" + endValue;
					endValue = null;
				}
				if (strict)
					onAttribute(tag, attr, attrValue);
				else {
					attr = attr.toLowerCase();
					int resultCode = ele.setAttribute(attr, attrValue);
					if (resultCode == ATTRIBUTE_NOT_SUPPORTED)
						error(resultCode, tag, attr, attrValue,
								"Attribute '" + attr + "' is not supported for tag '" 
								+ tag + "'.");
					else if (resultCode == INVALID_ATTRIBUTE)
						error(resultCode, tag, attr, attrValue,
								"Attribute '" + attr + "' in tag '"     +
								tag + "' has an invalid value (" + attrValue + ")");
				}

				// Next, '>' ends the tag and parses its body, '/>' closes it, and any other
				// character starts another attribute.
				while (isWhitespace((char)read2))
					read2 = r.read();
				if (read2 == '>') {
					if (!isVoidTag(tag))
						parseContent(ele, r);
					return ele;
				} // single tag
				else if (read2 == '/') {
					read2 = r.read();
					if (read2 == '>') {
						return ele;
					} else { 
						// \/ must be followed by >
						error(MISSING_TAG_CLOSING, tag, attr, attrValue, 
								"XML malformed - no > after /");
					}
				}
			}
		}
	}
	
	/**
	 * When a partial match breaks, the matched prefix plus the new character moves into text until
	 * the rest again prefixes endChars, so overlapping ends are found: for "-->" the input "a--->"
	 * gives "a-". At end of input an unfinished match is dropped.
	 */
	protected XmlNode parseUntil(Reader r, String endChars) throws IOException {
		int matchCounter = 0;
		String text = "";
		boolean finished = false;
		while (!finished) {
			int read = r.read();
			if (read == -1)
				break;
			char ch = (char)read;
			if (ch == endChars.charAt(matchCounter)) {
				matchCounter++;
				if (matchCounter == endChars.length())
					finished = true;
			} else {
				String pending = endChars.substring(0, matchCounter) + ch;
				while (pending.length() > 0 && !endChars.startsWith(pending)) {
					text += pending.charAt(0);
					pending = pending.substring(1);
				}
				matchCounter = pending.length();
			}
		}
		// Comments and '>'-ended forms become ignored nodes holding the text in a content
		// attribute; "]]>" text becomes a plain text node. In strict mode null is returned.
		String tagName = null;
		if (endChars.equals("-->"))
			tagName = "comment";
		else if (endChars.equals(">"))
			tagName = "XML declaration";
		else {
			if (strict) {
				onText(text);
				return null;
			}
			return createTextNode(text);
		}
		if (strict)
			return null;
		else {
			XmlNode ent = createNode(tagName);
			ent.setAttribute("content", text);
			ent.ignored = true;
			return ent;
		}
	}
	
	/**
	 * Void tags get no body parsed and raise no error for a stray closing tag.
	 */
	protected boolean isVoidTag(String tag) {
		return false;
	}
	
	/**
	 * Without a listener problems are ignored; a listener returning false turns the message into
	 * an IllegalArgumentException that escapes parse.
	 */
	protected void error(int code, String tag, String attr, String attrVal, String msg) {
		if (errorListener != null && !errorListener.onError(code, tag, attr, attrVal, msg)) 
			throw new IllegalArgumentException(msg);
	}

	protected boolean isAllowedTag(XmlNode ele) {
		return true;
	}
	
	protected boolean isIgnorableTag(XmlNode ele) {
		return true;
	}
	
	public void setErrorListener(XmlErrorListener listener) {
		this.errorListener = listener;
	}
}
