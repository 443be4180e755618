/*
 * Moves system-under-test descriptions between XML files, a parsed SUT, the GUI tree and table
 * models. parseXMLFile with buildData, parseTextFile and createSUTFromTreeData produce SUTData,
 * while the save methods and saveSystemToTable read the RuntimeSystemData kept in
 * FireEyeMainWin.allBuildSystemsMap under the real system name. setRelationData rebinds each
 * Relation's name-only parameters to the system's own Parameter objects, so it runs after the name
 * map is complete. The writers emit the element names buildData reads, so saved files load back.
 * reConstructTestSet turns table rows of value strings into TestSet index rows, and the Verify
 * methods return "Verified" or a user message.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.data.OpenedFileData;
import edu.torvilio.cse.fireeye.data.RuntimeSystemData;
import edu.torvilio.cse.fireeye.data.SUTData;
import edu.torvilio.cse.fireeye.gui.FireEyeMainWin;
import edu.torvilio.cse.fireeye.gui.Splasher;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.service.engine.SUTInfoReader;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;
import edu.torvilio.cse.fireeye.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.TreeNode;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Apart from validateXMLInput, which needs an instance for getClass().getResource, every method is
 * static and keeps its working data in locals; the only shared state it touches is
 * FireEyeMainWin.allBuildSystemsMap.
 */
public class SystemDataProcessor {

	
	private static BufferedReader reader;
	private static Section currentSection;
	public enum Section {undefined, system, group, parameter, 
						 relation, constraint, misc};
	
	private static int autoParamIndex=0;
	private static int numOfParams=-1;
	private static int domainSize=-1;	

	@SuppressWarnings("rawtypes")
	private static HashMap buildMapOfParameterAndTypes(SUTData sutData) {
		ArrayList list = sutData.getParameters();	
		HashMap typeMap = new HashMap();
		for(int i=0; i<list.size();i++){
			Parameter param = (Parameter) list.get(i);
			typeMap.put(param.getName(), param);
		}
		return typeMap;
	}
	/**
	 * Loads an XML system file into SUTData by parsing it with JDOM and handing the root element
	 * to buildData; any failure is reported to the caller as an OperationServiceException.
	 */
	public static SUTData parseXMLFile(String xmlInputStr)  throws OperationServiceException {
		File file = new File(xmlInputStr);
		// Checking existence first gives the caller a message naming the missing path instead of a
		// generic parse failure.
		if(! file.exists()){
			throw new OperationServiceException("File "+xmlInputStr+" does not exist!");
		}
		SUTData data = null;
		SAXBuilder builder = new SAXBuilder();
		//do not resolve external entities from the input file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try{
			// build and buildData both run inside the try, so a malformed element that makes
			// buildData throw (a missing required child, an unparsable number) ends in the same
			// exception as a syntax error.
			Document doc = builder.build(file);
			Element root = doc.getRootElement();
			data = buildData(root);			
		}catch(Exception ex){
			data = new SUTData();
			data.setParseError(true);
			data.setErrorMsg("Error Parsing File:"+xmlInputStr);
			throw new OperationServiceException("An error occured during parsing.");
		}
		return data;
	}
	/**
	 * Converts an already parsed SUT into SUTData for the GUI: parameters are copied into new
	 * Parameter objects, constraints, relations and output parameters are passed through, and an
	 * existing test set becomes table rows. Errors do not propagate; the caller gets a SUTData
	 * with the parse-error flag and message set.
	 */
	public static SUTData parseTextFile(SUT sut, String path) {
		SUTData data = null;	
		try{
			// Constructing the reader on the path is the step most likely to throw for an
			// unreadable file; its exception reaches the catch below and becomes an error SUTData.
			new SUTInfoReader(path);			
			data = new SUTData();
			//handle syntax error
			if(sut.getParams().isEmpty()) {
				data.setParseError(true);
				data.setErrorMsg("Invalid File Format: No Parameter!");
				return data;
			}
			data.setSystemName(sut.getName());
			ArrayList<Parameter> params = sut.getParameters(); //parameters from sut
			ArrayList<Parameter> sutDataParams = new ArrayList<Parameter>(); //parameters in SUTData
			HashMap<String, Parameter> sutParamMap = new HashMap<String, Parameter>();
			// Each source parameter becomes a new Parameter carrying id, values, type, invalid
			// values and base choices; the new object goes into both the ordered list and the name
			// map, so later lookups by name return these same objects.
			for(Parameter p:params){
				Parameter newP = new Parameter(p.getName());
				newP.setID(p.getID());
				newP.setValues(p.getValues());
				newP.setType(p.getParamType());
				// checkValueType only reads the values and declared type, so running it before
				// invalid and base-choice values are set does not change its outcome.
				checkValueType(newP);
				newP.setInvalidValues(p.getInvalidValues());
				newP.setBaseChoiceValues(p.getBaseChoiceValues());
				sutDataParams.add(newP);
				// With duplicate names the list keeps both parameters but the map keeps only the
				// last one.
				sutParamMap.put(newP.getName(), newP);
			}
			data.setParameters(sutDataParams);
			data.setSysParamMap(sutParamMap);
			
			data.setConstraints(sut.getConstraints());
			data.setRelations(sut.getRelations());
			data.setOutputParameters(sut.getOutputParameters());
			
			//set test set data
			if(sut.getExistingTestSet() != null){
				Vector headVec = new Vector();
				// The blank first header cell sits over the test-number column; reConstructParams
				// drops that column when rebuilding a test set.
				headVec.add("");
				for(Parameter param:sut.getExistingTestSet().getParams()){
					headVec.add(param.getName());
				}
				data.setBuildDataHeader(headVec);		
				
				Vector dataVector = new Vector(); 
				for(int row=0; row<sut.getExistingTestSet().getNumOfTests();row++){
					Vector testcase = new Vector();
					// Test numbers shown in the table start at 1, so row 0 is labelled "1".
					testcase.add(row+1+""); //set test number
					for(int col=0; col<sut.getExistingTestSet().getNumOfParams();col++){
						int pindex = sut.getExistingTestSet().getValue(row, col);
						String pvalue = "";
						//invalid values are stored as indexes at or below -10
						if(pindex<=-10){
							// Indexes at or below -10 encode invalid values counted downward:
							// pindex -10 gives invalid value 0, pindex -12 gives (-1)*(-12+10) =
							// 2.
							int invalidValueIndex = -1 * (pindex - (-10));
							pvalue = sut.getExistingTestSet().getParam(col).getInvalidValue(invalidValueIndex);
						}else if(pindex == -1)
							pvalue = "*";
						else if(pindex >=0)
							pvalue = sut.getExistingTestSet().getParam(col).getValue(pindex);
						// A pindex of -1 shows as "*"; an index from -9 to -2 matches no branch
						// and stays as the empty string.
						testcase.add(pvalue);
					}
					dataVector.add(testcase);
				}
				data.setBuildData(dataVector);
			}
			
		}catch(Exception ex){
			data = new SUTData();
			data.setParseError(true);
			data.setErrorMsg(" Error Reading File:"+path+" Msg: "+ex.getMessage());
			Splasher.log.log(Level.SEVERE,"Error Reading File:"+ex.getMessage());		
		}		
		return data;
	}
		
	/**
	 * Checks the declared type against the values. If every value is true or false in any case,
	 * the type must be boolean. This also holds for an empty list, so no values at all demands
	 * boolean. If every value is numeric per Util.isNumeric, the type must be int or enum. Lists
	 * with other text pass for any type, and a mismatch calls Util.abort.
	 */
	private static void checkValueType(Parameter newP) {
		int ptype = newP.getParamType();
		//0: int, 1: enum, 2: boolean
		
		String ptypeStr = "";
		// The type label is built only for the abort message; an unrecognised type code is shown
		// as "invalid".
		switch (ptype) {
		case Parameter.PARAM_TYPE_INT:
			ptypeStr = "int";
			break;
		case Parameter.PARAM_TYPE_ENUM:
			ptypeStr = "enum";
			break;
		case Parameter.PARAM_TYPE_BOOL:
			ptypeStr = "boolean";
			break;
		default:
			ptypeStr = "invalid";
			break;
		}
		
		// Two passes over the value list: the boolean test runs first, and only if it fails does
		// the numeric test run.
		ArrayList<String> values = newP.getValues();
		boolean numeric = true;
		boolean isBool = true;
		Iterator iterator = values.iterator();
		while( iterator.hasNext()){
			String v = (String)iterator.next();
			if(! (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")))
				isBool = false;
		}
		// Because the boolean test comes first, values such as "TRUE" and "false" must be declared
		// boolean; a list that is all true/false never reaches the numeric check.
		if(isBool){
			if(ptype!=Parameter.PARAM_TYPE_BOOL)
				Util.abort("Invalid parameter: type ("+ptypeStr+") with values"+newP.getValues().toString());
			return;
		}
		iterator = values.iterator();
		while( iterator.hasNext()){
			String v = (String)iterator.next();
			if(! Util.isNumeric(v))
				numeric = false;
		}
		// Example: values ["1","2"] declared boolean reach this line with numeric true and abort;
		// ["1","a"] sets numeric false and passes for any declared type.
		if(numeric && (ptype!=Parameter.PARAM_TYPE_INT && ptype!=Parameter.PARAM_TYPE_ENUM))
			Util.abort("Invalid parameter: type ("+ptypeStr+") with values"+newP.getValues().toString());
		return;
	}
	/**
	 * Validates an XML file against the bundled input schema and returns null when the file is
	 * valid, otherwise the first error message the parser reported.
	 */
	public String validateXMLInput(String xmlInputStr){
		//here we use the input schema to validate the xml file
		String msg = null;
		// The second argument turns on validation in the Xerces parser; the schema features below
		// make it check against an XML Schema rather than only a DTD.
		SAXBuilder saxBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
		saxBuilder.setFeature("http://xml.org/sax/features/validation", true);
		saxBuilder.setFeature("http://apache.org/xml/features/validation/schema", true);
		saxBuilder.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
		//do not resolve external entities from the input file
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The schema is loaded from the classpath and used as the no-namespace schema, so input
		// files need no schemaLocation of their own.
		String in = getClass().getResource("/edu/torvilio/cse/fireeye/resources/fireeyeinput.xsd").toString();
		saxBuilder.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", in);
		try {
			// The built document is not kept; only whether building raised an exception matters
			// here.
			saxBuilder.build( new File(xmlInputStr) );
		/*
		* JDOM reports all schema errors through the usual ErrorHandler
		* mechanism (it turns them into SAX2 exceptions behind the scenes).
		*/
		} catch (JDOMException ex){
			msg = ex.getMessage();			
		} catch (IOException ex) {
			msg = ex.getMessage();	
		}
		return msg;
	}
	/**
	 * Builds SUTData from the root element of a system file. Parameters are read first into
	 * sysParamMap because relations and constraints look their parameters up there by name; output
	 * parameters go into the same map and list. Missing required parts (the name attribute, the
	 * Parameters child, a parameter's values child or its type and id attributes) throw, which
	 * parseXMLFile turns into OperationServiceException.
	 */
	private static SUTData buildData(Element root) {		
		Attribute attr = root.getAttribute("name");
		String sysName = attr.getValue();
		Element params = root.getChild("Parameters");
		Element testSet = root.getChild("Testset");
		Element dataHeader = root.getChild("Header");
		Element relations = root.getChild("Relations");
		Element graphData = root.getChild("Graph-Data");
		Element statData = root.getChild("Stat-Data");
		Element constraintData = root.getChild("Constraints");
		Element outputParams=root.getChild("OutputParameters");
		// Children of Parameters are taken in document order, and that order becomes the parameter
		// order of the system.
		List paraList = params.getChildren(); //gets List of Parameter Element				 
		List outputParamsList = new ArrayList();
		// OutputParameters is optional; without it the output list stays empty.
		if(outputParams!=null){
		outputParamsList=outputParams.getChildren();// gets list of output parameters
		}
		//Iteration for Parameter Element				
		//Parameter Map Table For KEY <-> Parameter comparison	
		HashMap sysParamMap = new HashMap();			
		SUTData newData = new SUTData();
		newData.setSystemName(sysName);		
		ArrayList paramValue = null;	
		ArrayList baseChoiceValue = null; 
		
		HashMap paramMap = new HashMap();
		// Counter for ids of parameters whose id attribute is empty; it starts at 0 and advances
		// only when used.
		int paramId = 0;
		ArrayList orderedParamList = new ArrayList();
		ArrayList<Parameter>parameterOrderList=new ArrayList<Parameter>();
		ArrayList<Parameter> outputParamList=new ArrayList<Parameter>();
		Iterator it = paraList.iterator();
		while(it.hasNext()){	
				paramValue = new ArrayList();
				Element parameter = (Element)it.next();
				// Value texts are taken verbatim, including surrounding whitespace, in document
				// order.
				Element values = parameter.getChild("values"); 
				baseChoiceValue = new ArrayList();
				List valueList = values.getChildren("value");		
		
				Iterator valIter = valueList.iterator();
				while(valIter.hasNext()){
					Element value = (Element) valIter.next();
					paramValue.add(value.getText());							
				}
				
				Element baseChoiceValues = parameter.getChild("basechoices");
				List baseChoiceList = new ArrayList();
				// Both basechoices and invalidValues are optional; when absent the parameter gets
				// empty lists.
				if(baseChoiceValues!=null)
				baseChoiceList  = baseChoiceValues.getChildren("basechoice");
				Iterator bcIter = baseChoiceList.iterator();
				while(bcIter.hasNext()){
					Element value = (Element) bcIter.next();
					baseChoiceValue.add(value.getText());							
				}
				
				String paramName = parameter.getAttributeValue("name"); 
				String paramType = parameter.getAttributeValue("type"); 
				String paramID = parameter.getAttributeValue("id"); 
				Parameter newParam = new Parameter(paramName);
				newParam.setValues(paramValue);
				//Read the InvalidValues
				Element invalidValues = parameter.getChild("invalidValues");
				List invalidValueList = new ArrayList();
				if(invalidValues!=null)
					invalidValueList  = invalidValues.getChildren("invalidValue");
				Iterator ivIter = invalidValueList.iterator();
				while(ivIter.hasNext()){
					Element value = (Element) ivIter.next();
					newParam.addInvalidValue(value.getText());							
				}
				newParam.setBaseChoiceValues(baseChoiceValue);
				newParam.setInputOrOutput(ParamData.INPUT_TYPE);
				// An empty type attribute leaves the Parameter's default type in place.
				if(!paramType.isEmpty()){
					newParam.setType(Integer.parseInt(paramType));
				}
				// Explicit and counter ids are mixed: for id attributes "", "5", "" the ids become
				// 0, 5 and 1.
				if(!paramID.isEmpty()){
					newParam.setID(Integer.parseInt(paramID));
				}
				else{
					newParam.setID(paramId++);
				}
				// Parameters are keyed by name, so a later parameter with the same name replaces
				// the earlier map entry while the ordered list keeps both.
				sysParamMap.put(paramName, newParam);
				parameterOrderList.add(newParam);
				paramMap.put(paramName, paramValue);
				orderedParamList.add(paramName);
			}
		//Iteration for Output parameter Element
			if(outputParamsList.size() != 0 && outputParamsList!=null){
			 Iterator it1 =outputParamsList.iterator();
			 while(it1.hasNext()){
			paramValue = new ArrayList();
			Element parameter = (Element)it1.next();
			Element values = parameter.getChild("values"); 
			List valueList = values.getChildren("value");
			Iterator valIter = valueList.iterator();
			while(valIter.hasNext()){
				Element value = (Element) valIter.next();
				paramValue.add(value.getText());							
				}
			String paramName = parameter.getAttributeValue("name"); 
			String paramType = parameter.getAttributeValue("type"); 
			Parameter newParam = new Parameter(paramName);
			newParam.setValues(paramValue);
			// The output parameter name is recorded both as its name and as its output name.
			newParam.setOutputParamname(paramName);
			newParam.setName(paramName);
			newParam.setInputOrOutput(ParamData.OUTPUT_TYPE);
			if(!paramType.isEmpty()){
				newParam.setType(Integer.parseInt(paramType));
			}
			// An output parameter named like an input parameter replaces that input's entry in the
			// name map.
			sysParamMap.put(paramName, newParam);
			outputParamList.add(newParam);
			parameterOrderList.add(newParam);
			}
			} 
			// Relation parameters are first created by name only, with empty value lists;
			// setRelationData then replaces them with the matching objects from sysParamMap, so a
			// name that matches no parameter ends up as null in the relation.
			if(relations!=null){
				List childs = relations.getChildren();
				ArrayList relationsList = new ArrayList();
				if(childs !=null){
					Iterator theIter = childs.iterator();			
					while(theIter.hasNext()){				
						Element relation = (Element)theIter.next();
						Relation rel = null;
						String stren = relation.getAttributeValue("Strength");				
						List paramLst = relation.getChildren("Parameter");				
						ArrayList listOfParams = new ArrayList();
						for(int j=0; j < paramLst.size(); j++){
							Element paramElem = (Element) paramLst.get(j);
							Parameter relationParameter = new Parameter(paramElem.getAttributeValue("name"));
							ArrayList valArr = new ArrayList(); 
							relationParameter.setValues(valArr);
							listOfParams.add(relationParameter);
						}
						// The Strength attribute must be an integer string; a missing or
						// non-numeric value throws here.
						rel = new Relation(Integer.parseInt(stren), listOfParams);
						relationsList.add(rel);
					}
					setRelationData(newData, relationsList, sysParamMap);

				}
			}
		
		if(testSet != null){			
			String doi = testSet.getAttributeValue("doi");
			// A missing, empty or blank doi attribute defaults to "2".
			if(doi == null || doi.equals("") || doi.trim().isEmpty())
				doi = "2";
			newData.setSystemDOI(doi);
			Vector dataVector = new Vector();
			// Every child of Testset is read as one row, and every child of a row as one cell
			// text, in document order and without checking element names.
			List testCases = testSet.getChildren();
			Iterator iter = testCases.iterator();
			while(iter.hasNext()){
				Vector rowData = new Vector();
				Element testCase = (Element)iter.next();						
				List values = testCase.getChildren();
				Iterator valueIter = values.iterator();
				while(valueIter.hasNext()){
					Element value = (Element)valueIter.next();
					rowData.add(value.getText());
				}
				dataVector.add(rowData);
			}
			newData.setBuildData(dataVector);
			// The header is read only when a test set exists; a Header without a Testset is
			// ignored.
			if(dataHeader != null){
				List tableHeader = dataHeader.getChildren("Value");
				Iterator headIter = tableHeader.iterator();
				Vector headVec = new Vector();
				while(headIter.hasNext()){
					Element value = (Element)headIter.next();
					headVec.add(value.getText());
				}
				newData.setBuildDataHeader(headVec);
			}
		}						
		if(graphData != null){
			//Graph Data starts here
			List graphFloatData = graphData.getChildren();
			// The array is sized from the child count, and each child text must parse as a float,
			// or the whole load fails.
			float[] fl = new float[graphFloatData.size()];
			Iterator iter = graphFloatData.iterator();
			int i= 0;
			while(iter.hasNext()){
				Element value = (Element)iter.next();
				String floatText = value.getText();
				fl[i] = Float.parseFloat(floatText);
				i++;
			}
			newData.setGraphData(fl);
			//Graph Data End Here
		}
		if(statData != null){
			Element execTimeElem = statData.getChild("ExecutionTime");
			Element maxDomElem = statData.getChild("MaxDomainSize");
			Element minDomElem = statData.getChild("MinDomainSize");
			Element totNoCombElem = statData.getChild("TotalNoOfCombination");
			Element totNoTestElem = statData.getChild("TotalNoOfTests");
			Element algoElem = statData.getChild("Algorithm");
			// Each missing statistic element becomes an empty string, so the display labels are
			// never null after loading a Stat-Data block.
			String execTime = execTimeElem == null? "" : execTimeElem.getText();
			newData.setExecTimeDisplLbl(execTime);
			String maxDom = maxDomElem == null ? "" : maxDomElem.getText();
			newData.setMaxDomainSizeDisplayLbl(maxDom);
			String minDom = minDomElem == null ? "" : minDomElem.getText();
			newData.setMinDomainSizeDisplLbl(minDom);
			String totCom = totNoCombElem == null ? "" : totNoCombElem.getText();
			newData.setTotNoOfCombDisplLbl(totCom);
			String totTest = totNoTestElem == null ? "" : totNoTestElem.getText();
			newData.setTotNoOfTestDisplLbl(totTest);
			String algo = algoElem == null ? "" : algoElem.getText();
			newData.setAlgorithmName(algo);
		}		
		// The name map is stored before constraints are read; constraint lookups below use the
		// same map, so constraint parameters are the same objects as the system's parameters.
		newData.setSysParamMap(sysParamMap);
		if(constraintData != null){
			ArrayList<Constraint> listOfConstraints = new ArrayList<Constraint>();
			List constraintDt = constraintData.getChildren();
			Iterator constraintIter = constraintDt.iterator();
			while(constraintIter.hasNext()){
				Element oneConstraint = (Element)constraintIter.next();
				String constraintText = oneConstraint.getAttributeValue("text");
				Element parametersElem = oneConstraint.getChild("Parameters");
				List parameters = parametersElem.getChildren();
				Iterator paramList = parameters.iterator();
				ArrayList<Parameter> constraintParams = new ArrayList<Parameter>();
				while(paramList.hasNext()){
					Element paramElem = (Element)paramList.next();
					String name = paramElem.getAttributeValue("name");
					// A name not in the map yields null; the contains check keeps each parameter,
					// including null, at most once per constraint.
					Parameter consParam = (Parameter)sysParamMap.get(name);
					if(!constraintParams.contains(consParam))
						constraintParams.add(consParam);
				}
				Constraint constraint = new Constraint(constraintText, constraintParams);
				listOfConstraints.add(constraint);
			}
			newData.setConstraints(listOfConstraints);
		}
		// The stored parameter list holds input and output parameters together, in
		// input-then-output order; the save methods filter it by INPUT_TYPE.
		newData.setParameters(parameterOrderList);
		newData.setOutputParameters(outputParamList);
		return newData;
	}
	/**
	 * Writes one system to the file path recorded for it in lastOpenMap, using the system's
	 * RuntimeSystemData from FireEyeMainWin.allBuildSystemsMap. With onlySUT true, or when the
	 * runtime data reports its test set out of sync, only the model (parameters, outputs,
	 * relations, constraints) is written; otherwise the test set, header, graph and statistics
	 * follow.
	 */
	public static void saveSystemToXML(TreeNode node,HashMap lastOpenMap, boolean onlySUT){
		// The tree node's text is reduced to the real system name, which is the key into both
		// maps.
		String realNm = Util.getRealSystemName(node.toString());
		HashMap buildsys = FireEyeMainWin.allBuildSystemsMap;		
		RuntimeSystemData dirtySUTRuntimeData = (RuntimeSystemData)buildsys.get(realNm);				
		// The stored value is used as the complete output file path; an unknown name makes get
		// return null and toString throw.
		String filePath = lastOpenMap.get(realNm).toString();		 
		new SystemForm();
		Element root = new Element("System");
		Document doc = new Document(root);
		Attribute systemNameAttr = new Attribute("name", realNm);
		
		root.setAttribute(systemNameAttr);
		Element paramsElem = new Element("Parameters");
		Element outputParamsElem = new Element("OutputParameters");
		Element relationsElem = new Element("Relations");
		Element constraintRoot = new Element("Constraints");
		SUTData dirtySUTData = dirtySUTRuntimeData.getSutData();
		ArrayList<Parameter> sysParams = dirtySUTData.getParameters();
		ArrayList<Parameter> outputParams = dirtySUTData.getOutputParameters();
		ArrayList<Relation> sysRelations = dirtySUTData.getRelations();
		ArrayList<Constraint> sysConstraints = dirtySUTData.getConstraints();	
		// Only INPUT_TYPE parameters are written here, because the parameter list also holds the
		// output parameters, which get their own section below.
		for(Parameter p:sysParams) {
			if(p.getInputOrOutput()==ParamData.INPUT_TYPE)
			{
			Element paramEl = new Element("Parameter");
			Attribute paramNameAttr = new Attribute("name", p.getName());
			Attribute paramTypeAttr = new Attribute("type", p.getParamType()+"");
			Attribute idTypeAttr = new Attribute("id",p.getID()+"");		
			paramsElem.addContent(paramEl);
			
			Element valuesEl = new Element("values");				 
			paramEl.setAttribute(idTypeAttr);
			paramEl.setAttribute(paramNameAttr);
			paramEl.setAttribute(paramTypeAttr);
			paramEl.addContent(valuesEl);				
			ArrayList<String> paramVals = p.getValues();
			for(String s:paramVals){
				Element valueEl = new Element("value");
				valueEl.setText(s);
				valuesEl.addContent(valueEl);
			}
			
			 Element baseChoicesEl = new Element("basechoices");				 
			 paramEl.addContent(baseChoicesEl);

			 ArrayList baseChoiceVals = p.getBaseChoiceValues();
			 Iterator itr=baseChoiceVals.iterator();
			 while(itr.hasNext())
			 {
				 String basechoiceValues = itr.next().toString();
				 // Each stored base-choice entry is split on commas, so an entry "a,b" is written
				 // as two basechoice elements and comes back from buildData as two separate
				 // entries.
				 String [] baseChoiceArray = basechoiceValues.split(",");
				 for(int i=0;i<baseChoiceArray.length;i++){
				 Element baseChoiceEl = new Element("basechoice");
					baseChoiceEl.setText(baseChoiceArray[i]);
					baseChoicesEl.addContent(baseChoiceEl);	
				 }
			 }
			 
			 //Save the InvalidValues to the XML
			 Element invalidValuesEl = new Element("invalidValues");				 
			 paramEl.addContent(invalidValuesEl);
			 ArrayList invalidVals = p.getInvalidValues();
			 Iterator itr1 = invalidVals.iterator();
			 while(itr1.hasNext())
			 {
				 String invalidValues = itr1.next().toString();
				 // Invalid values are split on commas the same way, one invalidValue element per
				 // piece.
				 String [] invalidsArray = invalidValues.split(",");
				 for(int i=0;i<invalidsArray.length;i++){
				 Element invalidValueEl = new Element("invalidValue");
					invalidValueEl.setText(invalidsArray[i]);
					invalidValuesEl.addContent(invalidValueEl);	
				 }
			 }
			
			 }	
	}				
		root.addContent(paramsElem);
		// Output parameters are written with name, type and values only, matching what buildData
		// reads for them.
		for(Parameter p:outputParams)
		{
				Element paramEl = new Element("OutputParameter");
				Attribute paramNameAttr = new Attribute("name", p.getName());
				Attribute paramTypeAttr = new Attribute("type", p.getParamType()+"");
				outputParamsElem.addContent(paramEl);
				Element valuesEl = new Element("values");				 
				paramEl.setAttribute(paramNameAttr);
				paramEl.setAttribute(paramTypeAttr);
				paramEl.addContent(valuesEl);				
				ArrayList<String> paramVals = p.getValues();
				for(String s:paramVals){
					Element valueEl = new Element("value");
					valueEl.setText(s);
					valuesEl.addContent(valueEl);
				}
		}
			 
		root.addContent(outputParamsElem);
		// Relations are saved by strength and parameter names only; on load buildData resolves the
		// names against the parameter map again.
		if(sysRelations != null){
			for(Relation r:sysRelations){
				Element relationEl = new Element("Relation");
				relationsElem.addContent(relationEl);
				Attribute strengthAttr = new Attribute("Strength", r.getStrength()+"");
				relationEl.setAttribute(strengthAttr);
				ArrayList<Parameter> relParams = r.getParams();
				for(Parameter p:relParams){
					Element relParamEl = new Element("Parameter");
					relationEl.addContent(relParamEl);
					Attribute relParamNameAttr = new Attribute("name", p.getName());
					relParamEl.setAttribute(relParamNameAttr);		
				}
			}
			root.addContent(relationsElem);
		}
		// Each constraint keeps its text and the names of its parameters; the Parameters child is
		// required by buildData when reading it back.
		if(sysConstraints != null){
			for(Constraint con:sysConstraints){
				Element constraintElem = new Element("Constraint");
				Attribute constraintText = new Attribute("text", con.getText());
				constraintElem.setAttribute(constraintText);
				constraintRoot.addContent(constraintElem);
				ArrayList<Parameter> params = con.getParams();
				Element constraintParamsElem = new Element("Parameters");
				for(Parameter p:params){
					Element paramElem = new Element("Parameter");
					Attribute paramNameAttribute = new Attribute("name", p.getName());
					paramElem.setAttribute(paramNameAttribute);
					constraintParamsElem.addContent(paramElem);					
				}
				constraintElem.addContent(constraintParamsElem);
			}
			root.addContent(constraintRoot);
		}
		// Test data is written only for a full save whose test set matches the current model.
		if(!onlySUT && !dirtySUTRuntimeData.getTestSetOutOfSync() && dirtySUTRuntimeData != null){
			SUTData dirtySUT = dirtySUTRuntimeData.getSutData();
			Element testSet = new Element("Testset");
			if(dirtySUTRuntimeData.getSysData() != null) {
				String doiStr ="";
				if(dirtySUT!=null && dirtySUT.getSystemDOI()!=null)
					doiStr = dirtySUT.getSystemDOI();
				// A missing doi is written as an empty attribute, which buildData reads back as
				// the default "2".
				Attribute doiAttr = new Attribute("doi", doiStr);
				testSet.setAttribute(doiAttr);
				Vector vec = dirtySUTRuntimeData.getSysData();
				for(int i=0;i<vec.size();i++){
					Element testCase = new Element("Testcase");
					// Saved test case numbers start at 0, unlike the 1-based numbers shown in the
					// table's first column.
					Attribute testCaseNo = new Attribute("TCNo", i+"");
					testCase.setAttribute(testCaseNo);
					Vector newVec = (Vector)vec.get(i);
					for(int j=0;j<newVec.size();j++){
						String val = (String)newVec.get(j);
						Element value = new Element("Value");
						value.setText(val);
						testCase.addContent(value);		
					}
					testSet.addContent(testCase);
				}
				root.addContent(testSet);
				Element tableHead = new Element("Header");
				// The header is written only if present; without it buildData leaves the loaded
				// data without a header.
				if(dirtySUTRuntimeData.getDataHeader() != null) {
					Vector headData = dirtySUTRuntimeData.getDataHeader();
					Iterator tabHeadIter = headData.iterator();
					while(tabHeadIter.hasNext()){
						Element value = new Element("Value");
						String col = (String)tabHeadIter.next();
						value.setText(col);
						tableHead.addContent(value);
					}
					root.addContent(tableHead);
				}
				if(dirtySUT != null) {
					float[] fl = dirtySUT.getGraphData();
					if(fl != null) {
						Element graphData = new Element("Graph-Data");
						for(int j=0;j<fl.length;j++){
							Element value = new Element("Value");
							// Floats are written with Java's float-to-string form, which
							// Float.parseFloat in buildData reads back.
							String fl1 = fl[j]+"";
							value.setText(fl1);
							graphData.addContent(value);		
						}
						root.addContent(graphData);
					}
					Element statData = new Element("Stat-Data");
					String execTime = dirtySUT.getExecTimeDisplLbl();
					String maxDomainSize = dirtySUT.getMaxDomainSizeDisplayLbl();
					String minDomainSize = dirtySUT.getMinDomainSizeDisplLbl();
					String totNoOfComb = dirtySUT.getTotNoOfCombDisplLbl();
					String totNoOfTests = dirtySUT.getTotNoOfTestDisplLbl();
					String algo = dirtySUT.getAlgorithmName();
					Element executionTime = new Element("ExecutionTime");
					executionTime.setText(execTime);
					statData.addContent(executionTime);					
					Element maximumDomainSize = new Element("MaxDomainSize");
					maximumDomainSize.setText(maxDomainSize);
					statData.addContent(maximumDomainSize);
					Element minimumDomainSize = new Element("MinDomainSize");
					minimumDomainSize.setText(minDomainSize);
					statData.addContent(minimumDomainSize);
					Element totalNoOfComb = new Element("TotalNoOfCombination");
					totalNoOfComb.setText(totNoOfComb);
					statData.addContent(totalNoOfComb);
					Element totalNoOfTests = new Element("TotalNoOfTests");
					totalNoOfTests.setText(totNoOfTests);
					statData.addContent(totalNoOfTests);
					Element algoElem = new Element("Algorithm");
					algoElem.setText(algo);
					statData.addContent(algoElem);
					root.addContent(statData);
				}
				
			}
		}
		// Pretty formatting only adds indentation and line breaks; write errors are logged and not
		// thrown, so the caller cannot tell whether the save succeeded.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try {	
			FileWriter writer = new FileWriter(filePath);
			outputter.output(doc, writer);
			writer.close();
		} catch (IOException ex) {
			Splasher.log.log(Level.SEVERE,"Save Error!!"+ex.getMessage());
		}
	}
	/**
	 * Builds SUTData from a system node of the GUI tree. A child named "Relations" holds one node
	 * per relation, a child starting with "out:" is an output parameter, and any other non-leaf
	 * child is an input parameter whose leaf children are its values. Leaf children directly under
	 * the system node are skipped, and only the relations are resolved against the parameters at
	 * the end.
	 */
	public static SUTData createSUTFromTreeData(TreeNode node) {
		HashMap sysParamMap = new HashMap();		
		String realNm = Util.getRealSystemName(node.toString());
		ArrayList<String> listOfConstr =null;
		HashMap paramMap = new HashMap();
		ArrayList paramList = null;
		ArrayList orderedParamList = new ArrayList();
		int paramId = 0;
		ArrayList<Parameter>orderedParameters = new ArrayList<Parameter>();		
		ArrayList<Parameter> outputParameters=new ArrayList<Parameter>();		
		SUTData data = new SUTData();
		data.setSystemName(realNm);		
		Enumeration childEnum = node.children();	
		ArrayList relationList = new ArrayList();
		while(childEnum.hasMoreElements()){
			paramList = new ArrayList();	
			TreeNode subNode = (TreeNode)childEnum.nextElement();
			String name = subNode.toString().trim();
			int index = -1;
			// "Relations" is matched after trimming the node text, while "Constraints" and the
			// "out:" prefix are matched on the untrimmed text.
			if(name.equals("Relations"))
				index = 0;		
			listOfConstr =new ArrayList();
			if(index != -1 ){
				Enumeration relations = subNode.children();
				while(relations.hasMoreElements()){	
					TreeNode subNode1 = (TreeNode)relations.nextElement();
					StringBuffer name1 = new StringBuffer(subNode1.toString());
					// Strength and parameter names are pulled out of the relation node's display
					// text by the Util helpers; a strength that is not an integer string throws
					// here.
					int relatVal = Integer.parseInt(Util.getRelationStrengthFromString(name1.toString()));
					ArrayList valueList = null;
					ArrayList relList = new ArrayList();
					Relation relatn = null;
					String []params = Util.getParamsArray(name1.toString());
					for( int i=0; i<params.length; i++){
						Parameter paramObj = new Parameter(params[i].trim());
						// The value list is null; these placeholders exist only to carry a name
						// until setRelationData swaps them for the real parameters.
						paramObj.setValues(valueList);
						relList.add(paramObj);
						// The relation is rebuilt on every step around the same growing list, so
						// the one kept after the loop holds all parsed names; with no names it
						// stays null.
						relatn = new Relation(relatVal, relList);
					}
					relationList.add(relatn);
				}
			}
			else if(subNode.toString().equals("Constraints"))
			{
				Enumeration constraintEnum = subNode.children();
				while(constraintEnum.hasMoreElements()){
					TreeNode valueNode = (TreeNode)constraintEnum.nextElement();
					listOfConstr.add(valueNode.toString());
			}
			}
			else if(subNode.toString().startsWith("out:")){		
				// The parameter name is the text after the first colon, so "out:Result" gives
				// "Result", while the output name keeps the full "out:Result".
				int realNameStart = subNode.toString().indexOf(":")+1;
				String paramName = subNode.toString().substring(realNameStart);
				Parameter outputParam=new Parameter(paramName);
				outputParam.setOutputParamname(subNode.toString());
				outputParameters.add(outputParam);
			
				Enumeration leafNodes = subNode.children();
				while(leafNodes.hasMoreElements()){
				TreeNode leafNode = (TreeNode)leafNodes.nextElement();
				if(leafNode.isLeaf()){
					outputParam.addValue(leafNode.toString().trim());
					}
				}
				// Output values come only from leaf children, trimmed, in tree order.
				outputParam.setOutputValues(outputParam.getValues());
			}
			else if(!subNode.isLeaf()){	//Dont add parameters corresponding to relations or constraints.	
				paramMap.put(subNode.toString(), paramList);
				Parameter newParam = new Parameter(subNode.toString());
				newParam.setValues(paramList);
				newParam.setID(paramId++);
				sysParamMap.put(subNode.toString(), newParam);
				orderedParameters.add(newParam);
				orderedParamList.add(subNode.toString());
				Enumeration leafNodes = subNode.children();
				while(leafNodes.hasMoreElements()){
					TreeNode leafNode = (TreeNode)leafNodes.nextElement();
					if(leafNode.isLeaf()){
						paramList.add(leafNode.toString().trim());
					}
				}
			}
		}
		data.setParameters(orderedParameters);
		data.setOutputParameters(outputParameters);
		data.setSysParamMap(sysParamMap);
		// Only input parameters are in sysParamMap here, so a relation naming an output parameter
		// ends up with null for that entry.
		setRelationData(data, relationList, sysParamMap);
		return data;
	}
	/**
	 * Replaces each relation's parameters with the objects found by name in sysParamMap, keeping
	 * their order, and stores the list on data. The Relation objects themselves are changed in
	 * place, and a name missing from the map becomes null in the relation.
	 */
	public static void setRelationData(SUTData data,
			ArrayList<Relation> relationList, HashMap sysParamMap) {		
		ArrayList<Relation> newRelationList = new ArrayList<Relation>();
		for(Relation rel:relationList){
			ArrayList<Parameter> params = rel.getParams();
			ArrayList<Parameter> newList = new ArrayList<Parameter>();
			for(Parameter param:params){
				Parameter oldParam = (Parameter)sysParamMap.get(param.getName());
				newList.add(oldParam);
			}
			rel.setParams(newList);
			newRelationList.add(rel);
		}
		data.setRelations(newRelationList);
	}	

	/**
	 * Writes every system under the given tree node, one file per system, using the same layout as
	 * saveSystemToXML. A system is written with its test data whenever it has test rows, without
	 * the out-of-sync check used for a single save.
	 */
	public static void saveALLSystemsToXML(TreeNode node,HashMap lastOpenedMap){
		HashMap buildsys = FireEyeMainWin.allBuildSystemsMap;		
		new SystemForm();
		Element root = null;
		Document doc = null;
		Attribute systemNameAttr = null;
		RuntimeSystemData dirtySUTRuntimeData = null;
		String realNm = "";
		Enumeration systemNodeEnum = node.children();
        while(systemNodeEnum.hasMoreElements()){
            TreeNode sysNode = (TreeNode)systemNodeEnum.nextElement();
            realNm = Util.getRealSystemName(sysNode.toString());
    		dirtySUTRuntimeData = (RuntimeSystemData)buildsys.get(realNm);
    		// Here the stored value is treated as a directory: the file goes to that path plus "/"
    		// plus the system name and ".xml".
    		String savePath = lastOpenedMap.get(realNm).toString();
			root = new Element("System");
			doc = new Document(root);
			systemNameAttr = new Attribute("name", realNm);
			root.setAttribute(systemNameAttr);
			Element paramsElem = new Element("Parameters");
			Element relationsElem = new Element("Relations");
			Element constraintRoot = new Element("Constraints");
			SUTData dirtySUTData = dirtySUTRuntimeData.getSutData();
			ArrayList<Parameter> sysParams = dirtySUTData.getParameters();
			ArrayList<Relation> sysRelations = dirtySUTData.getRelations();
			ArrayList<Constraint> sysConstraints = dirtySUTData.getConstraints();	
			// As in saveSystemToXML, only input parameters go under Parameters, with their invalid
			// values; output parameters follow under OutputParameters.
			for(Parameter p:sysParams) {
				if(p.getInputOrOutput()!=ParamData.INPUT_TYPE)
					continue;
				Element paramEl = new Element("Parameter");
				Attribute paramNameAttr = new Attribute("name", p.getName());
				Attribute paramTypeAttr = new Attribute("type", p.getParamType()+"");
				Attribute idTypeAttr = new Attribute("id",p.getID()+"");		
				paramsElem.addContent(paramEl);			
				Element valuesEl = new Element("values");				 
				paramEl.setAttribute(idTypeAttr);
				paramEl.setAttribute(paramNameAttr);
				paramEl.setAttribute(paramTypeAttr);
				paramEl.addContent(valuesEl);				
				ArrayList<String> paramVals = p.getValues();
				for(String s:paramVals){
					Element valueEl = new Element("value");
					valueEl.setText(s);
					valuesEl.addContent(valueEl);
				}
				Element baseChoicesEl = new Element("basechoices");				 
				paramEl.addContent(baseChoicesEl);

				 ArrayList baseChoiceVals = p.getBaseChoiceValues();
				 Iterator itr=baseChoiceVals.iterator();
				 while(itr.hasNext())
				 {
					 String basechoiceValues = itr.next().toString();
					 String [] baseChoiceArray = basechoiceValues.split(",");
					 for(int i=0;i<baseChoiceArray.length;i++){
					 Element baseChoiceEl = new Element("basechoice");
						baseChoiceEl.setText(baseChoiceArray[i]);
						baseChoicesEl.addContent(baseChoiceEl);	
					 }
				 }
				Element invalidValuesEl = new Element("invalidValues");
				paramEl.addContent(invalidValuesEl);
				for(String invalidValues : p.getInvalidValues()){
					for(String invalid : invalidValues.split(",")){
						Element invalidValueEl = new Element("invalidValue");
						invalidValueEl.setText(invalid);
						invalidValuesEl.addContent(invalidValueEl);
					}
				}
			 }
			root.addContent(paramsElem);
			Element outputParamsElem = new Element("OutputParameters");
			for(Parameter p:dirtySUTData.getOutputParameters()){
				Element paramEl = new Element("OutputParameter");
				paramEl.setAttribute(new Attribute("name", p.getName()));
				paramEl.setAttribute(new Attribute("type", p.getParamType()+""));
				outputParamsElem.addContent(paramEl);
				Element valuesEl = new Element("values");
				paramEl.addContent(valuesEl);
				for(String s:p.getValues()){
					Element valueEl = new Element("value");
					valueEl.setText(s);
					valuesEl.addContent(valueEl);
				}
			}
			root.addContent(outputParamsElem);
				// The Relations element is added only when the relation list is not null; an empty
				// list still produces an empty Relations element.
				if(sysRelations != null){
				for(Relation r:sysRelations){
					Element relationEl = new Element("Relation");
					relationsElem.addContent(relationEl);
					Attribute strengthAttr = new Attribute("Strength", r.getStrength()+"");
					relationEl.setAttribute(strengthAttr);
					ArrayList<Parameter> relParams = r.getParams();
					for(Parameter p:relParams){
						Element relParamEl = new Element("Parameter");
						relationEl.addContent(relParamEl);
						Attribute relParamNameAttr = new Attribute("name", p.getName());
						relParamEl.setAttribute(relParamNameAttr);
						// Unlike saveSystemToXML, each relation parameter also gets its values as
						// value children; buildData ignores them and reads only the names.
						ArrayList<String>relParamVals=p.getValues();
						for(String s:relParamVals){
							Element valueEl = new Element("value");
							valueEl.setText(s);
							relParamEl.addContent(valueEl);
						}
					}
				}
				root.addContent(relationsElem);
			}
			if(sysConstraints != null){
				for(Constraint con:sysConstraints){
					Element constraintElem = new Element("Constraint");
					Attribute constraintText = new Attribute("text", con.getText());
					constraintElem.setAttribute(constraintText);
					constraintRoot.addContent(constraintElem);
					ArrayList<Parameter> params = con.getParams();
					Element constraintParamsElem = new Element("Parameters");
					for(Parameter p:params){
						Element paramElem = new Element("Parameter");
						Attribute paramNameAttribute = new Attribute("name", p.getName());
						paramElem.setAttribute(paramNameAttribute);
						constraintParamsElem.addContent(paramElem);					
					}
					constraintElem.addContent(constraintParamsElem);
				}
				root.addContent(constraintRoot);
			}
			// Test data is written whenever runtime test rows exist; the doi comes from the
			// runtime data, not from the SUTData.
			if(buildsys.containsKey(realNm) && dirtySUTRuntimeData.getSysData() != null) {
				SUTData dirtySUT = dirtySUTRuntimeData.getSutData();
				Element testSet = new Element("Testset");
				Attribute doiAttr = new Attribute("doi", dirtySUTRuntimeData.getSystemDOI());
				testSet.setAttribute(doiAttr);
				Vector vec = dirtySUTRuntimeData.getSysData();
				for(int i=0;i<vec.size();i++){
					Element testCase = new Element("Testcase");
					Attribute testCaseNo = new Attribute("TCNo", i+"");
					testCase.setAttribute(testCaseNo);
					Vector newVec = (Vector)vec.get(i);
					for(int j=0;j<newVec.size();j++){
						String val = (String)newVec.get(j);
						Element value = new Element("Value");
						value.setText(val);
						testCase.addContent(value);		
					}
					testSet.addContent(testCase);
				}
				root.addContent(testSet);
				Element tableHead = new Element("Header");
				// The header is expected whenever test rows exist; a null header would throw here.
				Vector headData = dirtySUTRuntimeData.getDataHeader();
				Iterator tabHeadIter = headData.iterator();
				while(tabHeadIter.hasNext()){
					Element value = new Element("Value");
					String col = (String)tabHeadIter.next();
					value.setText(col);
					tableHead.addContent(value);
				}
				root.addContent(tableHead);
				float[] fl = dirtySUT.getGraphData();
				if(fl != null) {
					Element graphData = new Element("Graph-Data");
					for(int j=0;j<fl.length;j++){
						Element value = new Element("Value");
						String fl1 = fl[j]+"";
						value.setText(fl1);
						graphData.addContent(value);		
					}
					root.addContent(graphData);
				}
				Element statData = new Element("Stat-Data");
				String execTime = dirtySUT.getExecTimeDisplLbl();
				String maxDomainSize = dirtySUT.getMaxDomainSizeDisplayLbl();
				String minDomainSize = dirtySUT.getMinDomainSizeDisplLbl();
				String totNoOfComb = dirtySUT.getTotNoOfCombDisplLbl();
				String totNoOfTests = dirtySUT.getTotNoOfTestDisplLbl();
				String algoStr = dirtySUT.getAlgorithmName();
				Element executionTime = new Element("ExecutionTime");
				executionTime.setText(execTime);
				statData.addContent(executionTime);					
				Element maximumDomainSize = new Element("MaxDomainSize");
				maximumDomainSize.setText(maxDomainSize);
				statData.addContent(maximumDomainSize);
				Element minimumDomainSize = new Element("MinDomainSize");
				minimumDomainSize.setText(minDomainSize);
				statData.addContent(minimumDomainSize);
				Element totalNoOfComb = new Element("TotalNoOfCombination");
				totalNoOfComb.setText(totNoOfComb);
				statData.addContent(totalNoOfComb);
				Element totalNoOfTests = new Element("TotalNoOfTests");
				totalNoOfTests.setText(totNoOfTests);
				statData.addContent(totalNoOfTests);
				Element algoElem = new Element("Algorithm");
				algoElem.setText(algoStr);
				statData.addContent(algoElem);
				root.addContent(statData);

			}		
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			try {
				// Any failure while writing one file is logged, and the loop then moves on to the
				// next system.
				FileWriter writer = new FileWriter(savePath+"/"+realNm+".xml");
				outputter.output(doc, writer);
				writer.close();	
			} catch (Exception ex) {
				Splasher.log.log(Level.SEVERE,"Save Error!!"+ex.getMessage());
			}
	}
        
	}
						
	/**
	 * Converts one system's SUTData into the table models: the returned list holds the ParamData
	 * list at index 0, the RelationTableData list at index 1 and the Constraint list at index 2.
	 */
	public static ArrayList saveSystemToTable(TreeNode nodeToModify){
		HashMap buildsys = FireEyeMainWin.allBuildSystemsMap;		
		RuntimeSystemData data = (RuntimeSystemData)buildsys.get(Util.getRealSystemName(nodeToModify.toString()));
		SUTData sutData = data.getSutData();

		HashMap<String, ParamData> sysParamData= new HashMap<String, ParamData>();
		ArrayList<ParamData> paramCollect = new ArrayList<ParamData>();
		ArrayList<RelationTableData> relationList = new ArrayList<RelationTableData>();
		ArrayList<Constraint> constraintList = new ArrayList<Constraint>();
		ArrayList container = new ArrayList();
		ArrayList<Relation> relations = sutData.getRelations();
		ArrayList<Constraint> constraints = sutData.getConstraints();
		ArrayList<Parameter> params = sutData.getParameters();
		ArrayList<Parameter> outputParams=sutData.getOutputParameters();
		
		// From the combined parameter list only INPUT_TYPE entries become rows here; output
		// parameters are taken from the separate output list below, so each appears once.
		for(Parameter p:params) {
			ParamData tableParam = new ParamData();
			tableParam.setParamName(p.getName());
			tableParam.setParamType(p.getParamType());
			if(p.getInputOrOutput()==ParamData.INPUT_TYPE){
				Vector<String> basechoice=new Vector<String>();
				ArrayList<String> baseChoiceArray = p.getBaseChoiceValues();
				Iterator itr=baseChoiceArray.iterator();
				while(itr.hasNext()){
					basechoice.add(itr.next().toString());
				}
				tableParam.setBaseChoiceValues(basechoice);
				
				Vector<String> invalidValues=new Vector<String>();
				ArrayList<String> invalidValuesArray = p.getInvalidValues();
				Iterator itr1=invalidValuesArray.iterator();
				while(itr1.hasNext()){
					invalidValues.add(itr1.next().toString());
				}
				tableParam.setInvalidValues(invalidValues);
				
				tableParam.setId(p.getID());
				// Values are shown as one comma-joined string, which is why
				// VerifyInputFileValidity rejects values containing commas.
				String values = p.getCommaDelimitedValues();
				tableParam.setParamValue(values);
				paramCollect.add(tableParam);
				sysParamData.put(tableParam.getParamName(), tableParam);
			}	
		}
		
		if(outputParams!=null){	
		  for(Parameter p:outputParams) {
								ParamData tableParam = new ParamData();
								// Output rows are keyed with the "out:" prefix, the same form the
								// tree uses, so they stay distinct from input rows with the same
								// name.
								tableParam.setParamName("out:"+p.getName());
								tableParam.setParamType(p.getParamType());
								tableParam.setInputOrOutput(p.getInputOrOutput());
								tableParam.setOutputParamName(p.getOutputParamname());
								String values = p.getCommaDelimitedValues();
								tableParam.setParamValue(values);	
								paramCollect.add(tableParam);
								sysParamData.put(tableParam.getParamName(), tableParam);
		   }
		  }
		if(relations != null){
			for(Relation relation:relations){
				RelationTableData tblData = new RelationTableData();
				tblData.setStrength(relation.getStrength()+"");
				ArrayList<Parameter> relParams = relation.getParams();
				for(Parameter p:relParams){
					tblData.addParam(p.getName());
				}			
				// The relation's parameter names are also joined into one comma-separated string
				// for display.
				String paramsString = Util.getDelimiterSeparatedString(relParams, ",");
				tblData.setParamName(paramsString);
				relationList.add(tblData);
			}
		}		
		if(constraints != null){
			for(Constraint advCons:constraints){
				ArrayList<Parameter> srcParams = advCons.getParams();
				ArrayList<Parameter> newParams = new ArrayList<Parameter>();
				for(Parameter p:srcParams){
					// Constraint parameters are remapped to the Parameter produced by the matching
					// table row, so a constraint naming a parameter without a row makes pData
					// null.
					ParamData pData = sysParamData.get(p.getName());
					Parameter newP = pData.getParamDataParameter();
					newParams.add(newP);
				}
				Constraint c = new Constraint(advCons.getText(), newParams);
				constraintList.add(c);
			}
		}
		container.add(0, paramCollect);
		container.add(1, relationList);
		container.add(2, constraintList);
		return container;
	}

	/**
	 * Reads the recent-files list from LastOpenedFiles.xml, first in the working directory, then
	 * in the home directory. If neither exists, an empty file is written to the working directory
	 * and read. Each child element must have name, path and location children.
	 */
	public static ArrayList loadRecentOpenedFiles() {
		File f = new File(System.getProperty("user.dir"), "LastOpenedFiles.xml");
		//if the file exists neither in the working directory nor in the home directory, write an empty one to the working directory
		if(! f.exists()){
			f = new File(System.getProperty("user.home"), "LastOpenedFiles.xml");
			if(! f.exists()){
				ArrayList openedFileList = new ArrayList(10);
				try {
					// Writing the empty list creates the file with an empty Files root, so the
					// read below finds no children and returns an empty list.
					saveLastOpenFiles(openedFileList);
					f = new File(System.getProperty("user.dir"), "LastOpenedFiles.xml");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
		SAXBuilder builder = new SAXBuilder();
		ArrayList lastFiles = new ArrayList(10);
		OpenedFileData data = null;
		try{		
			Document doc = builder.build(f);
			Element root = doc.getRootElement();
			List l = root.getChildren();
			// A root with no children yields a new empty list.
			if(l == null || l.size() == 0)
				return new ArrayList();
			Iterator it = l.iterator();
			while(it.hasNext()){
				data = new OpenedFileData();
				Element elem = (Element)it.next();
				Element elem1 = elem.getChild("name");
				Element elem2 = elem.getChild("path");
				Element elem3 = elem.getChild("location");
				data.setFileName(elem1.getText());
				data.setFilePath(elem2.getText());
				data.setLocation(elem3.getText());
				lastFiles.add(data);
			}
			return lastFiles;
		}catch(JDOMException ex){
			Splasher.log.logp(Level.SEVERE, SystemDataProcessor.class.getName(), "loadRecentOpenedFiles", "Parse Error ! "+ex.getMessage());
		}catch(IOException ex){
			Splasher.log.logp(Level.SEVERE, SystemDataProcessor.class.getName(), "loadRecentOpenedFiles", "Parse Error ! "+ex.getMessage());
		}
		return lastFiles;
	}

	/**
	 * Writes up to the first 10 entries of the list to LastOpenedFiles.xml in the working
	 * directory, replacing its contents; write errors are logged rather than thrown.
	 */
	public static void saveLastOpenFiles(ArrayList openedFileList) throws Exception{
		int size = openedFileList.size();
		Element root = new Element("Files");
		Document doc = new Document(root);
		OpenedFileData data;
		//only save 10 files
		for(int j=0,count =0; j<size && count < 10;j++,count++){
			data = (OpenedFileData)openedFileList.get(j);
			Element fileElem = new Element("File");
			Element nameElem = new Element("name");
			Element filePathElem = new Element("path");
			Element locElem = new Element("location");
			nameElem.setText(data.getFileName());
			filePathElem.setText(data.getFilePath());
			locElem.setText(data.getLocation());
			fileElem.addContent(nameElem);
			fileElem.addContent(filePathElem);
			fileElem.addContent(locElem);
			root.addContent(fileElem);
		}
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try {
			File f = new File(System.getProperty("user.dir"), "LastOpenedFiles.xml");
			FileWriter writer = new FileWriter(f);
			outputter.output(doc, writer);
			writer.close();
		} catch (Exception ex) {
			Splasher.log.log(Level.SEVERE,"Save Error!!"+ex.getMessage());
		}
	}
        /**
         * Rebuilds a TestSet from the table rows kept in SUTData. Each row's first column (the
         * test number) is dropped, and the remaining cells are mapped to value indexes: input
         * columns first, then output columns. Returns null as soon as any cell matches no value.
         */
        public static TestSet reConstructTestSet(SUTData data){
        // The SUT is built fresh from the SUTData and its old test set is cleared, so the result
        // holds only the rows in the table.
        SUT sut = Util.convertToSUT(data);
        sut.setExistingTestSet(null);//clean the old test set
		int id = -1;
		Vector buildData = data.getBuildData();
		ArrayList testSetData = reConstructParams(buildData);
		TestSet ts = new TestSet(sut.getParams(),sut.getOutputParameters());
		Iterator rowIterator = testSetData.iterator();		
		while(rowIterator.hasNext()){
			//For including output parameters in the test set, row length should be modified accordingly
			int row[] = new int[ts.getNumOfParams()+ts.getOutputParams().size()];//Add the test row to array
			ArrayList rowData = (ArrayList)rowIterator.next();
			for(int k=0;k<row.length;k++){
				String value = rowData.get(k).toString();
				//a blank value is stored with the placeholder index 1000000000
				if(value.equals("")) {
					value = "1000000000";
				}
				// "*" is stored as -1, the same code parseTextFile shows as "*".
				if(value.equals("*")) {
					row[k] = -1;
				} else if(value.equals("1000000000")) {
					row[k] = 1000000000;
				} else {
				//Convert value into index
					if(k<sut.getNumOfParams())
					{
						// A value is looked up among the parameter's values first and then among
						// its invalid values; only if both lookups give -1 does the method return
						// null.
						id = ts.getParam(k).getIndex(value);
						if(id == -1)
							id = ts.getParam(k).getInvalidValueIndex(value);
					}
					else
					{
						// Output columns follow the inputs: with 3 inputs, column 4 maps to output
						// parameter 1.
						if(k-ts.getNumOfParams()<ts.getOutputParams().size()){
							Parameter outputParam=ts.getOutputParams().get(k-ts.getNumOfParams());
							id = outputParam.getIndex(value);
						}
					}
				// id is declared outside the loop, so this check always sees the lookup just made
				// for the current cell.
				if(id == -1){
						return null;
					}
					row[k] = id;
				}
			}
			//Add a test to the test set
			ts.addTest(row);
		}
		return ts;
        }
		/**
		 * Copies each row of the build data from index 1 on, dropping the test-number column; a
		 * row with only that column becomes an empty list.
		 */
		private static ArrayList reConstructParams(Vector<Vector> buildData) {
			Iterator<Vector> it = buildData.iterator();
			ArrayList list = new ArrayList(); 
			while(it.hasNext()){
				ArrayList rowData = new ArrayList();
				Vector vec = it.next();
				int size = vec.size();
				for(int i=1; i<size;i++){
					//Get the test cases excluding first one(sequential data)
					rowData.add(vec.get(i));
				}
				list.add(rowData);
			}
			return list;
		}		
		/**
		 * Checks a parsed SUT and returns the first problem found as a user message, or
		 * "Verified". Checks run in a fixed order: system name, then each parameter's name pattern
		 * and non-empty values, then value rules per parameter, then parameter counts, names and
		 * ids, then relations.
		 */
		public static String VerifyInputFileValidity(SUT sut){
			//Checking the system name is not empty
			String sutName = sut.getName();		
			// Only the exact empty string is rejected; a name of spaces passes.
			if("".equals(sutName)) return "System name MUST NOT be empty in the file!"+"\nPlease modify the file and retry.";
			
			//Checking the same parameter names are not contained
			ArrayList<String> ListOfParameterNames = new ArrayList<>(); //Parameter名的List
			ArrayList<Parameter> ListOfParameters = sut.getParameters(); //Parameterオブジェクトの（順番付き）List

			ArrayList<Integer> ListOfParameterIDs = new ArrayList<>(); //ParameterIDのList
			// Keys join name and type with a space; names containing a space never get this far,
			// because the pattern check returns first, so splitting the key on a space gives back
			// exactly name and type.
			Map<String,ArrayList<String>> ParameterAndTypeAndValues=new HashMap<String,ArrayList<String>>();//the key is parameter name and its type
			Map<String,ArrayList<String>> ParameterBaseValues=new HashMap<String,ArrayList<String>>();
			for(int i=0;i<ListOfParameters.size();i++){
				Parameter param = ListOfParameters.get(i); //Parameterオブジェクトを取得
				ListOfParameterNames.add(param.getName()); //Parameter名だけをListに保存
				ListOfParameterIDs.add(param.getID());
				ParameterAndTypeAndValues.put(param.getName()+" "+Integer.toString(param.getParamType()), param.getValues());
				ParameterBaseValues.put(param.getName()+" "+Integer.toString(param.getParamType()), param.getBaseChoiceValues());
			
				//Check if the parameter name with incorrect format
				String patternStr = "[A-Za-z_]([A-Za-z0-9_])*";
		        Pattern pattern = Pattern.compile(patternStr);
		        Matcher matcher = pattern.matcher(param.getName());
		        boolean matchFlag = matcher.matches();
		        // The method returns at the first failing parameter, in list order.
		        if(matchFlag==false)
		        	return "Parameter name must start with letter or \"_\", and contain only letters, numbers and \"_\": "+"\""+param.getName()+"\""+" !"+"\nPlease modify the file and retry.";
									
		      //Check if some parameter has no value
		        if(param.getValues().size()<1)
		        	return "Every parameter must contain at least one value: "+"\""+param.getName()+"\""+" !"+"\nPlease modify the file and retry.";					
			}
		
			//Check if the values of a parameter are all at the correct format, and base choice values contain in the values, and all the duplicate values are removed.
			for (String key : ParameterAndTypeAndValues.keySet()) {
				// Type codes follow Parameter: 0 int, 1 enum, 2 boolean.
				int type=Integer.parseInt(key.split(" ")[1]);
				ArrayList<String> ParameterValues = ParameterAndTypeAndValues.get(key); //Parameterが持ちうる値のList
				ArrayList<String> BaseValues = ParameterBaseValues.get(key);
				BaseValues.remove("");//here, having empty base value means that the whole space(some parameter's type is bool) is considered as the base value space
				// Duplicates are found by comparing the set size with the list size: ["a","b","a"]
				// gives 2 < 3.
				Set<String> UniqueSetOfParameterValues = new HashSet<String>(ParameterValues);
				String paramName=key.split(" ")[0];
				//Check duplicates in the values of a parameter
		        if(UniqueSetOfParameterValues.size() < ParameterValues.size())
		        	return "Values of a parameter MUST NOT contain duplicate values: "+"\""+paramName+" "+ParameterValues.toString()+"\""+" !"+"\nPlease modify the file and retry.";

				//If some parameter's type is bool, then only and exactly "true" and "false" are included in their set of values
		        if(type==2){						
		        	boolean containTrueFlag=false;
		        	boolean containFalseFlag=false;
		        	for(int i=0;i<ParameterValues.size();i++){
		        		
		        		if(ParameterValues.get(i).equalsIgnoreCase("true"))
		        			containTrueFlag=true;
		        		else if(ParameterValues.get(i).equalsIgnoreCase("false"))
		        			containFalseFlag=true;
		        	}
		        	// Case is ignored but the count is exact: ["true","FALSE"] passes, while
		        	// ["true","false","maybe"] fails on size.
		        	if(!(containTrueFlag&&containFalseFlag&&ParameterValues.size()==2)){
		        		return "Boolean typed parameter must contain \"true\" and \"false\" and them only: "+"\""+paramName+" "+ParameterValues.toString()+"\""+" !"+"\nPlease modify the file and retry.";
		        	}
		        }
		        
				//Check the empty values, the non-integer values of Int typed parameters, and values with reserved characters.
				for (String ParameterValue : ParameterValues) {		
					if(ParameterValue.equals("")){
						return "Value of a parameter MUST NOT be empty: "+"\""+paramName+"."+ParameterValue+"\""+" !"+"\nPlease modify the file and retry.";
					}
					else if(type==0&&!ParameterValue.matches("-?\\d+")){
						// The integer check accepts an optional minus sign and digits only: "-3"
						// passes, "+3" and "3.0" fail.
						return "Some value of an Int typed parameter contain data other than integer: "+"\""+paramName+"."+ParameterValue+"\""+" !"+"\nPlease modify the file and retry.";
					}
					else if(ParameterValue.contains("\"")||ParameterValue.contains("\\")||ParameterValue.contains(",")){
					// The reserved-character check applies to every type; a comma would break the
					// comma-joined value strings used by the table and the XML writers.
					return "Value of an Enum typed parameter MUST NOT contain reserved chars (such as \" \\ ,) : "+"\""+paramName+"."+ParameterValue+"\""+" !"+"\nPlease modify the file and retry.";
				}		
				}
				// The empty-string entry was removed above, so an empty base choice does not count
				// as missing; every other base choice must be one of the values.
				if(!ParameterValues.containsAll(BaseValues))
					return "Some base choice value does not appear in the list of values of the corresponding parameter: "+"\""+paramName+" "+BaseValues.toString()+" is not contained by "+ParameterValues.toString()+"\""+" !"+"\nPlease modify the file and retry.";
				
			}
			// Duplicate names and ids are found the same way, by comparing set sizes with list
			// sizes.
			Set<String> UniqueSetOfParameterNames = new HashSet<String>(ListOfParameterNames); //重複のないSetに変換
			Set<Integer> UniqueSetOfParameterIDs = new HashSet<Integer>(ListOfParameterIDs); //重複のないSetに変換
			
			//Check at least two parameters included
			if(ListOfParameters.size() < 2)
				return "The system must contain at least two parameters!"+"\nPlease modify the file and retry.";
			
			//Checking same parameter names are contained or not
			if(UniqueSetOfParameterNames.size() < ListOfParameterNames.size())
				return "System MUST NOT contain duplicate parameter names!"+"\nPlease modify the file and retry.";

			//Checking same parameter IDs are contained
			if(UniqueSetOfParameterIDs.size() < ListOfParameterIDs.size())
				return "Parameters must not have duplicate IDs!"+"\nPlease modify the file and retry.";
				
			//Checking some empty parameter names are contained or not
			if(ListOfParameterNames.contains(""))
				return "Parameter names must not be empty!"+"\nPlease modify the file and retry.";
											
			//変数 ListOfRelations に、relation情報のList取得
			ArrayList<Relation> ListOfRelations = new ArrayList<Relation>();
			ListOfRelations = sut.getRelations();
			// remove(null) takes out only the first null relation.
			ListOfRelations.remove(null);
			if(ListOfRelations.size() != 0)
			for(Relation element : ListOfRelations)
			{
				for(Parameter p : element.getParams())
					if(p == null)
						return "Some relation contains parameters that don't appear in the system! "+"\nPlease modify the file and retry.";
				// Duplicates within a relation are found by comparing every pair of its parameters
				// with equals.
				for(int i=0; i<element.getParams().size(); i++){
					boolean existDuplicate = false;
					for(int j = i+1; j< element.getParams().size(); j++)
						if(element.getParams().get(j).equals(element.getParams().get(i))){
							existDuplicate = true;
							break;
						}
					if(existDuplicate)
						return "Some relation contains duplicate parameters!"+"\nPlease modify the file and retry.";
				}
				// A relation's strength may not exceed its parameter count: strength 3 over [A, B]
				// is rejected.
				if(element.getParams().size() < element.getStrength()){
					return "Some relation has a strength larger than its number of parameters!"+"\nPlease modify the file and retry.";
				}
			}
			// Reaching here means every check passed; callers compare the result with "Verified".
			return "Verified"; //OKの場合
		}
		/**
		 * Reports a clash whenever sysData is non-null, whatever it holds, so the caller decides
		 * what counts as an existing system by the lookup it passes in.
		 */
		public static String VerifyDuplicateSystemName(String sutName,RuntimeSystemData sysData){
			if(sysData!=null)
			{
				return "A similar name system : "+"\""+sutName+"\""+" already exists!"+"\nPlease close the existing one before opening the new one.";
			}
			return "Verified";
		}
	}
