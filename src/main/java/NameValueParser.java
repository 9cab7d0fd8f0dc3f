/**
 * parser which allows parsing a string of name-value pairs, possibly quoted for in-value separators.
 */
public class NameValueParser
{

    private final ByteUtil whitespace = new ByteUtil();
    /**
     * Parse state lives in these fields, so one instance handles one parse at a time; the
     * four-argument parse resets pos and limit on each call.
     */
    private char[] input = null;

    // position in this.input
    private int pos = 0;
    /**
     * Exclusive end of the range being parsed.
     */
    private int limit = 0;
    /**
     * Start and exclusive end of the current token within input; readToken narrows them.
     */
    private int tokenStart = 0;
    private int tokenEnd = 0;


    private boolean hasMore()
    {
        return pos < limit;
    }


    /**
     * trims whitespace from the current token and optionally strips surrounding quotes
     */
    private String readToken(boolean unquote)
    {
        // Trims whitespace from both ends first, so an all-whitespace token shrinks to nothing and
        // yields the empty string.
        while (tokenStart < tokenEnd)
        {
            if (!whitespace.isWhitespace(input[tokenStart]))
            {
                break;
            }

            tokenStart++;
        }

        while (tokenEnd > tokenStart)
        {
            if (!whitespace.isWhitespace(input[tokenEnd - 1]))
            {
                break;
            }

            tokenEnd--;
        }

        // Quotes are stripped only when both ends carry one after trimming; a lone quote, or a
        // quote at one end only, stays as is.
        if (unquote &&
                ((tokenEnd - tokenStart) >= 2) &&
                input[tokenStart] == '"' &&
                input[tokenEnd - 1] == '"')
        {
            tokenStart++;
            tokenEnd--;
        }

        String rc = null;

        if (tokenEnd >= tokenStart)
        {
            rc = new String(input, tokenStart, tokenEnd - tokenStart);
        }

        return rc;
    }


    private boolean containsChar(char c, char[] search)
    {
        boolean rc = false;

        for (int i=0;i<search.length;i++)
        {
            if (c == search[i])
            {
                rc = true;
                break;
            }
        }

        return rc;
    }


    private String readUntil(char[] separators)
    {
        tokenStart = pos;
        tokenEnd = pos;

        while (hasMore() &&
                !containsChar(input[pos], separators))
        {
            tokenEnd++;
            pos++;
        }

        return readToken(false);
    }


    /**
     * Separators inside double quotes do not end the token, and a quote right after a backslash
     * does not toggle quoting; backslashes stay in the result.
     */
    private String readQuotedUntil(char[] separators)
    {
        tokenStart = pos;
        tokenEnd = pos;
        boolean inQuotes = false;
        boolean lastEscapeChar = false;

        char c;

        while (hasMore())
        {
            c = input[pos];

            if (!inQuotes && containsChar(c, separators))
            {
                break;
            }

            if (!lastEscapeChar && (c == '"'))
            {
                inQuotes = !inQuotes;
            }

            // An escape covers only the next character, so after two backslashes in a row the next
            // quote toggles quoting again.
            lastEscapeChar = !lastEscapeChar && (c == '\\');

            tokenEnd++;
            pos++;
        }

        return readToken(true);
    }


    public ObjectList parse(String input, char separator)
    {
        if (input == null)
        {
            return new ObjectList();
        }

        return parse(input.toCharArray(), separator);
    }


    public ObjectList parse(char[] input, char separator)
    {
        if (input == null)
        {
            return new ObjectList();
        }

        return parse(input, 0, input.length, separator);
    }


    /**
     * Example with separator ';': a=1; b="x;y"; c yields (a,1), (b,x;y) and (c,null); a name stops
     * at '=' or the separator, a value only at an unquoted separator.
     */
    public ObjectList parse(char[] input, int start, int end, char separator)
    {
        if (input == null)
        {
            return new ObjectList();
        }

        ObjectList rc = new ObjectList();

        this.input = input;
        pos = start;
        limit = end;

        String name = null;
        String value = null;

        while (hasMore())
        {
            name = readUntil(new char[] {'=', separator});

            value = null;

            // value?
            if (hasMore() && input[pos] == '=')
            {
                // discard '='
                pos++;

                value = readQuotedUntil(new char[] {separator});
            }

            // discard separator
            if (hasMore() && input[pos] == separator)
            {
                pos++;
            }

            if (name != null)
            {
                // An empty segment, such as the one between two adjacent separators, adds nothing,
                // while '=v' still adds a pair with an empty name.
                if (name.equals("") && (value == null))
                {
                    // ignore empty entries without a value
                }
                else
                {
                    rc.add(
                            new NameValuePair(name, value));
                }
            }
        }

        return rc;
    }
}
