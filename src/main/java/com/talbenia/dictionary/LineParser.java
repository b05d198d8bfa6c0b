package com.talbenia.dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one CSV line into values. A quoted value that is still open at the end of a line stays
 * pending and goes on, after a line break, with the next line given to {@link #parseLine(String)}.
 */
public class LineParser {
    private final char separator;
    private final char quote;
    private final char escape;
    private final boolean strictQuotes;
    private final boolean ignoreLeadingWhiteSpace;
    /**
     * The open quoted value carried over from the previous line, or null.
     */
    private StringBuilder pending;

    public LineParser(char separator, char quote, char escape, boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        this.separator = separator;
        this.quote = quote;
        this.escape = escape;
        this.strictQuotes = strictQuotes;
        this.ignoreLeadingWhiteSpace = ignoreLeadingWhiteSpace;
    }

    /**
     * True while a quoted value is open at the end of the last parsed line.
     */
    public boolean inQuotes() {
        return pending != null;
    }

    /**
     * Parses one line. A blank line outside quotes gives no values; a quote left open gives only
     * the values before it, and its value is finished by the next call.
     */
    public String[] parseLine(String line) {
        List<String> values = new ArrayList<>();
        boolean inQuotes = pending != null;
        // Only outside quotes is an empty line dropped. Inside an open quote it adds a line break
        // to the pending value.
        if (!inQuotes && line.isEmpty())
            return new String[0];
        // The carried value gets back the line break that splitting into lines removed.
        StringBuilder value = inQuotes ? pending.append('\n') : new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            boolean hasNext = i + 1 < line.length();
            // An escape counts only before a quote or another escape; anywhere else it is an
            // ordinary character. Outside quotes in strict mode, both characters are consumed and
            // nothing is kept.
            if (c == escape && hasNext && (line.charAt(i + 1) == quote || line.charAt(i + 1) == escape)) {
                if (inQuotes || !strictQuotes)
                    value.append(line.charAt(i + 1));
                i++;
            } else if (c == quote) {
                if (inQuotes && hasNext && line.charAt(i + 1) == quote) {
                    // Two quotes inside a quoted value stand for one.
                    value.append(quote);
                    i++;
                } else {
                    // At an opening quote with ignoreLeadingWhiteSpace, blanks before it are
                    // dropped. So '  "plain" ' gives 'plain ', and the space after the closing
                    // quote stays.
                    if (!inQuotes && ignoreLeadingWhiteSpace && value.toString().trim().isEmpty())
                        value.setLength(0);
                    inQuotes = !inQuotes;
                }
            } else if (c == separator && !inQuotes) {
                values.add(value.toString());
                value = new StringBuilder();
            } else if (inQuotes || !strictQuotes) {
                value.append(c);
            }
        }
        // An open quote keeps its value for the next call and leaves it out of this result.
        if (inQuotes) {
            pending = value;
        } else {
            pending = null;
            // The last value is added even when empty, so "a," gives two values.
            values.add(value.toString());
        }
        return values.toArray(new String[0]);
    }
}
