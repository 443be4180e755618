/*
 * Builds and edits the Swing tree that shows each test system as a child of one root node. Each
 * system is a "[SYSTEM-name]" node holding input parameter nodes with value children, "out:"
 * output parameter nodes, and optional "Relations" and "Constraints" groups. The builder methods
 * rebuild a whole system subtree from parameter data. They first remove any root child with the
 * same label, ignoring case, then insert at the end, or at a stored index when the edit-mode flag
 * is set. The paste helpers copy one parameter, output parameter, relation or constraint held by a
 * RuntimeSystemData into a chosen system node, and return null when a child with the same label is
 * already there. Base-choice values are wrapped in bold tags and invalid values in red font tags
 * for display, and the listener callbacks only pass node changes on to the caller frame.
 */
package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.data.RuntimeSystemData;
import edu.torvilio.cse.fireeye.data.SUTData;
import edu.torvilio.cse.fireeye.gui.FireEyeMainWin;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 
 * This class is a part of the Model in the MVC pattern for the
 * information tree for each Test System. This class defines the structure of the
 * information tree for each Test System. If you want to change the
 * structure of the Test System information tree, you need to make
 * modifications to one class, this one.
 */
public class SystemTreeModel implements TreeModelListener
{
  /**
   * Set only by getDefaultModel; the builder methods read the root from the tree's own model
   * instead.
   */
  protected DefaultMutableTreeNode rootNode;
  /**
   * Reassigned by most methods to the model of the JTree they are given, so it holds the model of
   * the last tree touched rather than one fixed model.
   */
  protected DefaultTreeModel treeModel;
  /**
   * Held only for setRelationData and getRelationData; none of the tree builders read it.
   */
  protected Vector relDataVector;
  /**
   * Used to refresh action state on node changes and to tell a cut paste from a copy paste, which
   * decides whether a "_copy" suffix is added.
   */
  private FireEyeMainWin callerFrame;
  /**
   * When true, the builders insert the rebuilt system node at insertIndex instead of at the end;
   * it stays set until changed, and appendCopiedNodeToSystemTree clears it.
   */
  private boolean insertForEditMode=false;
  /**
   * Index into the root's children counted after the old same-named system has been removed. For
   * example, when editing the third of three systems at index 2, the root has two children after
   * removal, so index 2 puts the node back at the end. Values above the child count make
   * insertNodeInto throw.
   */
  private int insertIndex;

  /**
   * The frame can be replaced later through setCallerFrame.
   */
  public SystemTreeModel(FireEyeMainWin callerFr)
  {
    callerFrame = callerFr;
  }

  /**
   * Merges the source system's cut constraints into the receiving system node and returns the
   * model, or null on a clash. The receiver's own constraints come first in the new group, then
   * the source's, and the new group replaces the receiver's old "Constraints" child. The system
   * node is then selected.
   */
  public TreeModel appendCutConstraintToSystemTree(
    RuntimeSystemData srcRuntimeSys, JTree tree, TreeNode rcvNode)
  {
	// Only the cut node's label is reused, as the new group's label; the cut node itself is never
	// inserted.
	TreeNode node = srcRuntimeSys.getCutNode();
    treeModel = (DefaultTreeModel) tree.getModel();
    // The receiver must be registered in allBuildSystemsMap under the name derived from the node
    // label, or get returns null and the next call throws.
    RuntimeSystemData rcvRuntimeSys = FireEyeMainWin.allBuildSystemsMap.get(Util.getRealSystemName(rcvNode.toString()));
    SUTData rcvSUTData = rcvRuntimeSys.getSutData();
    ArrayList<Constraint> rcvConstraints = rcvSUTData.getConstraints();
    ArrayList<Constraint> srcConstraints = srcRuntimeSys.getSutData().getConstraints();
	// One exact text match between any receiver constraint and any source constraint rejects the
	// whole paste. For example, receiver {"a>b"} and source {"a>b","c=1"} give null, so "c=1" is
	// not added either.
	if (rcvConstraints != null){
		for(Constraint c : rcvConstraints){
			for(Constraint t : srcConstraints){
				if (c.getText().equals(t.getText())){
					return null;
				}
			}
		}
	}
	DefaultMutableTreeNode newConstraintNode = new DefaultMutableTreeNode(node.toString());
	// When the receiver has no constraint list, its existing tree children are left alone and the
	// group holds only the source constraints.
	if (rcvConstraints != null){
		for(Constraint c : rcvConstraints){
			DefaultMutableTreeNode oneConstraint = new DefaultMutableTreeNode(c.getText());
			newConstraintNode.add(oneConstraint);
		}
		// The matching child is only remembered during the enumeration and removed afterwards, so
		// the child list does not change while it is being walked; if several children are
		// labelled "Constraints", the last one is removed.
		TreeNode nodeToRemove = null;
		Enumeration sysNodes = rcvNode.children();
		while (sysNodes.hasMoreElements()){
			TreeNode oldNode = (TreeNode) sysNodes.nextElement();
  		    if (oldNode.toString().equals("Constraints")){
				nodeToRemove = oldNode;
			}
		}
		if (nodeToRemove != null){
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) nodeToRemove;
			treeModel.removeNodeFromParent(nd);
		}
	}
	for(Constraint t : srcConstraints){
		DefaultMutableTreeNode oneConstraint = new DefaultMutableTreeNode(t.getText());
		newConstraintNode.add(oneConstraint);
	}
	DefaultMutableTreeNode systemNode = (DefaultMutableTreeNode)rcvNode;
	// The group is appended as the last child, so it ends up after any "Relations" or parameter
	// nodes even if the old group sat earlier.
	treeModel.insertNodeInto(newConstraintNode, systemNode, rcvNode.getChildCount());
    tree.setSelectionPath(new TreePath(rcvNode));
    return treeModel;
  }
  /**
   * Pastes a cut relation subtree into selectNode and returns the model, or null for a duplicate.
   * A child whose label matches the cut node's trimmed label, ignoring case, counts as a duplicate
   * only when the children's labels, joined in order with no separator, match exactly.
   * Same-labelled groups with different children can therefore sit side by side.
   */
  public TreeModel appendCutRelationToSystemTree(
	    RuntimeSystemData srcRuntimeSys, JTree systemTree, TreeNode selectNode)
	  {
		TreeNode node = srcRuntimeSys.getCutNode();
	    treeModel = (DefaultTreeModel) systemTree.getModel();
	    DefaultMutableTreeNode parentMutTreeNode = (DefaultMutableTreeNode) selectNode;
	    DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)node;
	    TreeNode inNode;
	    Enumeration rcvSysRelation = selectNode.children();
	    while (rcvSysRelation.hasMoreElements()) {
	        inNode = (TreeNode) rcvSysRelation.nextElement();
	        if (inNode.toString().equalsIgnoreCase(newNode.toString().trim())) {
	          Enumeration rcvSysNode = inNode.children();
	          Enumeration srcSysNode = newNode.children();
	          StringBuffer inNodeStr = new StringBuffer();
	          StringBuffer newNodeStr = new StringBuffer();
	          TreeNode rcvParams, srcParams;
	          while (rcvSysNode.hasMoreElements()) {
	        	rcvParams = (TreeNode) rcvSysNode.nextElement();
	  	        inNodeStr.append(rcvParams.toString());
	          }
	          while (srcSysNode.hasMoreElements()) {
	        	srcParams = (TreeNode) srcSysNode.nextElement();
	        	newNodeStr.append(srcParams.toString());  
	          }
	          if (inNodeStr.toString().equals(newNodeStr.toString())){
	  	        return null;
	          }
	        }
	     }
	    // Fresh nodes are built because a DefaultMutableTreeNode can have only one parent, and
	    // adding the held originals would pull them out of wherever they sit. The copy goes two
	    // levels deep, from relation to parameter to value; anything below value nodes is not
	    // copied.
	    DefaultMutableTreeNode newRelationNode = new DefaultMutableTreeNode(node.toString());
	    Enumeration relationElems = node.children();
	    TreeNode paramNode, paramValueNode;
	    while (relationElems.hasMoreElements()) {
	    	paramNode = (TreeNode)relationElems.nextElement();
	    	DefaultMutableTreeNode newParamNode = new DefaultMutableTreeNode(paramNode.toString());
	    	Enumeration paramValues = paramNode.children();
	    	while (paramValues.hasMoreElements()) {
	    	   paramValueNode = (TreeNode)paramValues.nextElement();
	    	   DefaultMutableTreeNode newParamValueNode = new DefaultMutableTreeNode(paramValueNode.toString());
	           newParamNode.add(newParamValueNode);
	    	}
	    	newRelationNode.add(newParamNode);
	    }
        // Inserted as the last child of the selected node, and then that node, not the new child,
        // is selected.
        treeModel.insertNodeInto(newRelationNode, parentMutTreeNode, selectNode.getChildCount());
        systemTree.setSelectionPath(new TreePath(selectNode));
        return treeModel;
	}


  /**
   * Each call discards the previous root and model; the returned SystemDefaultTreeModel gets the
   * caller frame, and its root is labelled "[Root Node]".
   */
  public TreeModel getDefaultModel()
  {
    rootNode = new DefaultMutableTreeNode("[Root Node]");
    treeModel = new SystemDefaultTreeModel(rootNode, callerFrame);
    return treeModel;
  }

  /**
   * Check if a ACTS Test System exists or not.
   * @param sysName The name of the Test System
   * @param tree The JTree object that contains information of a ACTS Test System
   * @return <B>true</B> if the Test System exists, <B>false</B> otherwise
   */
  public boolean checkIfSystemExists(String sysName, JTree tree)
  {

      treeModel = (DefaultTreeModel) tree.getModel();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
      // Upper-casing has no effect on the result because the comparison ignores case. For example,
      // "Demo" gives "[SYSTEM-DEMO]", which matches a child labelled "[SYSTEM-Demo]". Only direct
      // children of the root are checked.
      String sysRootName = "[SYSTEM-" + sysName.toUpperCase() + "]";

      Enumeration enums = root.children();
      MutableTreeNode mutNodes;
      while (enums.hasMoreElements()) {
          mutNodes = (MutableTreeNode) enums.nextElement();
          if (sysRootName.equalsIgnoreCase(mutNodes.toString()))
              return true;
      }
      return false;
  }  
  
  /**
   * Append a ACTS Test System's information (parameters, values, constraints, etc)
   * to the Test Suite's information tree.
   * 
   * This method removes an existing system if it exists.
   * @param data A container of all table's data (parameter information) in the ACTS Test System
   * @param sysName The name of the ACTS Test System
   * @param tree The JTree containing the ACTS Test System's information, i.e. the Test Suite's information tree
   * @param relationList Relation information (if any)
   * @param constraints Constraint information (if any)
   * @return The new system's root TreeNode
   */
  public TreeNode appendNewNode(Vector<ParamData> data, String sysName, JTree tree,
      ArrayList<Relation> relationList, ArrayList<Constraint> constraints) {

      // The renderer is installed on each call, replacing whatever renderer the tree had.
      ClassNameTreeCellRenderer renderer = new ClassNameTreeCellRenderer();
      tree.setCellRenderer(renderer);

      treeModel =(DefaultTreeModel) tree.getModel();

      ArrayList<ParamData> outputParams = new ArrayList<ParamData>();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
      // The label keeps the name as given, but removal ignores case, so building "demo" replaces
      // an existing "[SYSTEM-Demo]" node and the new label is "[SYSTEM-demo]".
      String sysRootName = "[SYSTEM-" + sysName + "]";
      DefaultMutableTreeNode systemRoot = new DefaultMutableTreeNode(sysRootName);
      Enumeration enums = root.children();
      MutableTreeNode mutNodes;
      while (enums.hasMoreElements()) {
          mutNodes = (MutableTreeNode) enums.nextElement();
          if (sysRootName.equalsIgnoreCase(mutNodes.toString()))
              treeModel.removeNodeFromParent(mutNodes);
      }
      DefaultMutableTreeNode paramNameNode = null;
      DefaultMutableTreeNode paramChildNode = null;
      Iterator it = data.iterator();
      ParamData record;
      while (it.hasNext()) {
          record = (ParamData) it.next();

          // INPUT_TYPE marks an input parameter. Any other value is held back and added after all
          // inputs with the label "out:" plus the name, so outputs always follow inputs under the
          // system node.
          if (record.getInputOrOutput() == ParamData.INPUT_TYPE) {
              paramNameNode = new DefaultMutableTreeNode(record.getParamName());
              Vector<String> basechoiceValues = record.getBaseChoiceValues();
              Vector<String> invalidValues = record.getInvalidValues();

              String values[] = Util.splitParamTableValues(record
                      .getParamValue());
              for (int i = 0; i < values.length; i++) {
            	  	// A base-choice entry may hold several comma-separated values, and a value
            	  	// equal to any of them is wrapped in <b> tags. The invalid check that follows
            	  	// compares the already-wrapped text. For example, with base choice {"1"} and
            	  	// invalid {"1"}, "1" becomes "<b>1</b>", no longer equals "1", and is not
            	  	// coloured red.
            	  	if (basechoiceValues != null) {	
	                    for (String baseChoice : basechoiceValues) {
	                        String[] singleBaseChoiceValues = baseChoice.split(",");
	                        for (String singleBaseChoiceValue : singleBaseChoiceValues) {
	                            if (values[i].equals(singleBaseChoiceValue)) {
	                                values[i] = "<b>" + values[i] + "</b>";
	                                break;
	                            }
	                        }
	                    }
            	  	}	
	                // Each invalid-value entry is also split on commas, and a match wraps the
	                // value in a red font tag.
	                if (invalidValues != null) {
	                    for (String invalids : invalidValues) {
	                        String [] singleInvalidValues = invalids.split(",");
	                        for (String singleInvalidValue : singleInvalidValues) {
	                            if (values[i].equals(singleInvalidValue)) {
	                                values[i] = "<font color=\"red\">" + values[i]
	                                        + "</font>";
	                                break;
	                            }
	                        }
	                    }
                }
                paramChildNode = new DefaultMutableTreeNode(values[i]);
                paramNameNode.add(paramChildNode);
            }
            systemRoot.add(paramNameNode);
            } else {
                outputParams.add(record);
            }
        }
        // Output parameters keep their order from data. When the first split element is empty, the
        // "out:" node is added with no value children.
        if(outputParams!=null && outputParams.size()>0){
            DefaultMutableTreeNode outputParamNameNode=null;
            DefaultMutableTreeNode outputParamValueNode=null;
            Iterator it1=outputParams.iterator();
            while (it1.hasNext()) {
                record = (ParamData) it1.next();
                outputParamNameNode = new DefaultMutableTreeNode("out:"+record.getParamName());
                String values[] = Util.splitParamTableValues(record.getParamValue());
                    if(!values[0].equals("")){
                        for (int i=0;i<values.length;i++){
                            outputParamValueNode=new DefaultMutableTreeNode(values[i]);
                            outputParamNameNode.add(outputParamValueNode);
                        }
                    }
                    systemRoot.add(outputParamNameNode);
                }
            }
        // Each relation becomes one leaf labelled with its strength and parameter names. For
        // example, strength 2 with names "a,b" gives "[2, (a,b)]". An empty or null list adds no
        // "Relations" group.
        if(relationList!=null && relationList.size()>0){
            DefaultMutableTreeNode realtionNode = new DefaultMutableTreeNode("Relations");
                Iterator itr = relationList.iterator();
                DefaultMutableTreeNode relationData;
                while (itr.hasNext()) {
                    Relation relation = (Relation) itr.next();
        			String paramNames = relation.getParamNames();
	    			int strength = relation.getStrength();
                    relationData = new DefaultMutableTreeNode("["+strength+", "+"("+paramNames+")]");
                    realtionNode.add(relationData);
                }
             systemRoot.add(realtionNode);
        }
        
        // Each constraint's text becomes one leaf under "Constraints". An empty or null list adds
        // no group.
        if(constraints!=null && constraints.size()>0){
            DefaultMutableTreeNode constraintNode = new DefaultMutableTreeNode("Constraints");
                Iterator itr = constraints.iterator();
                DefaultMutableTreeNode constraint;
                while (itr.hasNext()) {
                    Constraint constrain = (Constraint) itr.next();
                    constraint = new DefaultMutableTreeNode(constrain.getText());
                    constraintNode.add(constraint);
                }
             systemRoot.add(constraintNode);
        }
        // The insert index is used only when edit mode is on; otherwise the system goes last under
        // the root.
        if(isInsertForEditMode()){
            treeModel.insertNodeInto(systemRoot, root, getInsertIndex());
        } else{
            treeModel.insertNodeInto(systemRoot, root, root.getChildCount());
        }
      // The shown tree selects the last input parameter node. With no input parameter,
      // paramNameNode stays null and getPath throws, so data needs at least one input parameter.
      tree.setSelectionPath(new TreePath(paramNameNode.getPath()));
      return systemRoot;
  }
  /**
   * Append a ACTS Test System's information (parameters, values, constraints, etc)
   * to the Test Suite's information tree.
   * 
   * This method removes an existing system with the same name if it exists.
   * @param data A container of all table's data (parameter information) in the ACTS Test System
   * @param sysName The name of the ACTS Test System
   * @param tree The JTree containing the ACTS Test System's information, i.e. the Test Suite's information tree
   * @param relationList Relation information (if any)
   * @param constraints Constraint information (if any)
   * @return The new system's root TreeNode
   * @see #checkIfSystemExists(String, JTree)
   */
  public TreeNode appendSUTNodeToTree(Vector data, String sysName, JTree tree,
		  ArrayList<Relation> relationList, ArrayList<Constraint> constraints){
      // Builds the same subtree as the Vector form of appendNewNode, but leaves the tree's cell
      // renderer as it is. Every element of data must be a ParamData or the cast throws.
      ArrayList<ParamData> outputParams = new ArrayList<ParamData>();
      treeModel =(DefaultTreeModel) tree.getModel();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
      String sysRootName = "[SYSTEM-" + sysName + "]";
      DefaultMutableTreeNode systemRoot = new DefaultMutableTreeNode(sysRootName); 
      Enumeration enums = root.children();
      MutableTreeNode mutNodes;
      while (enums.hasMoreElements()) {
          mutNodes = (MutableTreeNode) enums.nextElement();
          if (sysRootName.equalsIgnoreCase(mutNodes.toString()))
              treeModel.removeNodeFromParent(mutNodes);
      }
      DefaultMutableTreeNode paramNameNode = null;
      DefaultMutableTreeNode paramChildNode = null;
      Iterator it = data.iterator();
      ParamData record;
      while (it.hasNext()) {
          record = (ParamData) it.next();
          record.getParamDataParameter();
          if (record.getInputOrOutput() == ParamData.INPUT_TYPE) {
              paramNameNode = new DefaultMutableTreeNode(record.getParamName());
              Vector<String> basechoiceValues = record.getBaseChoiceValues();

              Vector<String> invalidValues = record.getInvalidValues();

              String values[] = Util.splitParamTableValues(record
                      .getParamValue());
                  for (int i = 0; i < values.length; i++) {                        
                	  	if (basechoiceValues != null) {
                            for (String baseChoice : basechoiceValues) {
                                String[] singleBaseChoiceValues = baseChoice.split(",");
                                for (String singleBaseChoiceValue : singleBaseChoiceValues) {
                                    if (values[i].equals(singleBaseChoiceValue)) {
                                        values[i] = "<b>" + values[i] + "</b>";
                                        break;
                                    }
                                }
                            }
                	  	}
                        if (invalidValues != null) {
                            for (String invalids : invalidValues) {
                                String [] singleInvalidValues = invalids.split(",");
                                for (String singleInvalidValue : singleInvalidValues) {
                                    if (values[i].equals(singleInvalidValue)) {
                                        values[i] = "<font color=\"red\">" + values[i]
                                                + "</font>";
                                        break;
                                    }
                                }
                            }
                        }
                  paramChildNode = new DefaultMutableTreeNode(values[i]);
                  paramNameNode.add(paramChildNode);
              }
              systemRoot.add(paramNameNode);
          } else {
              outputParams.add(record);
          }
      }
      // Output parameters are handled as in appendNewNode: an "out:" node per record, with no
      // children when the first split value is empty.
      if(outputParams!=null && outputParams.size()>0){
          DefaultMutableTreeNode outputParamNameNode=null;
          DefaultMutableTreeNode outputParamValueNode=null;
          Iterator it1=outputParams.iterator();
          while (it1.hasNext()) {
              record = (ParamData) it1.next();
              outputParamNameNode = new DefaultMutableTreeNode("out:"+record.getParamName());
              String values[] = Util.splitParamTableValues(record.getParamValue());
                  if(!values[0].equals("")){
                      for (int i=0;i<values.length;i++){
                          outputParamValueNode=new DefaultMutableTreeNode(values[i]);
                          outputParamNameNode.add(outputParamValueNode);
                      }
                  }
                  systemRoot.add(outputParamNameNode);
              }
          }
      if(relationList!=null && relationList.size()>0){
          DefaultMutableTreeNode realtionNode = new DefaultMutableTreeNode("Relations");
                  Iterator itr = relationList.iterator();
                  DefaultMutableTreeNode relationData;
                  while (itr.hasNext()) {
                      Relation relation = (Relation) itr.next();
                      String paramNames = relation.getParamNames();
                      int strength = relation.getStrength();
                      relationData = new DefaultMutableTreeNode("["+strength+", "+"("+paramNames+")]");
                      realtionNode.add(relationData);
                  }
           systemRoot.add(realtionNode);
      }
      if(constraints!=null && constraints.size()>0){
          DefaultMutableTreeNode constraintNode = new DefaultMutableTreeNode("Constraints");
                  Iterator itr = constraints.iterator();
                  DefaultMutableTreeNode constraint;
                  while (itr.hasNext()) {
                      Constraint constrain = (Constraint) itr.next();
                      constraint = new DefaultMutableTreeNode(constrain.getText());
                      constraintNode.add(constraint);
                  }
           systemRoot.add(constraintNode);
      }
      if(isInsertForEditMode()){
          treeModel.insertNodeInto(systemRoot, root, getInsertIndex());
      } else{
          treeModel.insertNodeInto(systemRoot, root, root.getChildCount());
      }
      // Same precondition as appendNewNode: without an input parameter, paramNameNode is null and
      // getPath throws.
      tree.setSelectionPath(new TreePath(paramNameNode.getPath()));
      return systemRoot;
  }
  
  /**
   * Keeps the given Vector reference itself, so later changes to it are seen through
   * getRelationData.
   */
  public void setRelationData(Vector vector){
    relDataVector = vector;
  }

 /**
  * getRelationData() just returns whatever setRelationData() sets
  * @return relDataVector
  */
 public Vector getRelationData(){
   return relDataVector;
 }

 /**
  * Duplicates a whole system under the source name plus "_Copy" and returns its new node, or null
  * if the user declines to overwrite. Each Parameter becomes a ParamData whose value string is the
  * values, then the invalid values, all comma-joined inside brackets. For example, values [1,2]
  * with invalid [9] give "[1,2,9]". Only the parameter list is converted; relations and
  * constraints are passed on as they are.
  */
 public TreeNode appendCopiedNodeToSystemTree(RuntimeSystemData dataNode, JTree tree)
 {
	 SUTData sutData = dataNode.getSutData();
	 ArrayList orderList = sutData.getParameters();
	 Vector vec = new Vector();
	 for(Iterator iter = orderList.iterator(); iter.hasNext();){
		 Parameter param = (Parameter)iter.next();
		 ParamData data = new ParamData();
		 data.setParamName(param.getName());
		 ArrayList paramVal = param.getValues();
		 StringBuffer buff = new StringBuffer();
		 for(int i=0; i<paramVal.size();i++){
			 buff.append(paramVal.get(i).toString());
			 if(i<paramVal.size()-1){
				 buff.append(",");
			 }
		 }
         ArrayList paramInvalidVal = param.getInvalidValues();
         // Each invalid value is preceded by a comma, so a parameter with no normal values and
         // invalid [9] gives "[,9]".
         for(int i=0; i<paramInvalidVal.size();i++){
            buff.append(",");
            buff.append(paramInvalidVal.get(i).toString());
		 }
		 
		 String paramValueStr = "[" + buff.toString()+"]";
		 data.setParamValue(paramValueStr);
		 data.setParamType(param.getParamType());
		 // The Vector copy constructors give the ParamData its own lists, so changing them does
		 // not change the source Parameter's lists.
		 data.setBaseChoiceValues(new Vector<String>(param.getBaseChoiceValues()));
         data.setInvalidValues(new Vector<String>(param.getInvalidValues()));
		 vec.add(data);
	 }
	 String newName = dataNode.getSutData().getSystemName()+"_Copy";
	 // Only an explicit No cancels; Yes or closing the dialog, which returns a value other than
	 // NO_OPTION, goes on and overwrites the existing copy.
	 if(checkIfSystemExists(newName, tree)){
		 int ret = JOptionPane.showConfirmDialog(null,"System with name " + newName + " already exist!" + "Overwrite?","ACTS Message",JOptionPane.YES_NO_OPTION);
		 if(ret==JOptionPane.NO_OPTION){
			 return null;
		 }
	 }
	 // The flag is cleared so the copy is appended at the end of the root, and this also turns
	 // edit mode off for later builder calls.
	 setInsertForEditMode(false);
	 TreeNode node = appendSUTNodeToTree(vec,newName,tree,dataNode.getSutData().getRelations(),dataNode.getSutData().getConstraints());
	 return node;
 }
 /**
  * Called when a tree node in ACTS' Test System's Tree is changed; lets the caller frame
  * update the enabled state of its actions.
  * @param e the tree model event
  */

  public void treeNodesChanged(TreeModelEvent e)
 {
   callerFrame.setEnabledStatus();
 }

 /**
  * Insertions, removals and structure changes are ignored; only node edits refresh the caller
  * frame's enabled state.
  */
 public void treeNodesInserted(TreeModelEvent e){}

 public void treeNodesRemoved(TreeModelEvent e){}

 public void treeStructureChanged(TreeModelEvent e){}
 
  /**
   * Pastes the copied input parameter into treeNode. If the name is not in the source's parameter
   * map, it returns the tree's current model unchanged rather than null. A cut keeps the name and
   * a copy adds "_copy". Only the normal values are added, base choices in bold; invalid values
   * are not carried over. A child with the same label, ignoring case, makes it return null.
   */
  public TreeModel appendCopiedParameterToSystemTree(RuntimeSystemData fromRuntimeSys, JTree systemTree, TreeNode treeNode){
	  HashMap sysParamMap = fromRuntimeSys.getSutData().getSysParamMap();
	  Parameter param = (Parameter)sysParamMap.get(fromRuntimeSys.getCopiedParameterName()); 
	  SystemForm sysForm =new SystemForm();
	  if(param==null){
		 return (DefaultTreeModel) systemTree.getModel();
	  }
	  ArrayList list = param.getValues();
	  ArrayList<String> basechoiceValues = param.getBaseChoiceValues();
	  DefaultMutableTreeNode newParamNode = null;
	  if(callerFrame.isCutOperation()){
		  newParamNode = new DefaultMutableTreeNode(fromRuntimeSys.getCopiedParameterName());
	  }else{
		  newParamNode = new DefaultMutableTreeNode(fromRuntimeSys.getCopiedParameterName()+"_copy");
	  }
	  Iterator itr = basechoiceValues.iterator();
	  ArrayList<String> basechoice = new ArrayList<String>();
	  while(itr.hasNext()){
		  basechoice.add(itr.next().toString());
	  }
	  for(int i=0;i<list.size();i++){
		DefaultMutableTreeNode newParamVal = null; 
		// contains uses equals, so a value is bolded only when the element itself equals one of
		// the base-choice strings.
		if(basechoice.contains(list.get(i))){
			newParamVal = new DefaultMutableTreeNode("<b>"+list.get(i).toString()+"</b>");
			newParamNode.add(newParamVal);
		}else{
			newParamVal = new DefaultMutableTreeNode(list.get(i).toString());
			newParamNode.add(newParamVal);
		}
	  }
	 
	  treeModel = (DefaultTreeModel) systemTree.getModel();
	  DefaultMutableTreeNode parentMutTreeNode = (DefaultMutableTreeNode) treeNode;
	  System.out.println();
	  TreeNode inNode;
	  // The duplicate check covers only the direct children of the target node, comparing labels
	  // with case ignored.
	  Enumeration enumerat = treeNode.children();
	  while (enumerat.hasMoreElements()) {
		  inNode = (TreeNode) enumerat.nextElement();
		  if (inNode.toString().equalsIgnoreCase(newParamNode.toString().trim())) 	
			  return null;
      }
      treeModel.insertNodeInto(newParamNode, parentMutTreeNode, treeNode.getChildCount());
      systemTree.setSelectionPath(new TreePath(treeNode));
      return treeModel;
	  }
  /**
   * Pastes the copied output parameter into treeNode as an "out:" node whose children are its
   * values, unformatted. If several output parameters share the copied name, the last one wins; if
   * none does, the node is added with no children. It returns null when either duplicate check
   * finds the label.
   */
  public TreeModel appendCopiedOutputParameterToSystemTree(RuntimeSystemData fromRuntimeSys, JTree systemTree, TreeNode treeNode){
	  ArrayList list = new ArrayList();
	  ArrayList<Parameter> outputParms = fromRuntimeSys.getSutData().getOutputParameters();
	  for (Parameter parameter : outputParms) {
		if(parameter.getOutputParamname().equals(fromRuntimeSys.getCopiedOutputParameterName()))
			list = parameter.getValues();
	  }
	  DefaultMutableTreeNode newParamNode = null;
	  DefaultMutableTreeNode inNode = null;
	  // The node takes the "out:" label that appendNewNode gives output parameters.
	  if(callerFrame.isCutOperation()){
		  newParamNode = new DefaultMutableTreeNode("out:"+fromRuntimeSys.getCopiedOutputParameterName());
	  }else{
		  newParamNode = new DefaultMutableTreeNode("out:"+fromRuntimeSys.getCopiedOutputParameterName()+"_copy");
	  }
	  for(int i=0;i<list.size();i++){
		DefaultMutableTreeNode newParamVal = null; 
		newParamVal = new DefaultMutableTreeNode(list.get(i).toString());
		newParamNode.add(newParamVal);
	  }
	 
	  treeModel = (DefaultTreeModel) systemTree.getModel();
	  DefaultMutableTreeNode parentMutTreeNode = (DefaultMutableTreeNode) treeNode;
	  System.out.println();
	  Enumeration enumerat  = treeNode.children();
	  while (enumerat.hasMoreElements()) {
		  inNode = (DefaultMutableTreeNode) enumerat.nextElement();
		  // The duplicate check looks inside an "Output Params" child, comparing labels ignoring
		  // case, and then among the system node's own children below.
		  if (inNode.toString().equals("Output Params")){
			 Enumeration en = inNode.children();
			 DefaultMutableTreeNode opChild;
			 while (en.hasMoreElements()) {
				opChild = (DefaultMutableTreeNode) en.nextElement();
				if(opChild.toString().equalsIgnoreCase(newParamNode.toString().trim())) 	
					return null;
			 }
		  }
      }
	  // Output parameters sit directly under the system node, as appendNewNode puts them.
	  for (Enumeration e = treeNode.children(); e.hasMoreElements();) {
		  if (e.nextElement().toString().equalsIgnoreCase(newParamNode.toString()))
			  return null;
	  }
	  treeModel.insertNodeInto(newParamNode, parentMutTreeNode, treeNode.getChildCount());
      systemTree.setSelectionPath(new TreePath(treeNode));
      return treeModel;
	  }
  /**
   * Pastes the held relation node into treeNode unless a direct child has the same trimmed label,
   * ignoring case, in which case it returns null.
   */
  public TreeModel appendCopiedRelationToSystemTree(RuntimeSystemData runtimeSys, JTree systemTree, TreeNode treeNode){
	  // A copy of the held node is inserted, so each paste leaves the node an earlier one put in.
	  TreeNode node = runtimeSys.getCopiedRelationData();
	  treeModel = (DefaultTreeModel) systemTree.getModel();
	  DefaultMutableTreeNode parentMutTreeNode = (DefaultMutableTreeNode) treeNode;
	  DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)node;
	  TreeNode inNode;
	  Enumeration enumerat = treeNode.children();
	  while (enumerat.hasMoreElements()) {
		  inNode = (TreeNode) enumerat.nextElement();
	      if (inNode.toString().equalsIgnoreCase(newNode.toString().trim())) 
		      return null;
	  }
      // DefaultMutableTreeNode.clone copies only the node and its user object, with no parent and
      // no children, so just the label node is inserted.
      treeModel.insertNodeInto((DefaultMutableTreeNode) newNode.clone(), parentMutTreeNode, treeNode.getChildCount());
      systemTree.setSelectionPath(new TreePath(treeNode));
      return treeModel;		  
  }
  /**
   * Pastes the held constraint node the same way as a relation: a label duplicate among the direct
   * children, ignoring case, returns null; otherwise a clone of the node is appended and the
   * target is selected.
   */
  public TreeModel appendCopiedConstraintToSystemTree(RuntimeSystemData runtimeSys, JTree systemTree, TreeNode treeNode){
	  // As with relations, a copy of the held node is inserted.
	  TreeNode node = runtimeSys.getCopiedConstraintData();
	  treeModel = (DefaultTreeModel) systemTree.getModel();
	  DefaultMutableTreeNode parentMutTreeNode = (DefaultMutableTreeNode) treeNode;
	  DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)node;
	  TreeNode inNode;
	  Enumeration enumerat = treeNode.children();
	  while (enumerat.hasMoreElements()) {
		  inNode = (TreeNode) enumerat.nextElement();
		  if (inNode.toString().equalsIgnoreCase(newNode.toString().trim())) {
		       return null;
		  }
	  }
	  treeModel.insertNodeInto((DefaultMutableTreeNode) newNode.clone(), parentMutTreeNode, treeNode.getChildCount());
      systemTree.setSelectionPath(new TreePath(treeNode));
      return treeModel;
	  }
  /**
   * Append a ACTS Test System's information (parameters, values, constraints, etc)
   * to the Test Suite's information tree.
   * 
   * This method removes an existing system with the same name if it exists.
   * @param parameters ACTS Test System's parameter-value information
   * @param outputParams ACTS Test System's output parameter information
   * @param name The name of the ACTS Test System
   * @param tree The JTree containing the ACTS Test System's information, i.e. the Test Suite's information tree
   * @param relations Relation information (if any)
   * @param constraints Constraint information (if any)
   * @return The new system's root TreeNode
   * @see #checkIfSystemExists(String, JTree)
   */
  public TreeNode appendNewNode(ArrayList<Parameter> parameters,ArrayList<Parameter> outputParams ,final String name, JTree tree,
		  final ArrayList<Relation> relations, final ArrayList<Constraint> constraints) {
      
	  ClassNameTreeCellRenderer renderer = new ClassNameTreeCellRenderer();
      tree.setCellRenderer(renderer);

      treeModel =(DefaultTreeModel) tree.getModel();

      DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
      String sysRootName = "[SYSTEM-" + name + "]";
      DefaultMutableTreeNode systemRoot = new DefaultMutableTreeNode(sysRootName);
      Enumeration enums = root.children();
      MutableTreeNode mutNodes;
      while (enums.hasMoreElements()) {
          mutNodes = (MutableTreeNode) enums.nextElement();
          if (sysRootName.equalsIgnoreCase(mutNodes.toString()))
              treeModel.removeNodeFromParent(mutNodes);
      }
      DefaultMutableTreeNode paramNameNode = null;
      DefaultMutableTreeNode paramChildNode = null;
      // Entries in parameters must be Parameter objects, and their order becomes the order of the
      // input parameter nodes under the system.
      Iterator it = parameters.iterator();
      Parameter record;
      while (it.hasNext()) {
          record = (Parameter) it.next();

          // Parameters in this list whose getInputOrOutput is not INPUT_TYPE are skipped. Output
          // nodes come only from outputParams.
          if (record.getInputOrOutput() == ParamData.INPUT_TYPE) {
              paramNameNode = new DefaultMutableTreeNode(record.getName());
              ArrayList<String> values = record.getValues();
              for (int i = 0; i < values.size(); i++) {
            	  String value = values.get(i);
            	  // Base choice is decided by position through isBaseChoice, not by comparing text
            	  // as the Vector-based builders do.
            	  if (record.isBaseChoice(i)) {		                    
	                  value = "<b>" + value + "</b>";
                  }
            	  	paramChildNode = new DefaultMutableTreeNode(value);
                  	paramNameNode.add(paramChildNode);
              }
              // Invalid values are added after all normal values, each in red, whether or not they
              // also appear among the normal values.
              ArrayList<String> invalidValues = record.getInvalidValues();
              for (int i = 0; i < invalidValues.size(); i++) {
            	  String value = invalidValues.get(i);                        
                  value = "<font color=\"red\">" + value
                          + "</font>";
            	  paramChildNode = new DefaultMutableTreeNode(value);
                  paramNameNode.add(paramChildNode);
              }

              systemRoot.add(paramNameNode);
          }
      }
      DefaultMutableTreeNode outputParamNameNode=null;
      DefaultMutableTreeNode outputParamChildNode=null;
      // A null outputParams list adds no output nodes; each output value is added as plain text
      // with no formatting.
      if(outputParams!=null){
          Iterator it1=outputParams.iterator();          
          while (it1.hasNext()) {
              record = (Parameter) it1.next();
              outputParamNameNode = new DefaultMutableTreeNode("out:"+record.getName());
              for (int i=0;i<record.getValues().size();i++){
            	  	outputParamChildNode=new DefaultMutableTreeNode(record.getValue(i));
            	  	outputParamNameNode.add(outputParamChildNode);
              }
              systemRoot.add(outputParamNameNode);
          }
      }
      if(relations!=null && relations.size()>0){
          DefaultMutableTreeNode realtionNode = new DefaultMutableTreeNode("Relations");
                  Iterator itr = relations.iterator();
                  DefaultMutableTreeNode relationData;
                  while (itr.hasNext()) {
                      Relation relation = (Relation) itr.next();
                      String paramNames = relation.getParamNames();
                      int strength = relation.getStrength();
                      relationData = new DefaultMutableTreeNode("["+strength+", "+"("+paramNames+")]");
                      realtionNode.add(relationData);
                  }
           systemRoot.add(realtionNode);
      }
      if(constraints!=null && constraints.size()>0){
          DefaultMutableTreeNode constraintNode = new DefaultMutableTreeNode("Constraints");
                  Iterator itr = constraints.iterator();
                  DefaultMutableTreeNode constraint;
                  while (itr.hasNext()) {
                      Constraint constrain = (Constraint) itr.next();
                      constraint = new DefaultMutableTreeNode(constrain.getText());
                      constraintNode.add(constraint);
                  }
           systemRoot.add(constraintNode);
      }
      if(isInsertForEditMode()){
          treeModel.insertNodeInto(systemRoot, root, getInsertIndex());
      } else{
          treeModel.insertNodeInto(systemRoot, root, root.getChildCount());
      }
      // As in the other builders, at least one input parameter must be present, or paramNameNode
      // is still null here.
      tree.setSelectionPath(new TreePath(paramNameNode.getPath()));
      return systemRoot;
  } 
  /**
   * Set the frame that uses this class.
   * 
   * @param callerFrame
   *            The main window that uses this class
   */
  public void setCallerFrame(FireEyeMainWin callerFrame) {

      this.callerFrame = callerFrame;
  }
public boolean isInsertForEditMode() {
	return insertForEditMode;
}
/**
 * Read by every builder call, so it must be set before a rebuild and cleared afterwards if later
 * systems should be appended at the end.
 */
public void setInsertForEditMode(boolean insertForEditMode) {
	this.insertForEditMode = insertForEditMode;
}
public int getInsertIndex() {
	return insertIndex;
}
/**
 * Must be a valid child position under the root once the old system node has been removed, or the
 * edit-mode insert throws.
 */
public void setInsertIndex(int insertIndex) {
	this.insertIndex = insertIndex;
}
}
