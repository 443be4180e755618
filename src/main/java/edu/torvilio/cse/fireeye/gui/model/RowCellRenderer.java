/*
 * Paints table cells with alternating row backgrounds and a selection colour, showing values with
 * a base-choice marker in bold and values with an invalid marker in red, each with its marker
 * removed. Given row and column counts, it outlines that top-left block of cells in red, and it
 * strikes through listed rows with HTML tags.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class RowCellRenderer extends DefaultTableCellRenderer {

	private Color whiteColor = new Color(254, 254, 254);
	private Color alternateColor = new Color(237, 243, 254);
	private Color selectedColor = new Color(61, 128, 223);
	private Color outputParamColor = new Color(200, 243, 254);
	/**
	 * -1 means no outline; the three-argument constructor also maps 0 to -1.
	 */
	private int existingRows = -1;
	private int existingColumns = -1;
	/**
	 * Compared directly with the view row index passed to the renderer; null or empty strikes
	 * nothing.
	 */
	ArrayList<Integer> strikethroughRowIndices = null;

	public RowCellRenderer()
	{}

	public RowCellRenderer( ArrayList<Integer> strikethroughRowIndices ){
		this.strikethroughRowIndices = strikethroughRowIndices;
	}

	public RowCellRenderer(int existingRows, int existingColumns, ArrayList<Integer> strikethroughRowIndices) {
		if(existingRows == 0 || existingRows == -1) 
			this.existingRows = -1;
		else
			this.existingRows = existingRows;

		if(existingColumns == 0 || existingColumns == -1) 
			this.existingColumns = -1;
		else
			this.existingColumns = existingColumns;

		this.strikethroughRowIndices = strikethroughRowIndices;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column); // to set the text
		Color bg;
		if (value != null) {
			String c = value.toString();
			// Font and foreground are captured from the first non-null value, and the foreground
			// is reset to it on every such call, so red from an invalid cell does not carry over
			// to the next cell painted by this shared component.
			if(plainFont == null) 
				plainFont = this.getFont();
			if(originalColor == null)
				originalColor = getForeground();

			setForeground(originalColor);
			if(!Util.isHtmlDataAsValuesDomain(c)) {
				if(Util.isMarkedAsBaseChoice(c)) {
					c = Util.removeBaseChoiceMarker(c);
					setFont(plainFont.deriveFont(Font.BOLD));
				} else if(Util.isMarkedAsInvalid(c)) {
					c = Util.removeInvalidMarker(c);
					setForeground(Color.RED);
				} else {
					setFont(plainFont);
				}
			}
			setText(c);
		}

		if (!isSelected) {
			bg = (row % 2 == 0 ? alternateColor : whiteColor);
		} else {
			bg = selectedColor;
		}
		setBackground(bg);

		Color fg = getForeground();
		// Black text turns white on the dark selection colour and white turns black on the light
		// rows; red stays.
		if(isSelected) {
			if(fg.equals(Color.BLACK)) {
				fg = Color.WHITE;
			}
		} else if(fg.equals(Color.WHITE)) {
			fg = Color.BLACK;
		}
		setForeground(fg);

		// Each later match replaces the border, so corners end with two sides: with 3 rows and 2
		// columns, cell (0,1) gets a right edge, then top, then top plus right.
		if(existingRows != -1 && existingColumns != -1) {
			if(column == existingColumns - 1 && row <= existingRows-1) {
				setBorder(new MatteBorder(0, 0, 0, 1, Color.RED));
			} 		
			if(row == existingRows-1 && column < existingColumns - 1) {
				setBorder(new MatteBorder(0, 0, 1, 0, Color.RED));
			}
			if(row == 0 && column <= existingColumns - 1) {
				setBorder(new MatteBorder(1, 0, 0, 0, Color.RED));
			}
			if(column == 0 && row < existingRows-1) {
				setBorder(new MatteBorder(0, 1, 0, 0, Color.RED));
			}
			if(column == existingColumns - 1 && row == 0) {
				setBorder(new MatteBorder(1, 0, 0, 1, Color.RED));
			}
			if(column == 0 && row == 0) {
				setBorder(new MatteBorder(1, 1, 0, 0, Color.RED));
			}
			if(column == existingColumns - 1 && row == existingRows-1) {
				setBorder(new MatteBorder(0, 0, 1, 1, Color.RED));
			}
			if(column == 0 && row == existingRows-1) {
				setBorder(new MatteBorder(0, 1, 1, 0, Color.RED));
			}
		}

		if( strikethroughRowIndices != null && !strikethroughRowIndices.isEmpty() ){
			if( strikethroughRowIndices.contains( row) ){
				setText( "<html><strike>" + getText() + " </html></strike>");
			}
		}
		return this;
	} 
	
	private Font plainFont = null;
	private Color originalColor = null;
}
