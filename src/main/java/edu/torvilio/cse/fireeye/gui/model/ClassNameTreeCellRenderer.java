/*
 * Renders tree nodes whose user object text carries a fixed set of simple HTML tags, removing
 * those tags and showing them through the cell style instead. Text with "<b>" is drawn bold, text
 * with the red font tag is drawn in red, and anything else uses the plain font. The plain font is
 * read once from the renderer and kept in a field, because Swing reuses this one component for
 * every row and each call overwrites its font.
 */
package edu.torvilio.cse.fireeye.gui.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang3.StringEscapeUtils;

public class ClassNameTreeCellRenderer extends DefaultTreeCellRenderer {

	public Component
  getTreeCellRendererComponent(
  JTree    tree, 
  Object   value,
  boolean  selected,
  boolean  expanded,
  boolean  leaf, 
  int      row, 
  boolean  hasFocus ) 
  {
    // The superclass call sets the icon, the selection colours and the text from value.toString(),
    // and it resets the foreground on each call, so red from an earlier row does not carry over.
    // The text and font set below replace what it produced.
    super.getTreeCellRendererComponent(
          tree, value, selected,
          expanded, leaf, row,
          hasFocus);

      // The cast needs every node to be a DefaultMutableTreeNode with a non-null user object.
      DefaultMutableTreeNode node  = (DefaultMutableTreeNode)value;
      String c = node.getUserObject().toString();
      // This must run before any setFont call below, otherwise a bold font left from a previous
      // row would be captured as the plain font.
      if (plainFont == null) {
    	plainFont = this.getFont();
        if (plainFont != null) {
          italicFont =
            plainFont.deriveFont(Font.ITALIC);
        }
      }
      // The bold test runs first, so text holding both "<b>" and the red font tag is shown bold
      // without red.
      if(this.containsHtmlDataAsBaseChoice(c)) {
    	  // Tags are removed but HTML entities are not decoded, so "&amp;" is displayed as
    	  // written.
    	  c = this.removeHtmlDataWithoutUnescape(c);
    	  this.setFont(plainFont.deriveFont(Font.BOLD));
    	  this.setText(c);
      }
      else if(this.containsHtmlDataAsInvalid(c)) {
    	  c = this.removeHtmlDataWithoutUnescape(c);
    	  // Resetting to the plain font undoes a bold font left by a previous row.
    	  this.setFont(plainFont);
    	  this.setForeground(Color.RED);
    	  this.setText(c);
      }
      else {
    	  c = this.removeHtmlDataWithoutUnescape(c);
    	  this.setFont(plainFont);
    	  this.setText(c);
      }

    return this;
  }
  
  /**
   * Each replace removes every exact, lowercase occurrence of one tag, so
   * "<html><b>Foo</b></html>" becomes "Foo", while "<B>" or a font tag with other attributes stays
   * in the text.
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
   * Strips the same tags, then decodes HTML entities, so "a&lt;b" becomes "a<b".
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
