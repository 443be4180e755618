package edu.torvilio.cse.fireeye.data;

import edu.torvilio.cse.fireeye.gui.model.ParamData;

import javax.swing.text.Position;

/**
 * One insert into the constraint editor: its text, its kind (textType: 0 parameter, 1 value,
 * 2 number, 3 operator, 4 typed bracket, 5 bracket or text, 6 value of an arithmetic operation),
 * where it starts and ends, and the parameter it names.
 */
public class PositionData {
	private String text;
	/**
	 * One of the kinds 0 to 6 listed above; nothing here checks the range.
	 */
	private int textType;
	private int startPosition;
	private int endPosition;
	/**
	 * A Swing text Position moves with edits to the document, unlike the fixed start and end
	 * offsets.
	 */
	private Position position;
	private ParamData paramData;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextType() {
		return textType;
	}

	public void setTextType(int textType) {
		this.textType = textType;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public ParamData getParamData() {
		return paramData;
	}

	public void setParamData(ParamData paramData) {
		this.paramData = paramData;
	}
}
