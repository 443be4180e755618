/*
 * Builds a tree over a parameter combination in which each path from the root picks one value for
 * each parameter except the last. The leaves, which are the nodes of the second-to-last parameter,
 * are chained per value of the last parameter, starting from a head node. init() fills the
 * inherited root and head fields from the inherited params list, and setDad links are made only
 * for the tree nodes.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;

public class BinaryTupleTree extends TupleTree
{
    public BinaryTupleTree(ArrayList<Parameter> params)
    {
        super(params);
    }

    protected void init()
    {
        root = new TupleTreeNode(-1, params.get(0).getDomainSize());
        ArrayList<TupleTreeNode> currLevel = new ArrayList<TupleTreeNode>(1);
        currLevel.add(root);

        for(int level = 0; level < params.size(); level++)
        {
            Parameter param = params.get(level);
            if(level == params.size() - 1)
            {

                head = new TupleTreeNode(-1, param.getDomainSize());
                TupleTreeNode sibling = null;
                for(TupleTreeNode it : currLevel)
                {
                    for(int i = 0; i < param.getDomainSize(); i++)
                    {
                        if(sibling == null)
                        {
                            // head's kid i points to the first leaf, which links back to head
                            // through its slot 2i+1; each later leaf is hung in slot 2i of the
                            // leaf before it.
                            head.setKid(i, it);
                            it.setKid(2*i+1, head);
                        }
                        else
                        {
                            sibling.setKid(2*i, it);
                            it.setKid(2*i+1, sibling);
                        }
                    }
                    sibling = it;
                }
            }
            else
            {
                Parameter nextParam = params.get(level+1);
                int numOfKids = nextParam.getDomainSize();
                ArrayList<TupleTreeNode> nextLevel = new ArrayList<TupleTreeNode>(currLevel.size() * param.getDomainSize());
                for(TupleTreeNode it : currLevel)
                {
                    for(int i = 0; i < param.getDomainSize(); i++)
                    {
                        TupleTreeNode node = null;
                        // Leaf nodes get two slots per value of the last parameter, 2i for the
                        // next leaf and 2i+1 for the previous one, so a last domain of 2 gives 4
                        // slots.
                        if(level < params.size() - 2)
                            node = new TupleTreeNode(i, numOfKids);
                        else
                            node = new TupleTreeNode(i, 2*numOfKids);
                        it.setKid(i, node);
                        node.setDad(it);
                        nextLevel.add(node);
                    }
                }
                currLevel = nextLevel;
            }
        }
    }

    public ArrayList<Parameter> getParams(){
        return this.params;
    }

}
