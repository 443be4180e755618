/*
 * TupleTreeGroup holds the first index+1 parameters and, in build, one TupleTree per parameter
 * combination returned by the relation manager. It walks those trees in order with two independent
 * cursors. currTree drives plain iteration through nextTuple. firstMissingTree drives the search
 * for and covering of uncovered tuples. removeInvalidTuples uses the optional constraint manager
 * to mark every constraint-violating tuple as covered.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;

import java.util.ArrayList;

public class TupleTreeGroup {
	protected ArrayList<TupleTree> trees;
	protected ArrayList<Parameter> params;
	protected RelationManager relationMgr;
	protected ConstraintManager constraintMgr;	
	protected int firstMissingTree;
	protected int[] missingCounts;
	private int currTree;
	protected int doi;
	protected int exclude;

	public TupleTreeGroup() {
		
	}
	
	public TupleTreeGroup( ArrayList<Parameter> params, RelationManager relationMgr, int index ){
		this(params, relationMgr, index, -1);
	}
	
	public TupleTreeGroup( ArrayList<Parameter> params, RelationManager relationMgr, int index, int exclude) {
		this.params = new ArrayList<Parameter>();
		for( int i = 0; i <= index; i++ ){
			this.params.add( params.get(i) );
		}
		this.relationMgr = relationMgr;
		this.exclude = exclude;
		this.init();
	}
	
	public void setConstraintManager( ConstraintManager constraintMgr ){
		this.constraintMgr = constraintMgr;
	}
	
	public int getNumOfTrees(){
		return this.trees.size();
	}
	
	public TupleTree getTree( int index ){
		return this.trees.get(index);
	}
	
	/**
	 * Returns the first tree, in list order, whose parameters all have a pair in the tuple, or
	 * null if none matches.
	 */
	public TupleTree getTree( Tuple tuple ){
		TupleTree rval = null;
		for( TupleTree tree : trees ){
			ArrayList<Parameter> params = tree.getParams();
			boolean matched = true;
			for( Parameter param : params ){
				if( tuple.getPair(param) == null ){
					matched = false;
					break;
				}
			}
			if( matched ){
				rval = tree;
				break;
			}
		}
		return rval;
	}
	
	/**
	 * Always returns null.
	 */
	public TupleTree getTree( int[] tuple ){
		TupleTree rval = null;		
		return rval;
	}
	
	public void init(){
		this.trees = new ArrayList<TupleTree>();
		this.firstMissingTree = 0;
		Parameter param =  this.params.get(this.params.size()-1);
		// Sized by the domain of the last included parameter, one counter per value.
		this.missingCounts = new int[param.getDomainSize()];
	}
	
	public void initializeIterator(){
		this.currTree = 0;
		for( TupleTree tree : this.trees ){
			tree.initializeIterator();
		}
	}
	
	/**
	 * Moves on to the next tree whenever the current one is exhausted, and returns null after the
	 * last one. initializeIterator must run first to reset currTree and each tree's iterator.
	 */
	public Tuple nextTuple(){
		Tuple rval = null;
		while( this.currTree < this.trees.size() ){
			if ((rval = this.trees.get( this.currTree ).nextTuple()) != null )
				break;
			this.currTree++;
		}		
		return rval;
	}
	
	public void build(){
		ArrayList<ArrayList<Parameter>> groups = this.relationMgr.getParamCombos( this.params );
		for( ArrayList<Parameter> group : groups ){
			TupleTree tree = new TupleTree(group);
			this.trees.add(tree);
		}
	}
	
	/**
	 * firstMissingTree only moves forward, so trees already found to have no missing tuple are not
	 * checked again.
	 */
	public Tuple getNextMissingTuple(){
		Tuple rval = null;
		while( firstMissingTree < trees.size() ){
			if( trees.get(firstMissingTree) != null ){
				rval = trees.get(firstMissingTree).getNextMissingTuple();
			}			
			if( rval != null ){
				break;
			}
			firstMissingTree++;
		}
		return rval;
	}
	
	/**
	 * Precondition: a missing tuple remains, as reported by getNextMissingTuple. Otherwise the
	 * skip loop runs past the end of the list. The cursor moves on once the current tree has
	 * nothing left to cover.
	 */
	public void coverNextMissingTuple(){
		while( trees.get( this.firstMissingTree ) == null ){
			firstMissingTree++;
		}
		trees.get( firstMissingTree ).coverNextMissingTuple();
		if( trees.get(firstMissingTree).getNextMissingTuple() == null ){
			firstMissingTree++;			
		}
	}
	
	/**
	 * Returns the first non-null result of a tree's isCovered, or null.
	 */
	public Tuple isCovered(){
		Tuple rval = null;
		for( int i = 0; i < trees.size(); i++ ){
			if( trees.get(i) != null ){
				rval = trees.get(i).isCovered();
			}			
			if( rval != null ){
				break;
			}
		}
		return rval;
	}	

	private int getTotalCountOfTuples( ArrayList<Parameter> params ){
		int rval = 1;
		for( Parameter param : params ){
			rval *= param.getDomainSize();
		}
		return rval;
	}
	
	/**
	 * Ties go to the lowest value. It returns -1 when every count is zero.
	 */
	public int getValueWithMostMissingTuples(){
		int rval = -1, max = 0;
		for( int i = 0; i < this.missingCounts.length; i++ ){			
			if( max < this.missingCounts[i] ){
				max = this.missingCounts[i];
				rval = i;
			}
		}
		return rval;
	}
	
	//mark all the tuples in the trees that violate the constraints as covered
	public void removeInvalidTuples(){
		if( this.constraintMgr != null ){
			// Resets every tree's iterator so each walk below starts from that tree's first tuple.
			this.initializeIterator();
			for( TupleTree tree : this.trees ){
				Tuple tuple = null;
				while( ( tuple = tree.nextTuple() ) != null ){
					if( ! this.constraintMgr.isValid(tuple) ){
						tree.setCovered(tuple);
					}
				}
			}
		}
	}
	
	@Override
	public String toString(){
		StringBuffer rval = new StringBuffer();
		for( int i = 0; i < this.trees.size(); i++ ){
			rval.append(this.trees.get(i)).append("\n");
		}
		return rval.toString();
	}

}
