package edu.torvilio.cse.fireeye.util;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.data.PositionData;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;

/**
 * The Class ConstraintValidator checks for validity/vaiability of inputs
 * and transition to next states
 */
public class ConstraintValidator {
	
	/** The last added text. */
	public static String lastAddedText = null;
		
	/** The rel operators. */
	public static ArrayList<String> relOperators = new ArrayList<String>();
	
	/** The arith operators. */
	public static ArrayList<String> arithOperators = new ArrayList<String>();
	
	/** The unary operators. */
	public static ArrayList<String> unaryOperators = new ArrayList<String>();

	/** The conditional operators. */
	public static ArrayList<String> conditionalOperators = new ArrayList<String>();
	
	/** The all operators. */
	public static ArrayList<String> allOperators = new ArrayList<String>();
	
	/** The two param operators. */
	public static ArrayList<String> twoParamOperators = new ArrayList<String>();
	
	/** The special xters. */
	public static ArrayList<String> specialXters = new ArrayList<String>();
	
	/* Populate the operator lists */
	static{
		arithOperators.add("*");
		arithOperators.add("-");
		arithOperators.add("/");
		arithOperators.add("+");
		arithOperators.add("%");
		
		relOperators.add("<");
		relOperators.add(">");
		relOperators.add("<=");
		relOperators.add(">=");
		relOperators.add("!=");
		// The two-parameter set starts from the relational list and adds "=", "<=", ">=" and "!=".
		// validateParameterAdded uses it to decide when both sides must share a parameter type.
		twoParamOperators.addAll(relOperators);
		twoParamOperators.add("=");
		twoParamOperators.add("<=");
		twoParamOperators.add(">=");
		twoParamOperators.add("!=");
		
		unaryOperators.add("=");
		unaryOperators.add("!");
		unaryOperators.add("~");
		
		conditionalOperators.add("|");
		conditionalOperators.add("&");
		
		allOperators.add("=>");
		allOperators.add(")");
		allOperators.add("(");
		allOperators.addAll(relOperators);
		allOperators.addAll(arithOperators);
		allOperators.addAll(unaryOperators);
		allOperators.addAll(conditionalOperators);
		// Adding the list to itself doubles every entry. Callers only test membership with
		// contains, so the repeats do not change any result.
		allOperators.addAll(allOperators);
		
		specialXters.add("Shift");
		specialXters.add("Backspace");
		specialXters.add("Space");
	}

	/**
	 * Validate operator added.
	 * 
	 * @param operatorText the operator key
	 * @param doc --editor text document 
	 * @param pane -- editor pane
	 * @param infoLabel --Info label for displaying last error message
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateOperatorAdded(String operatorText, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		// Only an end position of 1 or less is checked here. For any later position the operator
		// is accepted without looking at the previous insert.
		if(ConstraintEditorManager.getLastEndPos() > 1){
			return;
		}
		
		String text = pane.getText();
		if(text == null || text.isEmpty()){
			ConstraintValidator.displayError(infoLabel, " You need to Enter a Parameter or Bracket First...");
			throw new ConstraintValidationException("Invalid Text Position!");
		}		
		
		PositionData data = getLastAddedText();
		int end = ConstraintEditorManager.getLastEndPos();	
		
		// With no recorded inserts, the operator is rejected only when the end position is
		// negative. Otherwise it is accepted.
		if(data == null){
			if(end < 0){
				ConstraintValidator.displayError(infoLabel, " You need to Enter a Parameter or Bracket First...");
				throw new ConstraintValidationException("Invalid Text Position!");
			}			
			return;
		}
				
		// The same operator may not be entered twice in a row. For example, "&" right after "&" is
		// refused.
		if(data.getText().equals(operatorText)){
			ConstraintValidator.displayError(infoLabel, " Operator:" + operatorText + " cannot be followed by " + operatorText);
			throw new ConstraintValidationException("Duplicate Text Position!");
		}		
	}
	
	
	/**
	 * Get details about the last inserted chunk of text.
	 * 
	 * @return last added PositionData, or null if nothing was inserted
	 */
	public static PositionData getLastAddedText(){
		Vector<PositionData> data = ConstraintEditorManager.getOrderedInserts();
		PositionData lastData = null;
		if(!data.isEmpty()){
			lastData = data.lastElement();
		}
		
		return lastData;
	}
	

	/**
	 * Validate input.
	 * 
	 * @param key the key
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateInput(String key, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		
		//brackets only need to differ from the last inserted text
		if(key.equals("(") || key.equals(")")){
			if(!isBracketValid(key, doc, pane)){
				throw new ConstraintValidationException("Please Select a Parameter first!");
			}
			return;
		}
		
		// Any key in allOperators goes through the operator rule only. Anything else must parse as
		// an int or it is rejected as an invalid key.
		if(allOperators.contains(key)){
			validateOperatorAdded(key, doc, pane, infoLabel);
			return;
		}
		
		try{ 
			Integer.parseInt(key);
			validateNumberAdded(key, doc, pane, infoLabel);
		} catch(NumberFormatException ne){
			
			throw new ConstraintValidationException("Not a Valid Key!");
		}
		
		// This step is reached only for keys that parsed as integers. After an enum or a boolean
		// parameter, only "=" or "!=" is let through.
		PositionData data = getLastAddedText();
		// text type 0 is a parameter position
		if(data != null && data.getTextType() == 0){
			ParamData inParam = data.getParamData();
			if(inParam.getParamType() == ParamData.PARAM_TYPE_ENUM){				
				if(key.equals("=") || key.equals("!=")){
					return;
				}
				throw new ConstraintValidationException("Invalid Text Position!");
			} else if(inParam.getParamType() == ParamData.PARAM_TYPE_BOOL){
				if(key.equals("=") || key.equals("!=")){
					return;
				}
				throw new ConstraintValidationException("Invalid Text Position!");
			}
			
		}
						
	}	
	
	/**
	 * Validate number added.
	 * 
	 * @param num -- key corresponding to added number
	 * @param doc -- text area document
	 * @param pane -- editor pane
	 * @param infoLabel --Info label for displaying last error message
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateNumberAdded(String num, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		String text = pane.getText();
		if(text == null || text.isEmpty()){
			ConstraintValidator.displayError(infoLabel, " Enter a Parameter of Bracket first...");
			throw new ConstraintValidationException("A Number cannot be the first character!"+ num+ doc);
		}
		
		PositionData data = getLastAddedText();		
		// A number is refused when the entry right before it is a parameter (text type 0).
		if(data != null && data.getTextType() == 0){
			ConstraintValidator.displayError(infoLabel, " A number must be preceeded by an parameter...");
			throw new ConstraintValidationException("Invalid Number Position!");
		}
		
	}
	
	/**
	 * Validate parameter added.
	 * 
	 * @param param the param
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateParameterAdded(ParamData param, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{		
		PositionData data = getLastAddedText();
		// The first parameter in an empty insert list needs no checks.
		if(data == null){
			return;
		}
		
		// Two parameters may not be adjacent, so an operator has to come between them.
		if(data.getTextType() == 0){
			ConstraintValidator.displayError(infoLabel, " A parameter must be followed" +
					" by an operator...");
			throw new ConstraintValidationException("Duplicate Parameter Positions!");
		} 		
		
		Vector<PositionData> lastAddedData = ConstraintEditorManager.getOrderedInserts();
		int size = lastAddedData.size();		
		PositionData previousData = null;
		
		// At least two inserts are needed: the operator that was just added and the entry before
		// it. In the list [param, "=", new param], the entry at size-2 is the first parameter.
		if(size > 1){
			previousData = lastAddedData.get(size-2);
			if(previousData != null){
				// parameter followed by a two-parameter operator (text type 3)
				if(previousData.getTextType() == 0){
					if( data.getTextType() == 3 
							&& twoParamOperators.contains(data.getText())){
						
						ParamData savedData = previousData.getParamData();						
						// Both sides of a two-parameter operator must have the same parameter
						// type.
						if(savedData.getParamType() != param.getParamType()){
							ConstraintValidator.displayError(infoLabel, " The Type of the Parameters must the same...");
							throw new ConstraintValidationException("Parameters not of same Type!");
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Validate operator typed.
	 * 
	 * @param key the key
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateOperatorTyped(String key, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		
	}
	
	
	/**
	 * Validate other input typed.
	 * 
	 * @param key the key
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateOtherInputTyped(String key, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		
	}
	
	/**
	 * Validate variable value added.
	 * 
	 * This method is basically for the variable type
	 * 
	 * @param dataMap the data map
	 * @param param the param
	 * @param value the value
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateVariableValueAdded(HashMap<String, ParamData> dataMap, ParamData param, String value, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		
		String txt = pane.getText();
		if(txt == null || txt.isEmpty()){
			ConstraintValidator.displayError(infoLabel, " You must enter a Parameter or Bracket first...");
			throw new ConstraintValidationException("Please Select a Parameter first!");
		}
		
		PositionData data = getLastAddedText();
		
		// A value may only follow an operator (text type 3), or come when nothing has been
		// inserted yet.
		if(data != null && data.getTextType() != 3){
			ConstraintValidator.displayError(infoLabel, " You must enter a Parameter or Bracket first...");
			throw new ConstraintValidationException("Duplicate Text Position!");
		}
		
		Vector<PositionData> lastAddedData = ConstraintEditorManager.getOrderedInserts();
		int size = lastAddedData.size();		
		// The entry two back should be the parameter that the operator applies to.
		PositionData secondLastData = ConstraintEditorManager.getDataAtPosition(size - 2);
		
		if(secondLastData == null){
			return;
		}
		
		// Only a parameter two entries back triggers the check against its allowed values.
		if(secondLastData.getTextType() == 0){
			String paramName = secondLastData.getText();
			
			if(dataMap.containsKey(paramName)){
				if(secondLastData.getTextType() == 0){
					ParamData selParam = dataMap.get(paramName);
					Parameter p = selParam.getParamDataParameter();
					
					SystemForm s=new SystemForm();
										
					ArrayList<String> list = p.getValues();
					ArrayList<String> values1=new ArrayList<String>();
					for(String values:list){
						System.out.println("value is----************->"+value);
						// Stored values have HTML markup removed before they are compared with the
						// trimmed input, so formatting in the stored text does not cause a
						// mismatch.
						values1.add(s.removeHtmlData(values));
					}
					
					// The value must be one of the parameter's listed values once markup and
					// surrounding spaces are removed.
					if(!values1.contains(value.trim())){
								
						System.out.println("Error::"+list.contains(value.trim()));
						
						ConstraintValidator.displayError(infoLabel, " The value must the type" +
								" of the parameter selected...");
						throw new ConstraintValidationException("Value must be of same type" +
								" with parameter!");
					}
				}				
			}			
		}
		
	}	
	
	
	/**
	 * This only compares the bracket with the last insert. Bracket balance is not checked.
	 */
	private static boolean isBracketValid(String key, AbstractDocument doc, JTextPane pane){
		/*
		 * if text is empty , return
		 */
		if(pane.getText() == null || pane.getText().isEmpty()){
			// Either bracket is accepted when the editor is empty.
			return true;
		}
		
		PositionData data = getLastAddedText();
		// The same bracket may not be entered twice in a row, so "((" or "))" is refused.
		// Alternating brackets are allowed.
		if(data != null && data.getText().equals(key)){
			return false;
		}
		return true;
	}
	
	/**
	 * Validate bracket typed.
	 * 
	 * @param key the key
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateBracketTyped(String key, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		
	}
	
	/**
	 * Validate number typed.
	 * 
	 * @param num the key
	 * @param doc the doc
	 * @param pane the pane
	 * @param infoLabel the info label
	 * 
	 * @throws ConstraintValidationException the constraint validation exception
	 */
	public static void validateNumberTyped(String num, AbstractDocument doc, JTextPane pane, JLabel infoLabel) throws ConstraintValidationException{
		
	}	
	
	/**
	 * Display error.
	 * 
	 * @param label - error label
	 * @param msg --error message shown after the "Last Error:" prefix
	 */
	public static void displayError(JLabel label, String msg){
		String lastError = "Last Error:";
		// Messages carry their own leading space, so the label reads "Last Error: You need to
		// ...".
		label.setText(lastError + msg);
	}

}
