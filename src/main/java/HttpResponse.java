/*
 * Holds one parsed HTTP response. parseStatusLine and then parseHeaders read the raw stream line
 * by line, filling the status fields and the header list; the body stream is attached separately
 * through setInputStream. Each line is read one byte at a time up to LF, its LF or CRLF ending is
 * stripped, and it is decoded with the given charset. shouldClose uses the headers and the status
 * line to decide whether the connection ends. getErrorMessage joins the status code and reason
 * with a plain-text rendering of the body made by htmlToText.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Response to an HTTP request: status line, headers and body.
 */

public class HttpResponse {

	private static final Logger log = Logger.getLogger( HttpResponse.class );
	
	
	/**
	 * The HTTP Request
	 */
	private HttpRequest request;
	
	/**
	 * The HTTP Headers
	 */
	private Headers headers = new Headers();

	/**
	 * The HTTP Status Line
	 */
	private String statusLine;
	
	/**
	 * The HTTP Version
	 */
	private String httpVersion;

	/**
	 * The HTTP Status Code
	 */
	private int statusCode = -1;
	
	/**
	 * The reason phrase supplied as part of the HTTP Status Line
	 */
	private String reasonPhrase;
	

	/**
	 * The body associated with the response
	 */
	private InputStream inputStream;
	
	/**
	 * The Connection 
	 */
	private HttpConnection config;

	
	/**
	 * @param request
	 */
	public HttpResponse(final HttpRequest request, final HttpConnection config) {
		this.request = request;
		this.config  = config;
	}

	
	/**
	 * @return the Request
	 */
	public HttpRequest getRequest() {
		return this.request;
	}
	
	/**
	 * @param inputStream the Input Stream to set
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * @return the headers
	 */
	public Headers getHeaders() {
		return this.headers;
	}


	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * @return the reason phrase of the status line
	 */
	public String getStatusText() {
		return this.reasonPhrase;
	}

	/**
	 * @return the statusLine
	 */
	public String getStatusLine() {
		return this.statusLine;
	}

	/**
	 * Connection: keep-alive takes priority over everything else. Otherwise the connection closes
	 * if Connection or Proxy-Connection is "close", or the status line starts with HTTP/1.0.
	 * Example: an HTTP/1.0 response that sends Connection: keep-alive returns false. With no
	 * headers and no parsed status line the result is false.
	 */
	public boolean shouldClose() {
		boolean httpClose = getHeaders().contains( "Connection" ) && getHeaders().getValue("Connection").equalsIgnoreCase( "close" );
		boolean proxyClose = getHeaders().contains( "Proxy-Connection" ) && getHeaders().getValue("Proxy-Connection").equalsIgnoreCase( "close" );
		boolean http10 = this.statusLine != null && this.statusLine.startsWith("HTTP/1.0");
		boolean keepAlive = getHeaders().contains( "Connection" ) && getHeaders().getValue("Connection").equalsIgnoreCase( "keep-alive" );
		if(keepAlive) {
			return false;
		} else if (httpClose || proxyClose || http10) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Example: with status 404 and reason "Not Found" the result starts "[404] Not Found\n",
	 * followed by the body text. statusCode stays -1 until a status line is parsed, so the bracket
	 * is then left out. Any failure while reading the body, including the ConnectionException
	 * thrown when no stream was set, is logged, and the message is returned without body text.
	 */
	public String getErrorMessage() {
		
		StringBuffer sb = new StringBuffer();
		if(this.statusCode > 0) {
			sb.append( "[" );
			sb.append( "" + this.statusCode );
			sb.append( "] " );
		}
		if(this.reasonPhrase != null) {
			sb.append( this.reasonPhrase );
			sb.append( "\n" );
		}
		try {
			InputStream is = getInputStream();
			if(is != null) {
				String s = htmlToText( is );
				if(s != null) {
					sb.append( s );
				}
			}
		}
		catch(Exception ex) {
			if(log.isErrorEnabled()) {
				log.errorCause( "problem getting error message.", ex );
			}
		}
		return sb.toString();
		
	}

	

	/**
	 * Flattens HTML to text with a pull parser that has namespace processing turned off; a failure
	 * to set that feature is ignored. A p or br start tag and a p end tag add a newline. A b end
	 * tag adds a colon unless the text already ends with one, so bold labels read "label:".
	 * Newlines inside text become spaces, and events other than those handled are ignored.
	 */
	public static final String htmlToText(InputStream in) throws Exception {
		
		PullParser p = new PullParser();
		
		try { p.setFeature( "http://xmlpull.org/v1/doc/features.html#process-namespaces", false ); } catch (Exception ex) { } 
		
		StringBuffer sb = new StringBuffer();
		// Two-element holder that getTextCharacters fills on each text event.
		int[] offset = new int[2];
		
		// A null encoding leaves the parser to determine it.
		p.setInput(in, null);
		int eventType = p.getEventType();
		while( true ) {
			if( eventType == 0) { // start of document
			
			} else if(eventType == 1) { // end of document
				break;
			} else if( eventType == 2) { // start tag
				if(p.getName().equalsIgnoreCase( "p" )) {
					sb.append('\n');
				} else if(p.getName().equalsIgnoreCase( "br" )) {
					sb.append('\n');
				}
			} else if( eventType == 3) { // end tag
				if(p.getName().equalsIgnoreCase( "p" )) {
					sb.append('\n');
				} else if(p.getName().equalsIgnoreCase( "b" )) {
					if(sb.length() > 0 && sb.charAt( sb.length()-1 ) != ':') {
						sb.append(':');
					}
				}
			} else if( eventType == 4) { // text
				char[] chars = p.getTextCharacters(offset);
				if(chars != null && offset[0] > -1 && offset[1] > -1) {
					for(int i=offset[0], l=offset[1]; i<l; i++) {
						if(chars[i] != '\n') {
							sb.append(chars[i]);
						} else {
							sb.append( ' ' );
						}	
					}
				}
			}
				
			eventType = p.next();
			
		}
	
		return sb.toString();
		
	}

	

	
	
	/**
	 * getInputStream
	 * 
	 * @return InputStream
	 */
	public InputStream getInputStream() throws ConnectionException {
		// Throws rather than returning null, so callers never get a null stream.
		if(this.inputStream == null) {
			throw new ConnectionException( Messages.getInstance().getMessage(192),  "No response available." );
		}
		return this.inputStream;
	}
	
	/**
	 * A StatusLine
	 * 
	 * <pre>
	 *	Status-Line = HTTP-Version<SP>Status-Code<SP>Reason-Phrase<CRLF>
	 *  HTTP-Version   = "HTTP" "/" 1*DIGIT "." 1*DIGIT
	 *  Status-Code    = 3DIGIT
	 *  Reason-Phrase  = *<TEXT, excluding CR, LF>
	 * </pre>
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ConnectionException
	 */
	public void parseStatusLine(InputStream in, String charset) throws IOException, ConnectionException {
		parseStatusLine(in, charset, null);
	}
		
	public void parseStatusLine(InputStream inputStream, String charset, UserPrompt prompt) throws IOException, ConnectionException {
		
		// The retry flag starts false, so the do loop body runs once.
		String line = null;
		boolean retry = false;
		int retryCount = 0;
		do {
			
			if(log.isDebugEnabled()) { log.debug( "reading status line.." ); }
			line = readLine(inputStream, charset, prompt);
			if(log.isDebugEnabled()) { log.debug( "status line read: '" + line + "'" ); }
			// A stream that yields no line at all means the server did not respond.
			if(line == null && retryCount == 0) {
				throw new ConnectionException( Messages.getInstance().getMessage(192), "The server failed to respond.", true );
			}
			if(line == null || isStatusLine(line)) {
				break;
			} else {
				retryCount++;
			}
			
		} while(retry && retryCount < 0);
		if(line != null && isStatusLine(line)) {
			if(log.isDebugEnabled()) { log.debug( "< " + line ); }
			// len is incremented together with off, so the version substring starts after any
			// leading whitespace. Example: "HTTP/1.1 200 OK" gives version "HTTP/1.1" (up to index
			// 8), the code "200" from index 9 to 12, and the reason "OK". "HTTP/1.1 204" has no
			// second space, so phraseIndex becomes the line length and the reason is "".
			int off = 0, len = 0, l = line.length();
			try {
				while(ByteUtil.isWhitespace(line.charAt(off))){
					off++;
					len++;
				}
				if(!"HTTP".equals(line.substring(off,off + 4))) {
					throw new ConnectionException( Messages.getInstance().getMessage(192), "Status-Line '" + line + "' does not start with HTTP" );
				}
				int i = line.indexOf(" ", off + 4);
				if(i <= 0) {
					throw new ConnectionException( Messages.getInstance().getMessage(192), "Unable to parse HTTP-Version from the status line: '" + line + "'" );
				}
				this.httpVersion = line.substring(len,i).toUpperCase();
				while(line.charAt(i) == ' ') i++;
				int phraseIndex = line.indexOf(" ", i);
				if(phraseIndex < 0) phraseIndex = l;
				try {
					this.statusCode = Integer.parseInt(line.substring(i,phraseIndex));
				}
				catch(NumberFormatException ex) {
					throw new ConnectionException( Messages.getInstance().getMessage(192), "Unable to parse status code from status line: '" + line + "'" );
				}
				int reasonIndex = phraseIndex + 1;
				if(reasonIndex < l) {
					this.reasonPhrase = line.substring(reasonIndex).trim();
				} else {
					this.reasonPhrase = "";
				}
			}
			catch(StringIndexOutOfBoundsException ex) {
				throw new ConnectionException( Messages.getInstance().getMessage(192), "Status-Line '" + line + "' is not valid" );
			}
			// statusLine is set only after a successful parse, so shouldClose's HTTP/1.0 check
			// sees only a validated line.
			this.statusLine = line;
			return;
		} else if(line != null && retryCount < 0) {
				retryCount++;
		} else {
			// A line that does not start with HTTP after leading whitespace ends here.
			throw new ConnectionException( Messages.getInstance().getMessage(192), "The server failed to respond with a valid HTTP response", true );
		}

		
	}
	
	
	/**
	 * Parses Headers
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ConnectionException
	 */
	public void parseHeaders(InputStream in, String charset) throws IOException, ConnectionException {
		parseHeaders(in,charset,null);
	}
	
	
	/**
	 * parses headers
	 * 
	 * @param inputStream
	 * @throws IOException
	 * @throws ConnectionException
	 */
	public void parseHeaders(InputStream inputStream, String charset, UserPrompt userPrompt) throws IOException, ConnectionException {
		
		// Reads lines until the end of the stream or a blank or whitespace-only line. A line
		// starting with a space or tab continues the current value and is joined with a single
		// space; a continuation before any header is dropped. Each new header line first flushes
		// the previous name and value into headers, and the last one is flushed after the loop.
		// Example: "X-A: 1" followed by "  2" gives X-A = "1 2". A line without a colon throws.
		String name = null;
		StringBuffer sb = null;
		
		String line;

		while( (line = readLine(inputStream, charset, userPrompt)) != null && line.trim().length() >= 1) {
            
			if (log.isDebugEnabled()) {
				// The Authentication-Info value is masked in the debug log.
				if(line.startsWith("Authentication-Info")) {
					log.debug("< Authentication-Info: ****");
				} else {
					log.debug("< " + line);
				}
			}

			if (line.charAt(0)==' ' || line.charAt(0)=='\t') {
                // fold line
				if(sb != null) {
					sb.append(' ');
					sb.append(line.trim());
				}
            } else {
                // flush buffer
				if(name != null ) {
					this.headers.add(name,sb.toString());
				}
				int ix = line.indexOf(":");
				if(ix < 0) {
					throw new ConnectionException( Messages.getInstance().getMessage(192), "Unable to parse header: " + line );
				}
				name = line.substring(0,ix).trim();
				sb = new StringBuffer(line.substring(ix+1).trim());
            }
		}
        // flush buffer
		if(name != null ) {
			this.headers.add(name,sb.toString());
		}


	}
	
	
	/**
	 * @param inputStream
	 * @return the bytes of the line including its line end, or null at end of stream
	 * @throws IOException
	 */
	private static byte[] readLineBytes(InputStream inputStream, UserPrompt userPrompt) throws IOException {
		
		// Reads a single byte at a time, so nothing past the line end is taken from the stream and
		// the body stays unread. The returned bytes include the LF. A final line without LF is
		// returned as is, and null comes back only when no byte was read.
		ByteBuilder bb = new ByteBuilder();
        int b;
		while((b = inputStream.read()) >= 0) {
			bb.write(b);
			if(b == '\n') {
				break;
			}
		}
		return (bb.size() == 0) ? null : bb.toByteArray();
		
	}
	
	/**
	 * Reads a line from the specified InputStream
	 * 
	 * @param inputStream
	 * @return String
	 * @throws IOException
	 */
	private static String readLine(InputStream inputStream, String charset, UserPrompt userPrompt) throws IOException {
		
		byte[] lineBytes = readLineBytes(inputStream, userPrompt);
        if (lineBytes == null) {
            return null;
        }
        int lineSize = lineBytes.length;
        int foundLineEnd = 0;
        // Removes a trailing LF, and also a CR directly before it; a CR elsewhere is kept.
        // Example: the bytes "OK\r\n" lose 2, leaving "OK".
        if (lineSize > 0 && lineBytes[lineSize - 1] == '\n') {
            foundLineEnd++;
            if (lineSize > 1 && lineBytes[lineSize - 2] == '\r') {
                foundLineEnd++;
            }
        }
        return new String(lineBytes, 0, lineSize - foundLineEnd, charset);
		
	}
	
	
	/**
	 * Checks for a status line
	 * 
	 * @param line
	 * @return boolean
	 */
	private static boolean isStatusLine(String line)  {
		// Skips leading whitespace and checks that the next four characters are "HTTP". An empty,
		// all-whitespace or too-short line triggers an index exception, which yields false.
		try {
			int i = 0;
			while(ByteUtil.isWhitespace(line.charAt(i))) {
				i++;
			}
			return "HTTP".equals(line.substring(i,i + 4));
		}
		catch(StringIndexOutOfBoundsException ex) {
			return false;
		}
	}

	
}
