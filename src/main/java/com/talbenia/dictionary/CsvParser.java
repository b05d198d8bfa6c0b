package com.talbenia.dictionary;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Class parsing CSV data record by record.
 */
public class CsvParser implements Closeable {
    /**
     * Set once the first skipLines lines are consumed, so later reads never skip again.
     */
    private boolean headerSkipped;
    private BufferedReader reader;
    /**
     * Turns false for good at end of input; readNext checks it right after each read.
     */
    private boolean hasMoreLines = true;
    private int skipLines;
    private LineParser parser;

    public CsvParser(Reader reader, char separator) {
        this(reader, separator, '"', '\\');
    }

    public CsvParser(Reader reader, char separator, char quote, char escape) {
        this(reader, separator, quote, escape, 0, false);
    }

    public CsvParser(Reader reader, char separator, char quote, char escape, int skipLines, boolean strictQuotes) {
        this(reader, separator, quote, escape, skipLines, strictQuotes, true);
    }

    /**
     * skipLines is how many leading lines to discard before the first record.
     */
    public CsvParser(Reader reader, char separator, char quote, char escape, int skipLines, boolean strictQuotes,
                     boolean ignoreLeadingWhiteSpace) {
        this.reader = new BufferedReader(reader);
        parser = new LineParser(separator, quote, escape, strictQuotes, ignoreLeadingWhiteSpace);
        this.skipLines = skipLines;
    }

    /**
     * Reads the next record from CSV, joining further lines while a quoted value is still open.
     *
     * @return An array of string containing the values of the record, or {@code null} if there are no more lines.
     * @throws IOException thrown by underlying reader.
     */
    public String[] readNext() throws IOException {
        String line;
        String[] parsedLine;
        String[] record = null;
        // A value still in quotes at line end makes the next physical line part of the same
        // record, so records are glued here.
        do {
            line = readNextLine();
            // At end of input the record built so far is returned as it stands, even with a quote
            // still open; with nothing built it is null.
            if (!hasMoreLines)
                return record;
            // A line parsing to no values adds nothing and is skipped, yet the loop still tests
            // inQuotes before ending.
            if ((parsedLine = parser.parseLine(line)).length == 0)
                continue;
            if (record == null)
                record = parsedLine;
            else {
                // Both halves are concatenated, e.g. 2 values plus 3 values give one array of 5;
                // the open value is carried over whole into the first value of the later half.
                String[] temp = new String[record.length + parsedLine.length];
                System.arraycopy(record, 0, temp, 0, record.length);
                System.arraycopy(parsedLine, 0, temp, record.length, parsedLine.length);
                record = temp;
            }
        } while (parser.inQuotes());
        return record;
    }

    /**
     * Reads the next line from CSV.
     *
     * @return Next line from CSV.
     * @throws IOException thrown by underlying reader.
     */
    private String readNextLine() throws IOException {
        if (!headerSkipped) {
            // Skipped lines are read raw, so a quoted value spanning a skipped line break is not
            // handled.
            for (int i = 0; i < skipLines; i++) {
                reader.readLine();
            }
            headerSkipped = true;
        }
        String nextLine = reader.readLine();
        if (nextLine == null)
            hasMoreLines = false;
        return hasMoreLines ? nextLine : null;
    }

    /**
     * Close underlying reader.
     *
     * @throws IOException thrown by underlying reader.
     */
    @Override
    public void close() throws IOException {
        reader.close();
    }
}
