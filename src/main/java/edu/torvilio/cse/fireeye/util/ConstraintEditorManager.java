package edu.torvilio.cse.fireeye.util;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.data.PositionData;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ConstraintEditorManager
{
	private static int startParamPos = -1;
	private static int endParamPos = -1;

	
	private static int startParamValPos = -1;
	private static int endParamValPos = -1;
	
	private static final Color COLOR_OPERATOR = new Color(63, 127, 95);
	private static final Color COLOR_VARIABLE = new Color(0, 0, 230);
	private static final Color COLOR_BRACKET = new Color(126, 74, 185);
	private static final Color COLOR_SPACE = new Color(0, 0, 0);

	private static Vector<PositionData> orderedInserts = new Vector<PositionData>();
	

	private static SimpleAttributeSet  operatorAttribute;
	private static SimpleAttributeSet parameterAttribute;
	private static SimpleAttributeSet bracketAttribute;
	private static SimpleAttributeSet spaceAttribute;
	private static SimpleAttributeSet paramValueAttribute;

	/*
	 * Variable Definitions involved storing positions of numbers, brackets, strings, operators
	 */
	public static ArrayList<String> operators;
	public static ArrayList<String> mathOperators;
	public static ArrayList<String> brackets;
	public static ArrayList<PositionData> positionData = new ArrayList<PositionData>();

	private static HashMap<String, ParamData> data = null;

	static
	{
		operatorAttribute = new SimpleAttributeSet();
		StyleConstants.setForeground(operatorAttribute, COLOR_OPERATOR);
		StyleConstants.setFontSize(operatorAttribute, 11);

		parameterAttribute = new SimpleAttributeSet();
		StyleConstants.setForeground(parameterAttribute, COLOR_VARIABLE);
		StyleConstants.setFontSize(parameterAttribute, 11);

		bracketAttribute = new SimpleAttributeSet();
		StyleConstants.setForeground(bracketAttribute, COLOR_BRACKET);
		StyleConstants.setFontSize(bracketAttribute, 11);
		
		spaceAttribute = new SimpleAttributeSet();
		StyleConstants.setForeground(spaceAttribute, COLOR_SPACE);
		StyleConstants.setFontSize(spaceAttribute, 11);
		
		paramValueAttribute = new SimpleAttributeSet();
		StyleConstants.setForeground(paramValueAttribute, COLOR_SPACE);
		StyleConstants.setFontSize(paramValueAttribute, 11);
		
		mathOperators = new ArrayList<String>();
		operators = new ArrayList<String>();
		operators.add("<=");
		operators.add("=>");
		operators.add(">=");
		operators.add("!=");
		operators.add("==");
		operators.add("&&");
		operators.add("||");
		operators.add ("*");
		operators.add("=");
		operators.add("<");
		operators.add(">");
		operators.add("!");
		operators.add("&");
		operators.add("|");
		operators.add("=");
		operators.add("+");
		operators.add("-");
		operators.add ("/");
		operators.add ("%");
		operators.add ("~");

		
		brackets = new ArrayList<String>();
		brackets.add("(");
		brackets.add(")");
		
		mathOperators.add("*");
		mathOperators.add("/");
		mathOperators.add("%");
		mathOperators.add("-");
		mathOperators.add("+");
		
	}

	/**
	 * Resets both token buffers and replaces both lists. Callers that kept a reference from
	 * getOrderedInserts still hold the old list.
	 */
	public static void clearEditorBuffers()
	{
		clearBuffers();
		clearValueBuffers();
		
		orderedInserts = new Vector<PositionData>();
		positionData = new ArrayList<PositionData>();
	}

	/**
	 * Returns 1 if a value token is pending, 0 if a parameter token is pending, and 5 if neither
	 * is. Markers at offset 0 count as unset here because the test is > 0.
	 */
	public static int getLastAddedType()
	{
		//Find out where the previous value was added
		if(startParamValPos > 0 && endParamValPos > 0)
		{
			return 1;
		}
		else if(startParamPos > 0 && endParamPos > 0)
		{
			return 0;
		}
		
		return 5;
	}
	
	/**
	 * Prefers the value marker over the parameter marker. Returns -1 when neither is beyond offset
	 * 0.
	 */
	public static int getLastEndPos()
	{
		if(endParamValPos > 0)
		{
			return endParamValPos;
		}
		else if(endParamPos > 0)
		{
			return endParamPos;
		}
		
		return -1;
	}

	public static int getLastStartPos()
	{
		if(startParamValPos > 0)
		{
			return startParamValPos;
		}
		else if(startParamPos > 0)
		{
			return startParamPos;
		}
		
		return -1;
	}

	/*
	 * Getter and Setter Methods
	 */

	public static Vector<PositionData> getOrderedInserts()
	{
		return orderedInserts;
	}

	public static void setOrderedInserts(Vector<PositionData> aOrderedInserts)
	{
		orderedInserts = aOrderedInserts;
	}

	public static void insertButtonNumber(String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			addPositionToStack(text, doc, pane, 2);
			doc.insertString(doc.getLength(), text, getTextAttributeSet(text));	
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void insertButtonOperator(String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			int end = getLastEndPos();
			// With a pending token ending past offset 1, the operator goes through the typing path
			// so that the token is validated first.
			if (end > 1)
			{
				insertOperatorByTyping(text, doc, pane, false);
			} else
			{
				addPositionToStack(text, doc, pane, 3);
				doc.insertString(doc.getLength(), text, getTextAttributeSet(text));				
			}

		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}

	}

	public static void insertTextByTyping(String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			int caretPos = pane.getCaretPosition();			
			// Text is recorded at the caret as type 5.
			addPositionToStack(caretPos, text, doc, pane, 5);
			doc.insertString(caretPos, text, getTextAttributeSet(text));
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	private static void clearValueBuffers()
	{
		startParamValPos = -1;
		endParamValPos = -1;
	}

	private static SimpleAttributeSet getTextAttributeSet(String textType)
	{
		SimpleAttributeSet attr = null;
		if (operators.contains(textType))
		{
			attr = operatorAttribute;
		} else if (brackets.contains(textType))
		{
			attr = bracketAttribute;
		} else
		{
			attr = spaceAttribute;
		}
		return attr;
	}

	public static void insertBraces(String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			// Recorded as a bracket (type 4), as a typed one is.
			addPositionToStack(text, doc, pane, 4);
			doc.insertString(doc.getLength(), text, getTextAttributeSet(text));
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void insertVariableByBtnClick(HashMap<String, ParamData> dataMap, String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			int location = 0;
			String txt = pane.getText();
			
			if(txt == null || txt.isEmpty())
			{
				location = 0;
			}
			else
			{
				location = pane.getCaretPosition();
			}
			Position p = doc.createPosition(location);

			PositionData posData = new PositionData();

			int startOffset = p.getOffset();
			
			posData.setStartPosition(startOffset);

			posData.setText(text);
			
			addBtnClickVarPositionToStack(dataMap, text, doc, pane, 0);
			
			int caretPos = pane.getCaretPosition();
			
			doc.insertString(caretPos, text, parameterAttribute);			

			// The location is the caret, where the text goes.
			int endOffset = location + text.length();
			posData.setEndPosition(endOffset);

			positionData.add(posData);

			posData.setPosition(p);
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void insertVarValueByBtnClick(String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			String txt = pane.getText();
			// Throws NullPointerException when the pane text is null, unlike
			// insertVariableByBtnClick, which checks for null.
			int location = txt.length();
			Position p = doc.createPosition(location);

			PositionData posData = new PositionData();

			int startOffset = p.getOffset();
			
			posData.setStartPosition(startOffset);
			
			posData.setText(text);			
			
			addPositionToStack(text, doc, pane, 1);
			
			int caretPos = pane.getCaretPosition();
			
			doc.insertString(caretPos, text, parameterAttribute);			

			int endOffset = location + text.length();
			posData.setEndPosition(endOffset);

			positionData.add(posData);

			posData.setPosition(p);
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}


	public static void insertVariableByTyping(int start, int end, String text, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			Position p = doc.createPosition(start);
			
			PositionData posData = new PositionData();
			posData.setStartPosition(start);

			posData.setText(text);
			
			addTypedVarPositionToStack(start, end, text, doc, pane, 0);
			
			posData.setEndPosition(end);

			positionData.add(posData);
			
			posData.setPosition(p);
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	private static void insertParamValueByTyping(int startParamPos, int endParamPos, String test, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			Position p = doc.createPosition(startParamPos);
			PositionData posData = new PositionData();
			posData.setStartPosition(startParamPos);
			posData.setText(test);			
			
			addTypedVarPositionToStack(startParamPos, endParamPos, test, doc, pane, 1);
			
			posData.setEndPosition(endParamPos);

			positionData.add(posData);

			posData.setPosition(p);
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	
	private static void addBtnClickVarPositionToStack(HashMap<String, ParamData> dataMap, String text, Document doc, JTextPane pane, int type)
	{
		try
		{
			String txt = pane.getText();
			
			int location = 0;
			
			if(txt != null && !txt.isEmpty())
			{
				//the caret, where insertVariableByBtnClick puts the text
				location = pane.getCaretPosition();	
			}
			
			
			Position pos = doc.createPosition(location);
			PositionData newPos = new PositionData();
			
			// A name missing from dataMap leaves the entry's ParamData null, which checkTypeMatch
			// would later dereference.
			ParamData paramData = dataMap.get(text);
			
			newPos.setParamData(paramData);			
			newPos.setPosition(pos);

			newPos.setStartPosition(location);
			newPos.setText(text);
			
			int endPosi = location + text.length();

			newPos.setEndPosition(endPosi);
			newPos.setTextType(type);

			ConstraintEditorManager.getOrderedInserts().add(newPos);
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	private static void addTypedVarPositionToStack(int start, int end, String text, Document doc, JTextPane pane, int type)
	{
		try
		{
			Position pos = doc.createPosition(start);
			PositionData newPos = new PositionData();
			
			// Needs setParameterMap to have been called first; the map starts out null.
			ParamData paramData = getParameterMap().get(text);
			
			newPos.setParamData(paramData);
			
			newPos.setPosition(pos);
			
			newPos.setStartPosition(start);
			newPos.setText(text);
			newPos.setEndPosition(end);
			newPos.setTextType(type);

			ConstraintEditorManager.getOrderedInserts().add(newPos);
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}


	private static void addPositionToStack(String text, Document doc, JTextPane pane, int type)
	{
		try
		{
			String txt = pane.getText();
			
			int location = 0;
			
			if(txt != null && !txt.isEmpty())
			{
				//taking length rather than doc length as it doesnt seem to update
				//at this stage in time.
				location = txt.length();	
			}
			
			
			Position pos = doc.createPosition(location);
			PositionData newPos = new PositionData();
			
			//TODO: HOWEVER, may run into problems with this if a param button is clicked. 
			
			newPos.setPosition(pos);

			newPos.setStartPosition(location);
			newPos.setText(text);
			
			int endPosi = location + text.length();

			newPos.setEndPosition(endPosi);
			newPos.setTextType(type);

			ConstraintEditorManager.getOrderedInserts().add(newPos);
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	private static void addPositionToStack(int offset, String text, Document doc, JTextPane pane, int type)
	{
		try
		{
			Position pos = doc.createPosition(offset);
			PositionData newPos = new PositionData();
			
			newPos.setPosition(pos);

			newPos.setStartPosition(offset);
			
			newPos.setText(text);
			
			newPos.setEndPosition(offset + text.length());
			newPos.setTextType(type);

			ConstraintEditorManager.getOrderedInserts().add(newPos);
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}	
	
	public static void insertLastVarOrValue(int start, int end, String text, AbstractDocument doc, JTextPane pane, boolean isVar)
	{
		if(isVar)
		{
			insertVariableByTyping(start, end, text, doc, pane);
		}
		else
		{
			insertParamValueByTyping(start, end, text, doc, pane);
		}
	}
	
	public static void insertOperatorByTyping(String key, AbstractDocument doc, JTextPane pane, boolean isBrace)
	{
		try
		{

			int len = pane.getText().length();
			int caret = pane.getCaretPosition();
			
			// A caret strictly inside the pending token (after its start, before the end of text)
			// pulls the token's end back to the caret, so only the part left of the caret is
			// validated: start 4, caret 7 gives end 7.
			if(caret > getLastStartPos() && caret < len)
			{
				if(endParamValPos > 0)
				{
					endParamValPos = caret;
				}
				else if(endParamPos > 0)
				{
					endParamPos = caret;
				}
			}

			boolean notParam = false;
			PositionData lastData = null;
			
			if(!orderedInserts.isEmpty())
			{
				//check the last operator
				lastData = orderedInserts.lastElement();

				//check its a operator and not a bracket that follows the operator; an operator
				//with nothing before it has no entry to read there
				if(lastData.getTextType() == 3 && orderedInserts.size() > 1)
				{
					int size = orderedInserts.size();
					// Reads the entry before the last one.
					PositionData dataBFOP = orderedInserts.get(size-2);
					
					String doubleOp = dataBFOP.getText() + lastData.getText();

					//check if the position before that is a parameter or value (textType 1) 
					int type = dataBFOP.getTextType();
					
					//check that the one before that is a parameter
					//if not, then add the text as the text before that
					//should only be a sequence of values and note a standalone value
					if(type == 0 || type == 6 || operators.contains(doubleOp))
					{
						//the value in question might
						//want to clear buffers after
						//to avoid having false values set
						if(startParamValPos >= 0)
						{
							int caretPos = pane.getCaretPosition();
								
							int diff = endParamValPos - startParamValPos;
	
							String test = doc.getText(startParamValPos, diff);

							// Text that is not a number, boolean or quoted string is moved into
							// the parameter buffers, and notParam keeps the value buffers from
							// being cleared at the end of this method.
							if (!isVariableValue(test))
							{
								//not a literal value: treat the text as a parameter name instead
								startParamPos = startParamValPos;
								endParamPos = endParamValPos;
								notParam = true;
							}
							else
		                    {
								// A value that fails the parameter's value list check stops here
								// with nothing inserted and both buffers left as they were.
								if (!isTextAValidParameterValue(test))
								{
									return;
								}

								String lastOp = lastData.getText();
								
								//TODO: will have to add this as a specific value, which
								//is different from the String within the pane. 
								//Does this mean that the pane text needs to include the 
								//full text?
								
								if(mathOperators.contains(lastOp))
								{
									//textype 6 means its for a math operation
									addPositionToStack(startParamValPos, test, doc, pane, 6);
								}
								else
								{
									insertParamValueByTyping(startParamValPos, endParamValPos, test, doc, pane);
								}
								
								if (isBrace)
								{
									addPositionToStack(caretPos, key, doc, pane, 4);
									doc.insertString(caretPos, key, bracketAttribute);
								} else
								{
									addPositionToStack(caretPos, key, doc, pane, 3);
									doc.insertString(caretPos, key, operatorAttribute);
								}

								//clear value buffers so that they dont accidentally
								//get added again
								clearValueBuffers();
 
								// Returns early so the parameter branch below does not also record
								// the same text.
								return;
							}
						}
						
						//NOTE: this is going to be for the MATH expressions. 
					}
				}
			}
			

			// clearBuffers sets the markers to -10, not -1, so every ">= 0" check here treats both
			// as empty.
			if (startParamPos >= 0)
			{
				int caretPos = pane.getCaretPosition();
				int diff = endParamPos - startParamPos;

				String paramName = doc.getText(startParamPos, diff);

				// An unknown name only shows a dialog; the typed text stays in the pane, the
				// operator is not inserted and the buffers remain set.
				if (!isTextAParameter(paramName))
				{
					//this information is not added
					//to the text field lets see if that causes any issues
					//we don't want to create it as a new variable.
					JOptionPane.showMessageDialog(pane,
							paramName + " is not a recognized Attribute name!");
				} else
				{
					insertVariableByTyping(startParamPos, endParamPos, paramName, doc, pane);

					if (isBrace)
					{
						addPositionToStack(caretPos, key, doc, pane, 4);
						doc.insertString(caretPos, key, bracketAttribute);
					} else
					{
						addPositionToStack(caretPos, key, doc, pane, 3);
						doc.insertString(caretPos, key, operatorAttribute);
					}

					clearBuffers();
					notParam = false;
				}
			}
			else
			{
				if(!orderedInserts.isEmpty())
				{
					//check the last operator
					lastData = orderedInserts.lastElement();

					int caretPosi = pane.getCaretPosition();

					//if is a variableNumber add, otherwise check if it is followed by an operator.
					int type = lastData.getTextType();
					
					// After a parameter, value or bracket the operator or bracket is always
					// accepted.
					if (type == 0 || type == 1 || type == 4)
					{
						if (isBrace)
						{
							addPositionToStack(caretPosi, key, doc, pane, 4);
							doc.insertString(caretPosi, key, bracketAttribute);
						} else
						{
							addPositionToStack(caretPosi, key, doc, pane, 3);
							doc.insertString(caretPosi, key, operatorAttribute);
						}
					} 
					else if (lastData.getTextType() == 3)
					{
						String fullOp = lastData.getText() + key;
						// After an operator, the key is accepted only if the two together form a
						// listed operator, e.g. "<" then "=" gives "<="; otherwise the key is
						// dropped.
						if(operators.contains(fullOp))
						{
							addPositionToStack(caretPosi, key, doc, pane, 3);
							doc.insertString(caretPosi, key, operatorAttribute);							
						}
						else
						{
							//this should not be added
						}
					}
					else if(lastData.getTextType() == 2)
					{
						if (isBrace)
						{
							addPositionToStack(caretPosi, key, doc, pane, 4);
							doc.insertString(caretPosi, key, bracketAttribute);
						} else
						{
							addPositionToStack(caretPosi, key, doc, pane, 3);
							doc.insertString(caretPosi, key, operatorAttribute);
						}							
					}
				}			
			}

			// Value buffers are cleared unless they were just handed over to the parameter
			// buffers.
			if(!notParam)
			{
				clearValueBuffers();
			}			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static boolean isTextAParameter(String test)
	{
		return getParameterMap().containsKey(test);
	}


	public static HashMap<String, ParamData> getParameterMap()
	{
		return data;
	}

	public static void setParameterMap(HashMap<String, ParamData> aData)
	{
		data = aData;
	}

	public static void insertOtherByTyping(String key, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			PositionData lastData = null;
			
			if (!orderedInserts.isEmpty())
			{
				//check the last operator
				lastData = orderedInserts.lastElement();
				//check if it is part of another op, when there is an entry before it
				if(lastData.getTextType() == 3 && orderedInserts.size() > 1)
				{
					int size = orderedInserts.size();
					PositionData dataBFOP = orderedInserts.get(size-2);
					//check if the position before that is a parameter or value 
					int type = dataBFOP.getTextType();
					
					String doubleOp = dataBFOP.getText() + lastData.getText();
					
					//check that the one before that is a parameter
					//if not, then add the text as the text before that
					//should only be a sequence of values and note a standalone value
					if(type == 0 || type == 6 || operators.contains(doubleOp))
					{
						if (startParamValPos < 0)
						{
							startParamValPos = pane.getCaretPosition();
	
							doc.insertString(startParamValPos, key, parameterAttribute);
	
							endParamValPos = startParamValPos + key.length();
							return;
						} else
						{
							int caretPos = pane.getCaretPosition();
	
							doc.insertString(caretPos, key, parameterAttribute);
	
							// The end is taken from the caret after insertion, so it assumes the
							// pane moves the caret past inserted text.
							endParamValPos = pane.getCaretPosition();
							return;
						}						
					}
				}
			}
			
			// Any other typed text accumulates in the parameter buffer until an operator or
			// bracket ends it.
			if (startParamPos < 0)
			{
				startParamPos = pane.getCaretPosition();

				doc.insertString(startParamPos, key, parameterAttribute);

				endParamPos = startParamPos + key.length();
			} else
			{
				int caretPos = pane.getCaretPosition();

				doc.insertString(caretPos, key, parameterAttribute);

				endParamPos = pane.getCaretPosition();
			}
			
			
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void insertBracketByTyping(String key, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			int caretPos = pane.getCaretPosition();

			if (getLastEndPos() > 0)
			{
				insertOperatorByTyping(key, doc, pane, true);
			} else
			{
				addPositionToStack(key, doc, pane, 4);
				doc.insertString(caretPos, key, getTextAttributeSet(key));
			}

		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void insertNumberByTyping(String key, AbstractDocument doc, JTextPane pane)
	{
		try
		{
			int caretPos = pane.getCaretPosition();
			
			addPositionToStack(caretPos, key, doc, pane, 2);
			
			doc.insertString(caretPos, key, getTextAttributeSet(key));
		} catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shrinks the parameter marker when a deletion of the given length falls inside it; a range
	 * that becomes empty or inverted clears both markers.
	 */
	public static void checkStartAndEndMarkers(int offset, int length)
	{
		//Check if we are using the caret offset (assuming it is editable)
		//to change the end marker
		if (startParamPos >= 0)
		{
			if (offset >  endParamPos || offset < startParamPos)
			{
				// The underlying pane's offset is outside the range
			} else
			{
				endParamPos = endParamPos - length;
			}

			if (endParamPos <= startParamPos)
			{
				clearBuffers();
			}
		}
	}
	
	public static void checkValueStartAndEndMarkers(int offset, int length)
	{
		//Check if we are using the caret offset (assuming it is editable)
		//to change the end marker
		if (startParamValPos >= 0)
		{
			if (offset >  endParamValPos || offset < startParamValPos)
			{
				// The underlying pane's offset is outside the range
			} else
			{
				endParamValPos = endParamValPos - length;
			}

			if (endParamValPos <= startParamValPos)
			{
				clearValueBuffers();
			}
		}
	}	

	/**
	 * Markers are set to -10 rather than -1; both read as empty because every check tests for >= 0
	 * or > 0.
	 */
	public static void clearBuffers()
	{
		startParamPos = -10;
		endParamPos = -10;
	}

	public static PositionData getDataAtPosition(int i)
	{
		if (!ConstraintEditorManager.getOrderedInserts().isEmpty())
		{
			if (i < 0)
			{
				return null;
			}

			// The bound lets i equal size through, which makes get throw; callers only pass size-2
			// to size-5.
			if (i > ConstraintEditorManager.getOrderedInserts().size())
			{
				return null;
			}
			return ConstraintEditorManager.getOrderedInserts().get(i);
		}
		return null;
	}
	
	//check if the text is a literal value: a number, a boolean or a quoted string
	public static boolean isVariableValue(String text)
	{
		if(Util.isBlank(text))
		{
			return false;
		}
		
		if(Util.isNumeric(text))
		{
			return true;
		}
		else if(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
		{
			return true;
		}
		else 
		{
			char char0 = text.charAt(0);
			char charN = text.charAt(text.length()-1);
			
			if(char0 == '"' && charN == '"')
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	//the new text that we are trying to add is being passed here
	public static boolean isTextAValidParameterValue(String test)
	{
		if(Util.isBlank(test))
		{
			return false;
		}
		
		//get the second last list of positiondata
		int size = orderedInserts.size();
		// The newest entry is the operator just typed, so size-2 is the token before it, which
		// decides which parameter the value is checked against.
		PositionData posData = getDataAtPosition(size-2);
		if(posData != null)
		{
			int type = posData.getTextType();
			if(type == 0)
			{
				ParamData d = posData.getParamData();
				
				if(!checkTypeMatch(d, test))
				{
					JOptionPane.showMessageDialog(null, getErrorMessage(d));
					return false;
				}				
			}
			else if(type == 3)
			{
				//operator 
				//get 3rd to last
				PositionData posData3 = getDataAtPosition(size-3);
				if(posData3 != null)
				{
					if(posData3.getTextType() == 0)
					{
						if(!checkTypeMatch(posData3.getParamData(), test))
						{
							JOptionPane.showMessageDialog(null, getErrorMessage(posData3.getParamData()));
							return false;
						}
					}
				}
				
			}
			else if(type == 2)
			{
				//number. get 4th to last - if param, check it
				//else if operator, look one further back
				PositionData posData4 = getDataAtPosition(size-4);
				if(posData4 != null)	
				{
					if(posData4.getTextType() == 0)
					{
						if(!checkTypeMatch(posData4.getParamData(), test))
						{
							JOptionPane.showMessageDialog(null, getErrorMessage(posData4.getParamData()));
							return false;
						}
					}
					else if(posData4.getTextType() == 3) 
					{
						//check 5
						PositionData posData5 = getDataAtPosition(size-5);
						// As in the other branches, only a parameter there is checked.
						if(posData5 != null && posData5.getTextType() == 0)
						{
							if(!checkTypeMatch(posData5.getParamData(), test))
							{
								JOptionPane.showMessageDialog(null, getErrorMessage(posData5.getParamData()));
								return false;
							}
						}
					}
				}			
			}
		}
		
		return true;		
	}
	
	private static boolean checkTypeMatch(ParamData d, String newVal)
	{
		// The value is matched by exact string after quotes are removed, e.g. "\"red\"" becomes
		// "red" before the lookup in the parameter's values.
		Parameter p = d.getParamDataParameter();
		
		String test = getUnQuotedString(newVal);
		
		if(!p.getValues().contains(test))
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Removes at most one leading and one trailing quote. An empty string throws, but callers
	 * first reject blank text.
	 */
	private static String getUnQuotedString(String text)
	{
		//check a string and remove quotes if in place
		StringBuffer buff = new StringBuffer(text);
		if(buff.charAt(0) == '"')
		{
			buff.deleteCharAt(0);
		}
		
		int end = buff.length();
		if(end > 0 && buff.charAt(end-1) == '"')
		{
			buff.deleteCharAt(end-1);
		}		
		
		return buff.toString();
	}

	private static String getErrorMessage(ParamData d)
	{
		String typeVar = "";
		if (d.getParamType() == ParamData.PARAM_TYPE_BOOL)
		{
			typeVar = "Boolean";
		}
		else if (d.getParamType() == ParamData.PARAM_TYPE_ENUM)
		{
			typeVar = "Enum";
		}
		else if(d.getParamType() == ParamData.PARAM_TYPE_INT)
		{
			typeVar = "Numeric";
		}
		String msg = d.getParamName() + " requires a " + typeVar + " value "+ "\n" +
				" chosen from its list of values";

		return msg;
	}
}
