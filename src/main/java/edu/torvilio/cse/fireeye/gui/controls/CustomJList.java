/*
 * A single-selection, non-focusable list with fixed-height rows and alternating row shading that
 * sizes itself from the data it receives. Callers pass a List to setData or setScrollData. Each
 * method wraps it in the read-only Model, measures rows through the current renderer to find the
 * widest, fixes the cell width to that value, records it in one of two width fields, sets the
 * visible row count and installs the model last. The renderer shows CustomDisplayItem rows by
 * their display text. Any other value is shown with HTML removed by SystemForm, in bold when the
 * raw text contains "<b>".
 */
package edu.torvilio.cse.fireeye.gui.controls;

import edu.torvilio.cse.fireeye.gui.SystemForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class CustomJList extends JList {
        /**
         * Amount taken off each RGB channel of even rows holding CustomDisplayItem values.
         * VALUE_DARKER_COLOR_COMP does the same for other rows, so plain values get a stronger
         * stripe: white 255 becomes 250 or 243.
         */
        private static final int DARKER_COLOR_COMPONENT = 5;
    private static final int VALUE_DARKER_COLOR_COMP = 12;
	/**
	 * Every row gets this height: the font's line height, but never under 16 pixels, so JList need
	 * not ask the renderer for each row's height.
	 */
	private int fixedItemHeight;
    /**
     * Cap on visible rows; shorter data shows fewer rows.
     */
    private int maxVisibleRowCount;
    //store width for future use
    private int valueScrollMaxWidth=0;
    private int paramScrollMaxWidth=0;    
    
	public CustomJList(int _maxVisibleRowCount, MouseListener _mouseListener) 
	{
		maxVisibleRowCount = _maxVisibleRowCount;
		
		// Clicks are handled only by the caller's listener, and selection is single and
		// mouse-driven since the list is not focusable.
		addMouseListener(_mouseListener);
		
		setLayoutOrientation(JList.VERTICAL);       
		setFixedCellHeight(fixedItemHeight = Math.max(16, getFontMetrics(getFont()).getHeight()));
		setFocusable(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new DisplayItemRenderer());
		
		
	}
	
	
	
	// width of the valuescrollpane
	public int getValueScrollMaxWidth() {
        return valueScrollMaxWidth;
    }

    public void setValueScrollMaxWidth(int valueScrollMaxWidth) {
        this.valueScrollMaxWidth = valueScrollMaxWidth;
    }


    //width of the scroll pane that displays parameters
    public int getParamScrollMaxWidth() {
        return paramScrollMaxWidth;
    }

    public void setParamScrollMaxWidth(int paramScrollMaxWidth) {
        this.paramScrollMaxWidth = paramScrollMaxWidth;
    }

/**
	 *   Class to render the text that appears in the autocomplete popup windows
	 * 
	 */	
	public class DisplayItemRenderer extends DefaultListCellRenderer 
	{
		/**
		 * One label is reused for every row. The superclass call resets it, then this method sets
		 * colours, text and, for plain values, a Tahoma 10 plain or bold font built on each call.
		 */
		@Override
		public Component getListCellRendererComponent(JList _l, Object _value, int _index, boolean _isSelected,
				boolean _hasFocus) 
		{
            Font bf = null;
            Font pf= null;
            SystemForm sform = new SystemForm();
            if (pf == null) {
                pf = new Font("Tahoma", Font.PLAIN, 10);
                if (pf != null) {
                    bf = pf.deriveFont(Font.BOLD);
                }
            }
            
            // Must run first, because it resets colours, text and font from the list; everything
            // below overrides those defaults.
            super.getListCellRendererComponent(_l, _value, _index, _isSelected, _hasFocus);
			if(_value instanceof CustomDisplayItem)
			{
				CustomDisplayItem item = ((CustomDisplayItem)_value);
				/*
				 *  alternate background color on even rows
				 */
                {
                    Color bg, fg;
                    if (_isSelected) {
                        bg = _l.getSelectionBackground();
                        fg = _l.getSelectionForeground();
                    } else {
                        bg = _l.getBackground();
                        // Rows 0, 2, 4 and so on are darkened. Math.abs keeps a channel in range:
                        // a channel of 3 minus 5 becomes 2 rather than -2.
                        if ((_index % 2) == 0) {
                            bg = new Color(Math.abs(bg.getRed() - DARKER_COLOR_COMPONENT),
                                    Math.abs(bg.getGreen() - DARKER_COLOR_COMPONENT),
                                    Math.abs(bg.getBlue() - DARKER_COLOR_COMPONENT));
                        }
                        fg = _l.getForeground();
                    }
                    if (getBackground() != bg) {
                        setBackground(bg);
                    }
                    if (getForeground() != fg) {
                        setForeground(fg);
                    }

                    System.out.println("text is **************"+ item.getDisplayText());
                    ((JLabel) this).setText(item.getDisplayText());                  
                }
			}
			else
			{     
                // configure color
                {
                    Color bg, fg;
                    if (_isSelected) {
                        bg = _l.getSelectionBackground();
                        fg = _l.getSelectionForeground();
                    } else {
                        bg = _l.getBackground();
                        if ((_index % 2) == 0) {
                            bg = new Color(Math.abs(bg.getRed() - VALUE_DARKER_COLOR_COMP),
                                    Math.abs(bg.getGreen() - VALUE_DARKER_COLOR_COMP),
                                    Math.abs(bg.getBlue() - VALUE_DARKER_COLOR_COMP));
                        }
                        fg = _l.getForeground();
                    }
                    if (getBackground() != bg) {
                        setBackground(bg);
                    }
                    if (getForeground() != fg) {
                        setForeground(fg);
                    }
                }
                // The font is chosen from the raw value before HTML removal, so a value containing
                // "<b>" is drawn bold with its tags removed.
                if (_value.toString().contains("<b>")) {
                    this.setFont(bf);
                } else {
                    this.setFont(pf);
                }
                
                ((JLabel) this).setText(sform.removeHtmlData(_value.toString()));
			}          
			return this;
		}		
	}
	
	/**
	 * Requires the list to sit two containers deep, since getParent().getParent() is dereferenced
	 * for the width limit. Rows are measured unselected, and the loop stops at the first row whose
	 * width reaches that limit. For example, widths 40, 120 and 300 against a limit of 250 stop at
	 * the third row with w = 300, so w can exceed the limit.
	 */
	void setData(java.util.List _data) {
        if (_data != null) {
            Model model = new Model(_data);
            ListCellRenderer renderer = this.getCellRenderer();
            int n = _data.size();
            
            int w = 0;
         
            int max = getParent().getParent().getMaximumSize().width;

            boolean breaks = false;

            for (int i = 0; i < n; i++) {
                Component c = null;
                Object value = model.getElementAt(i);
                c = renderer.getListCellRendererComponent(this, value, i, false, false);

                Dimension d = c.getPreferredSize();
                
                if (d.width > w) {
                    w = d.width;
                    if (w >= max) {
                        breaks = true;
                    }
                }


                if (breaks) {
                    break;
                }
            }
            setFixedCellWidth(w);
            setValueScrollMaxWidth(w);
            // For example, 3 items with a limit of 10 show 3 rows; the model is installed only
            // after width and row count are fixed.
            int rowCount = Math.min(n, maxVisibleRowCount);
            setVisibleRowCount(rowCount);
            setModel(model);
        }
	}		
	
	/**
	 * Works like setData, but measures each value after HTML removal and records the result as the
	 * parameter width. When CustomLayout.DATA_SIZE is positive it replaces the list size in the
	 * row count, so DATA_SIZE 20 with a limit of 8 shows 8 rows even for 3 items.
	 */
	void setScrollData(java.util.List _data){
        
        SystemForm sform = new SystemForm();
		if(_data != null)
		{
			Model model = new Model(_data);
			ListCellRenderer renderer = this.getCellRenderer();
			int n = _data.size();
			
			int w = 0;
                      
            int max = getParent().getParent().getMaximumSize().width;
            
            boolean breaks = false;
			
			for (int i = 0; i < n; i ++) 
			{                
				Component c = null;
				Object value = model.getElementAt(i);
                value = sform.removeHtmlData(value.toString());
				c = renderer.getListCellRendererComponent(this, value, i, false, false);
				Dimension d = c.getPreferredSize();               
				if (d.width > w) {
					w = d.width;
                    if (w >= max) {
                        breaks = true;
                    }
				}
				if (breaks) {
					break;
				}
			}            
            setFixedCellWidth(w);
            
            //store param width for later use
            setParamScrollMaxWidth(w);
            int rows = CustomLayout.DATA_SIZE;
            int rowCount = 0;
            if(rows > 0)
                rowCount = Math.min(rows, maxVisibleRowCount);
            else 
                rowCount = Math.min(n, maxVisibleRowCount);
            
			setVisibleRowCount(rowCount);
			setModel(model);
		}
	}
	
	/**
	 * Holds the caller's list by reference and fires no change events, so later edits to that list
	 * are not announced to the JList.
	 */
	private final class Model extends AbstractListModel 
	{
		List data;		
		public Model(java.util.List _data)
		{
			data = _data;
		}
		@Override
		public int getSize() 
		{
			return data.size();
		}
		@Override
		public Object getElementAt(int _index) 
		{
			// An out-of-range index yields null instead of throwing.
			return _index >= 0 && _index < data.size() ? data.get(_index) : null;
		}
	}

	
}
