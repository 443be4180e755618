/*
 * Checks candidate tests against constraints by keeping a domain of allowed values for each
 * parameter and pruning those domains through arc-consistency propagation. There is one node per
 * parameter. Each binary constraint becomes a pair of opposite edges between its two nodes. A
 * constraint over more than two parameters gets a hidden node whose domain holds value arrays,
 * linked in both directions to every parameter it covers. A forwardCheck narrows the assigned
 * nodes to single values and propagates from them. Domains stay narrowed afterwards, so
 * resetDomains must run before each independent check.
 */
package edu.torvilio.cse.fireeye.service.constraint;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.service.engine.PVPair;
import edu.torvilio.cse.fireeye.service.engine.Tuple;

import java.util.ArrayList;
import java.util.Iterator;

public class ConstraintGraph {

	private ArrayList<Node> nodes;
	private ArrayList<Edge> edges;
	private ArrayList<Constraint> constraints;
	
	public ConstraintGraph () {
		nodes = new ArrayList<Node>();
		edges = new ArrayList<Edge>();
	}

	/**
	 * Parameters are added before constraints because add(Constraint) finds the nodes of a
	 * constraint's parameters by ID.
	 */
	public void init (ArrayList<Parameter> params, ArrayList<Constraint> constraints) {

		this.constraints = constraints;

		Iterator<Parameter> iter = params.iterator();
		while (iter.hasNext())
		{
			Parameter param = iter.next();
			add (param);
		}
		
		Iterator<Constraint> cons_iter = constraints.iterator();
		while (cons_iter.hasNext())
		{
			Constraint cons = cons_iter.next();
			add(cons);
		}
		
	}

	public ArrayList<Constraint> getConstraints()
	{
		return constraints;
	}

	public void add (Parameter param) {
		Node n = new Node (param);
		nodes.add(n);
	}

	//construct edges for constraints
	public void add (Constraint cons) {

		ArrayList<Parameter> params = cons.getParams();

		// A unary constraint adds no edge. It is stored on the node and only takes effect when
		// resetDomain filters that node's values.
		if (params.size() == 1) { //unary constraint
			Parameter param = params.get(0);
			Node n = getNode (param);
			n.addUnaryConstraints (cons);
		}
		else if (params.size() == 2) //binary constraint
		{	
			// Two directed edges share the constraint, so each endpoint can be revised against the
			// other.
			Node n1 = getNode (params.get(0));
			Node n2 = getNode (params.get(1));
			Edge e1 = new Edge (n1, n2);
			e1.cons = cons;
			edges.add(e1);
			Edge e2 = new Edge (n2, n1);
			e2.cons = cons;
			edges.add(e2);
		}
		else if (params.size() > 2) {
			// For a constraint over three or more parameters, each parameter is linked to the
			// hidden node in both directions. Consistency between those parameters is then
			// enforced through the hidden node's value arrays.
			Parameter hiddenP = cons.getHiddenParameter();
			Node hiddenNode = new Node (hiddenP, true);
			hiddenNode.setHiddenVariable(true);
			nodes.add(hiddenNode);
			Iterator it = params.iterator();
			while (it.hasNext())
			{
				Parameter p = (Parameter)it.next();
				Node toNode = getNode (p);
				Edge e1 = new Edge (toNode, hiddenNode);
				e1.cons = cons;
				edges.add(e1);
				Edge e2 = new Edge (hiddenNode, toNode);
				e2.cons = cons;
				edges.add(e2);
			}
		}
	}

	public Node getNode (Parameter param) {
		return getNode (param.getID());
	}

	/**
	 * Linear scan over all nodes, hidden ones included. It returns the first node with a matching
	 * ID, or null if none matches.
	 */
	public Node getNode (int paramID) {
		Node rval = null; 
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext())
		{
			Node node = iter.next();
			if (node.getID() == paramID) {
				rval = node;
				break;
			}
		}
		return rval;
	}

	/**
	 * Incoming edges are those whose target has the node's ID. These are the arcs whose source
	 * domains may lose support when this node's domain shrinks.
	 */
	public ArrayList<Edge> getIncomingEdges (Node node) {
		ArrayList<Edge> rval = new ArrayList<Edge>();
		Iterator<Edge> iter = edges.iterator();
		while (iter.hasNext())
		{
			Edge e = iter.next();
			if (node.getID() == e.to.getID())
				rval.add(e);
		}
		return rval;
	}

	public void resetDomains() {
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext())
		{
			Node node = iter.next();
			node.resetDomain();
		}
	}

	/**
	 * Fails at once if any domain is already empty. Otherwise it narrows each node whose parameter
	 * appears in the tuple and then propagates from every narrowed node. It returns false as soon
	 * as a value is already excluded or propagation empties a domain.
	 */
	public boolean forwardCheck (Tuple tuple) {
		
		ArrayList<Node> nodesInvolved = new ArrayList<Node>();
		if (hasEmptyDomains())
			return false;
		
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext())
		{
			Node n = iter.next();
			if (n.isHiddenVariable())
				continue;
			Parameter p = n.getParam();
			PVPair pair = tuple.getPair(p);
			if (pair != null)
			{
				// A value index of -1 leaves this node's domain as it is.
				if (pair.value == -1)
					continue;
				String value = p.getValue(pair.value);
				if (!n.isValid(value))
					return false;
				n.assign(value);
				nodesInvolved.add(n);
			}
		}
			
		iter = nodesInvolved.iterator();

		while (iter.hasNext())
		{
			Node n = iter.next();
			if (!propagate(n))
				return false;
		}

		return true;
	}

	/**
	 * Same as the Tuple version, except that the test array is indexed by each parameter's active
	 * ID and -1 marks an unset position.
	 */
	public boolean forwardCheck (int[] test) {

		Boolean rval = true;
		if (hasEmptyDomains())
			return false;

		ArrayList<Node> nodesAssigned = new ArrayList<Node>();
		
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext())
		{
			Node n = iter.next();
			if (n.isHiddenVariable())
				continue;
			Parameter p = n.getParam();
			if (test[p.getActiveID()] == -1)
				continue;
			
			String value = p.getValue(test[p.getActiveID()]);
			if (!n.isValid(value))
				return false;
			n.assign(value);
			nodesAssigned.add(n);
		}

		iter = nodesAssigned.iterator();
		while (iter.hasNext())
		{
			Node n = iter.next();
			if (!propagate(n))
				return false;
		}
		
		return rval;
	}

	/**
	 * Assigns every set position, as the other overloads do, but propagates only from the node of
	 * the given parameter.
	 */
	public boolean forwardCheck (int[] test, Parameter param) {
				
		Boolean rval = true;
		if (hasEmptyDomains())
			return false;
		
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext())
		{
			Node n = iter.next();
			if (n.isHiddenVariable())
				continue;
			Parameter p = n.getParam();
			if (test[p.getActiveID()] == -1)
				continue;

			String value = p.getValue(test[p.getActiveID()]);
			if (!n.isValid(value))
				return false;
			n.assign(value);
		}

		Node node = getNode (param.getID());
		
		rval = propagate(node);
		
		return rval;
	}

	/**
	 * A hidden node is checked on its array domain and an ordinary node on its string domain. Any
	 * empty domain means the current assignment cannot be completed.
	 */
	private boolean hasEmptyDomains() {

		boolean rval = false;
		
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext())
		{
			Node it = iter.next();
			
			if (it.isHiddenVariable())
			{
				if (it.getHvDomain().size() == 0) {
					rval = true;
					break;
				}
			}
			else {
				if (it.getDomain().size() == 0) {
					rval = true;
					break;
				}
			}			
		}
		
		return rval;
	}

	/**
	 * Works as a FIFO queue of edges. When revising an edge removes values from its source node,
	 * every edge into that source is queued again. Example: if B is fixed to b1 and a constraint
	 * forbids the pair (a2, b1), revising edge A→B removes a2 from A, and the edges into A are
	 * then queued.
	 */
	private boolean propagate (Node node) {

		ArrayList<Edge> que = getIncomingEdges(node);

		while (que.size() > 0)
		{
			Edge edge = que.get(0);
			que.remove(0);
			if (removeInconsistentValues(edge))
			{
				if (hasEmptyDomains())
					return false;
				ArrayList<Edge> edges = getIncomingEdges(edge.from);
				que.addAll(edges);
			}
		}					
		return true;
	}

	/**
	 * Removes, in place, each value of the source node that has no supporting value in the target
	 * node. It returns true if anything was removed. The three branches cover a hidden source, a
	 * hidden target and two ordinary nodes.
	 */
	private boolean removeInconsistentValues (Edge edge) {

		boolean rval = false;

		Node fromNode = edge.from;
		
		// A hidden source keeps a value array only if its entry for the target parameter is still
		// in the target's domain.
		if (fromNode.isHiddenVariable())
		{
			Constraint cons = edge.cons;
			Node toNode = edge.to;
			int pos = cons.getHiddenParameterHelper().getParamPosition(toNode.getParam());
			ArrayList<String[]> fromValues = edge.from.getHvDomain();
			Iterator<String[]> fromIter = fromValues.iterator();
			while (fromIter.hasNext()) 
			{
				String fromValue[] = fromIter.next();

				ArrayList<String> toValues = edge.to.getDomain();
				Iterator<String> toIterator = toValues.iterator();
				
				boolean flag = false;
				while (toIterator.hasNext()) {
					String toValue = toIterator.next();

					if (fromValue[pos].equals(toValue)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					fromIter.remove();
					rval = true;
				}
			}
		}
		else
		{
			ArrayList<String> fromValues = edge.from.getDomain();
			Iterator<String> fromIterator = fromValues.iterator();

			while (fromIterator.hasNext()) 
			{
				String fromValue = fromIterator.next();
				PVPair fromPair = new PVPair (edge.from.getParam(), edge.from.getParam().getIndex(fromValue));
				boolean flag = false;

				// An ordinary value is supported by a hidden target when some remaining array
				// holds that value at this parameter's position.
				if (edge.to.isHiddenVariable())
				{
					ArrayList<String[]> toHiddenValues = edge.to.getHvDomain();
					Iterator<String[]> toIterator = toHiddenValues.iterator();
					
					Constraint cons = edge.cons;
					//what is the position of the current variable in a hidden value array?
					int pos = cons.getHiddenParameterHelper().getParamPosition(edge.from.getParam());
					
					while (toIterator.hasNext()) {

						String[] toValue = toIterator.next();

						if (toValue[pos].equals(fromValue)) {
							flag = true;
							break;
						}
					}					
				}
				else
				{

					// Between two ordinary nodes, support means the constraint accepts the pair of
					// value indices.
					ArrayList<String> toValues = edge.to.getDomain();
					Iterator<String> toIterator = toValues.iterator();
										
					while (toIterator.hasNext()) {

						String toValue = toIterator.next();
						PVPair toPair = new PVPair (edge.to.getParam(), edge.to.getParam().getIndex(toValue));

						if (edge.cons.eval(fromPair, toPair)) {
							flag = true;
							break;
						}
					}
				}
				if (!flag) {
					fromIterator.remove();
					rval = true;
				}
			}
		}
		
		return rval;
	}

	/**
	 * Stands for either one parameter, using the string domain, or one constraint's hidden
	 * variable, using the array domain. The hiddenVariable flag chooses which fields apply.
	 */
	public class Node {

		private Parameter param;
		private Parameter hiddenParam;
		private ArrayList<String> domain;
		private ArrayList<String[]> hvDomain;
		private boolean hiddenVariable;

		private ArrayList<Constraint> constraints;

		/**
		 * The initial domain copies every value without applying unary constraints. These are only
		 * applied once resetDomain runs.
		 */
		public Node (Parameter param) {

			this.param = param;
			domain = new ArrayList<String>();
			constraints = new ArrayList<Constraint>();
			for (String value : param.getValues())
			{
				domain.add(value);
			}
			hiddenVariable = false;
		}
	
		public Node (Parameter hiddenParam, boolean hv) {

			this.hiddenParam = hiddenParam;
			hiddenVariable = true;
			hvDomain = new ArrayList<String[]>();
			constraints = new ArrayList<Constraint>();
			for (String[] value : hiddenParam.getHiddenParamValues())
			{
				hvDomain.add(value);
			}
		}
		
		public int getID() {
			if (isHiddenVariable())
				return hiddenParam.getID();
			else
				return param.getID();
		}

		public int getType() {
			return param.getParamType();
		}

		public Parameter getParam() {
			return param;
		}

		public ArrayList<String> getDomain() {
			return domain;
		}

		public void assign (String value) {
			domain.clear();
			domain.add(value);
		}

		public boolean isValid (String value) {
			boolean rval = false;

			for (String it : domain)
			{
				if (it.equals(value)) {
					rval = true;
					break;
				}
			}
			return rval;
		}

		public void addUnaryConstraints(Constraint constraint) {
			constraints.add(constraint);
		}

		/**
		 * A value passes only if every stored unary constraint accepts its index. With no
		 * constraints, every value passes.
		 */
		public boolean satisfyConstraints (String value) {
			boolean rval = true;
			PVPair pair = new PVPair (param, param.getIndex(value));
			for (Constraint cons : constraints)
			{
				if (!cons.eval(pair)) {
					rval = false;
					break;
				}
			}
			return rval;
		}		

		/**
		 * Restores the full domain. Hidden nodes get all value arrays back, while ordinary nodes
		 * keep only the values that pass their unary constraints.
		 */
		public void resetDomain() {

			if (isHiddenVariable())
			{
				hvDomain.clear();
				for (String[] value : hiddenParam.getHiddenParamValues())
				{
					hvDomain.add(value);
				}
			}
			else {
				domain.clear();
				for (String value : param.getValues())
				{
					if (satisfyConstraints (value)) {
						domain.add(value);
					}
				}
			}
		}

		public boolean isHiddenVariable() {
			return hiddenVariable;
		}

		public void setHiddenVariable(boolean hiddenVariable) {
			this.hiddenVariable = hiddenVariable;
		}

		public ArrayList<String[]> getHvDomain() {
			return hvDomain;
		}

		public void setHvDomain(ArrayList<String[]> hvDomain) {
			this.hvDomain = hvDomain;
		}
		public boolean equals (Node other) {
			if (this.getID() == other.getID())
				return true;
			
			return false;
		}
	}

	/**
	 * A directed arc, revised from the side of its source node. The constraint is assigned after
	 * construction.
	 */
	public class Edge {

		public ConstraintGraph.Node from;
		public ConstraintGraph.Node to;
		public Constraint cons;

		public Edge (ConstraintGraph.Node from, ConstraintGraph.Node to)
		{
			this.from = from;
			this.to = to;
		}
	}
}
