/*
 * Renders list items the same way the tree renderer in this package does: a fixed set of HTML tags
 * is removed from the item text, "<b>" turns the item bold and the red font tag turns it red. A
 * null item keeps the rendering done by the superclass. The plain font is captured from the first
 * non-null item drawn and kept for later rows.
 */
package edu.torvilio.cse.fireeye.gui.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.apache.commons.lang3.StringEscapeUtils;

public class MyListCellRenderer extends DefaultListCellRenderer {
	  public Component getListCellRendererComponent(JList list,
	          Object value, int index, boolean isSelected,
	          boolean cellHasFocus) {
	    // The superclass sets the text, the colours and the list's font on each call, so red or
	    // bold from an earlier row does not carry over. The red branch sets no font and therefore
	    // shows the list's font.
	    super.getListCellRendererComponent(list, value, index, isSelected,
	        cellHasFocus);
	    if (value != null) {
		      String c = value.toString();
		      // After the superclass call this is the list's font. It is captured on the first
		      // non-null item and kept even if the list's font changes later.
		      if (plainFont == null) {
		    	plainFont = this.getFont();
		        if (plainFont != null) {
		          italicFont =
		            plainFont.deriveFont(Font.ITALIC);
		        }
		      }
		      // Bold wins, so text with both "<b>" and the red font tag is drawn bold in the
		      // normal colour.
		      if(this.containsHtmlDataAsBaseChoice(c)) {
		    	  c = this.removeHtmlDataWithoutUnescape(c);
		    	  this.setFont(plainFont.deriveFont(Font.BOLD));
		    	  this.setText(c);
		      }
		      else if(this.containsHtmlDataAsInvalid(c)) {
		    	  c = this.removeHtmlDataWithoutUnescape(c);
		    	  this.setForeground(Color.RED);
		    	  this.setText(c);
		      }
		      else {
		    	  c = this.removeHtmlDataWithoutUnescape(c);
		    	  this.setFont(plainFont);
		    	  this.setText(c);
		      } 
		     
	    }
	   
	    return this;
	  }
	  
	  /**
	   * Removes only the exact lowercase tags listed, and keeps entities such as "&amp;" as
	   * written, unlike removeHtmlData.
	   */
	  public String removeHtmlDataWithoutUnescape(String origStr) {
			String recStr = origStr;
			if(recStr.contains("<html>"))
				recStr = recStr.replace("<html>","");
			if(recStr.contains("</html>"))
				recStr = recStr.replace("</html>", "");
			if(recStr.contains("<b>"))
				recStr = recStr.replace("<b>","");
			if(recStr.contains("</b>"))
				recStr = recStr.replace("</b>","");
			if(recStr.contains("<font color=\"red\">"))
				recStr = recStr.replace("<font color=\"red\">", "");
			if(recStr.contains("</font>"))
				recStr = recStr.replace("</font>","");
			return recStr;
		}
	  
	  /**
	   * Strips the same tags, then decodes entities, so "a&lt;b" becomes "a<b".
	   */
	  public String removeHtmlData(String origStr) {
			String recStr = origStr;
			if(recStr.contains("<html>"))
				recStr = recStr.replace("<html>","");
			if(recStr.contains("</html>"))
				recStr = recStr.replace("</html>", "");
			if(recStr.contains("<b>"))
				recStr = recStr.replace("<b>","");
			if(recStr.contains("</b>"))
				recStr = recStr.replace("</b>","");
			if(recStr.contains("<font color=\"red\">"))
				recStr = recStr.replace("<font color=\"red\">", "");
			if(recStr.contains("</font>"))
				recStr = recStr.replace("</font>","");
			return StringEscapeUtils.unescapeHtml4(recStr);
		}
	  
	  private boolean containsHtmlDataAsBaseChoice(String c) {
			boolean basechoiceValue = false;
			if(c.contains("<b>")) {
				basechoiceValue=true;
			}
			return basechoiceValue;
		}
		
		private boolean containsHtmlDataAsInvalid(String c) {
			boolean invalidValue = false;
			if(c.contains("<font color=\"red\">")) {
				invalidValue=true;
			}
			return invalidValue;
		}
	  
	  private Font plainFont = null;
	  private Font italicFont = null;

	}
