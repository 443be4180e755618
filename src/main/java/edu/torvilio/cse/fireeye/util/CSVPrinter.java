package edu.torvilio.cse.fireeye.util;

import java.io.PrintWriter;

/**
 * Writes comma separated values. A field is quoted when it holds a comma, a quote or a line break,
 * or always once setAlwaysQuote(true) is called; quotes inside a quoted field are doubled.
 */
public class CSVPrinter {

	private PrintWriter out;
	private boolean alwaysQuote = false;
	/**
	 * Starts true so the first field of a line gets no leading comma.
	 */
	private boolean newLine = true;

	public CSVPrinter(PrintWriter out) {
		this.out = out;
	}

	public void setAlwaysQuote(boolean alwaysQuote) {
		this.alwaysQuote = alwaysQuote;
	}

	/**
	 * Writes one field, preceded by a comma unless it starts the line.
	 */
	public void write(String field) {
		// null is written the same as an empty field.
		if (field == null)
			field = "";
		if (!newLine)
			out.print(',');
		if (alwaysQuote || field.indexOf(',') >= 0 || field.indexOf('"') >= 0
				|| field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) {
			// a"b is written as "a""b".
			out.print('"' + field.replace("\"", "\"\"") + '"');
		} else {
			out.print(field);
		}
		newLine = false;
	}

	/**
	 * Ends the current line.
	 */
	public void writeln() {
		out.println();
		out.flush();
		newLine = true;
	}

	/**
	 * Writes a comment line, "# text", ending any line that was started.
	 */
	public void printlnComment(String comment) {
		// A started line is ended first, so the comment always begins its own line.
		if (!newLine)
			writeln();
		out.println("# " + comment);
		out.flush();
	}

	public void close() {
		out.flush();
		// Also closes the PrintWriter given to the constructor.
		out.close();
	}
}
