/*
 * Holds a system's data with plain accessors and no logic, so nothing keeps its fields in step.
 * Setting the parameters does not update sysParamMap, and setting buildData does not touch its
 * header or the statistics labels. The lists and the map start empty, while the Vectors, labels,
 * graph data, strength and error message start null until set. Each getter returns the stored
 * object itself, so a caller's changes to a returned list show up here.
 */
package edu.torvilio.cse.fireeye.data;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A system as the GUI and its files hold it: parameters (inputs then outputs), relations, constraints, the test set's rows and header, and the statistics shown after a build.
 */
public class SUTData {
	private String systemName;
	private ArrayList<Parameter> parameters = new ArrayList<Parameter>();
	private ArrayList<Parameter> outputParameters = new ArrayList<Parameter>();
	private ArrayList<Relation> relations = new ArrayList<Relation>();
	private ArrayList<Constraint> constraints = new ArrayList<Constraint>();
	/**
	 * Nothing here fills or checks this map, so its keys and how they match the parameter lists
	 * rest with its callers.
	 */
	private HashMap<String, Parameter> sysParamMap = new HashMap<String, Parameter>();
	/**
	 * These are raw Vectors, so the element types of the rows and header are set by whoever fills
	 * them. Nothing checks that the rows match the header's width.
	 */
	private Vector buildData;
	private Vector buildDataHeader;
	/**
	 * The strength is kept as text, not as a number.
	 */
	private String systemDOI;
	/**
	 * Null until set, and no length is fixed here.
	 */
	private float[] graphData;
	/**
	 * The statistics are kept as ready-made display strings rather than numbers, so they cannot be
	 * used for arithmetic.
	 */
	private String execTimeDisplLbl;
	private String maxDomainSizeDisplayLbl;
	private String minDomainSizeDisplLbl;
	private String totNoOfCombDisplLbl;
	private String totNoOfTestDisplLbl;
	private String algorithmName;
	/**
	 * The flag and errorMsg are set separately, so a true flag does not guarantee a message.
	 * Readers should allow errorMsg to be null.
	 */
	private boolean parseError;
	private String errorMsg;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public ArrayList<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * Replaces only the list reference. sysParamMap and outputParameters keep whatever they held
	 * before.
	 */
	public void setParameters(ArrayList<Parameter> parameters) {
		this.parameters = parameters;
	}

	public ArrayList<Parameter> getOutputParameters() {
		return outputParameters;
	}

	public void setOutputParameters(ArrayList<Parameter> outputParameters) {
		this.outputParameters = outputParameters;
	}

	public ArrayList<Relation> getRelations() {
		return relations;
	}

	public void setRelations(ArrayList<Relation> relations) {
		this.relations = relations;
	}

	public ArrayList<Constraint> getConstraints() {
		return constraints;
	}

	public void setConstraints(ArrayList<Constraint> constraints) {
		this.constraints = constraints;
	}

	public HashMap<String, Parameter> getSysParamMap() {
		return sysParamMap;
	}

	public void setSysParamMap(HashMap<String, Parameter> sysParamMap) {
		this.sysParamMap = sysParamMap;
	}

	public Vector getBuildData() {
		return buildData;
	}

	public void setBuildData(Vector buildData) {
		this.buildData = buildData;
	}

	public Vector getBuildDataHeader() {
		return buildDataHeader;
	}

	public void setBuildDataHeader(Vector buildDataHeader) {
		this.buildDataHeader = buildDataHeader;
	}

	public String getSystemDOI() {
		return systemDOI;
	}

	public void setSystemDOI(String systemDOI) {
		this.systemDOI = systemDOI;
	}

	public float[] getGraphData() {
		return graphData;
	}

	public void setGraphData(float[] graphData) {
		this.graphData = graphData;
	}

	public String getExecTimeDisplLbl() {
		return execTimeDisplLbl;
	}

	public void setExecTimeDisplLbl(String execTimeDisplLbl) {
		this.execTimeDisplLbl = execTimeDisplLbl;
	}

	public String getMaxDomainSizeDisplayLbl() {
		return maxDomainSizeDisplayLbl;
	}

	public void setMaxDomainSizeDisplayLbl(String maxDomainSizeDisplayLbl) {
		this.maxDomainSizeDisplayLbl = maxDomainSizeDisplayLbl;
	}

	public String getMinDomainSizeDisplLbl() {
		return minDomainSizeDisplLbl;
	}

	public void setMinDomainSizeDisplLbl(String minDomainSizeDisplLbl) {
		this.minDomainSizeDisplLbl = minDomainSizeDisplLbl;
	}

	public String getTotNoOfCombDisplLbl() {
		return totNoOfCombDisplLbl;
	}

	public void setTotNoOfCombDisplLbl(String totNoOfCombDisplLbl) {
		this.totNoOfCombDisplLbl = totNoOfCombDisplLbl;
	}

	public String getTotNoOfTestDisplLbl() {
		return totNoOfTestDisplLbl;
	}

	public void setTotNoOfTestDisplLbl(String totNoOfTestDisplLbl) {
		this.totNoOfTestDisplLbl = totNoOfTestDisplLbl;
	}

	public String getAlgorithmName() {
		return algorithmName;
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public boolean isParseError() {
		return parseError;
	}

	public void setParseError(boolean parseError) {
		this.parseError = parseError;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
