/*
 * Lists the parameter combinations of size doi that involve the current second-group parameter and
 * builds one BinaryTupleTree per combination. A combination takes i parameters before
 * currParamIndex from both groups at once, so each counts twice. Single parameters come from the
 * first group and from the leading second-group positions. A valid combination ends with the
 * second-group parameter at currParamIndex, with its first-group partner either added alongside it
 * or left out. init() only sizes the tree list; build() must be called to fill it.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;

public class BinaryTupleTreeGroup extends TupleTreeGroup
{
    private ArrayList<Parameter> firstGroup;
    private ArrayList<Parameter> secondGroup;
    private int currParamIndex;

    public BinaryTupleTreeGroup(ArrayList<Parameter> firstGroup,
                                ArrayList<Parameter> secondGroup,
                                int currParamIndex,
                                int doi)
    {
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
        this.doi = doi;
        this.currParamIndex = currParamIndex;
        // Second-group parameters at positions from firstGroup.size() on keep their existing
        // active IDs.
        for(int i = 0; i < firstGroup.size(); i++)
        {
            firstGroup.get(i).setActiveID(firstGroup.get(i).getID());
            if(i < secondGroup.size())
                secondGroup.get(i).setActiveID(secondGroup.get(i).getID());
        }

        init();
    }

    public void init()
    {
        // The count only sets the initial capacity of trees; the list still grows if build() adds
        // more combinations.
        int numOfTrees = 0;
        for(int i = 1; i <= (doi-1)/2; i++)
        {
            if(i > 1 && doi - 2*i - 1 > 0)
                numOfTrees += Combinatorics.nOutOfM(currParamIndex, i)
                    * Combinatorics.nOutOfM(firstGroup.size() + currParamIndex - 2*i - 1, doi - 2*i - 1);
            if(doi -  (i+1)*2 > 0)
                numOfTrees += Combinatorics.nOutOfM(currParamIndex, i)
                    * Combinatorics.nOutOfM(firstGroup.size() + currParamIndex - 2*i - 1, doi - (i+1)*2);
            if(doi - 2*i - 1 == 0 || doi - (i+1)*2 == 0)
                numOfTrees += Combinatorics.nOutOfM(currParamIndex, i);
        }
        trees = new ArrayList<TupleTree>(numOfTrees);
        firstMissingTree = 0;
    }

    public void build()
    {
        ArrayList<ArrayList<Parameter> > paramCombos = getParamCombos();
        for(ArrayList<Parameter> paramCombo : paramCombos)
        {
            BinaryTupleTree tree = new BinaryTupleTree(paramCombo);
            trees.add(tree);
        }
    }

    public boolean isCovered(Tuple tuple)
    {
        System.out.println("This method should not be called.");
        return false;
    }

    public boolean setCovered(Tuple tuple)
    {
        System.out.println("This method should not be called.");
        return false;
    }

    private ArrayList<ArrayList<Parameter> > getParamCombos()
    {
        ArrayList<ArrayList<Parameter> > rval = new ArrayList<ArrayList<Parameter> >();
        // i is the number of doubled parameters, capped by currParamIndex because only positions
        // before the current one can be doubled. With the current parameter doubled, 2i + 2 slots
        // are used and doi - 2(i+1) singles fill the rest; without it, 2i + 1 are used and doi -
        // 2i - 1 singles remain. For doi = 4 and i = 1, that gives a doubled pair plus the current
        // pair and no singles, or a doubled pair, the current second-group parameter and one
        // single.
        for(int i = 1; i <= (doi-1)/2 && i <= currParamIndex; i++)
        {
            ArrayList<int []> doubleParamIndices = Combinatorics.getParamCombos(currParamIndex, i);
            if(i <=  (doi - 2)/2)
            {
                ArrayList<int []> singleParamIndices =
                    Combinatorics.getParamCombos(firstGroup.size() + currParamIndex, doi - 2*(i+1));
                ArrayList<ArrayList<Parameter> > paramCombos =
                    transParamCombos(singleParamIndices, doubleParamIndices, currParamIndex, true);
                rval.addAll(paramCombos);
            }
            if(i >= 1 && i <= (doi-1)/2)
            {
                ArrayList<int []> singleParamIndices =
                    Combinatorics.getParamCombos(firstGroup.size() + currParamIndex, doi - 2*i - 1);
                ArrayList<ArrayList<Parameter> > paramCombos =
                    transParamCombos(singleParamIndices, doubleParamIndices, currParamIndex, false);
                rval.addAll(paramCombos);
            }
        }
        return rval;
    }

    /**
     * Single masks cover firstGroup followed by the first currParamIndex second-group positions,
     * and double masks cover the first currParamIndex positions, with 1 marking a chosen
     * parameter. Each pair of one single and one double mask yields a combination unless they
     * share a position.
     */
    private ArrayList<ArrayList<Parameter> > transParamCombos(
            ArrayList<int []> singleParamIndices,
            ArrayList<int []> doubleParamIndices,
            int currParamIndex, boolean doubleCurrParam)
    {
        ArrayList<ArrayList<Parameter> > rval
            = new ArrayList<ArrayList<Parameter> >();
        for(int i = 0; i < singleParamIndices.size(); i++)
        {
            // A single mask that picks the current first-group parameter is skipped, because that
            // parameter is placed only through doubleCurrParam.
            if(singleParamIndices.get(i)[currParamIndex] == 1)
                continue;
            for(int j = 0; j < doubleParamIndices.size(); j++)
            {
                ArrayList<Parameter> combo = new ArrayList<Parameter>();
                boolean valid = true;
                for(int k = 0; k < firstGroup.size(); k++)
                {
                    if(k == currParamIndex)
                    {
                        if(doubleCurrParam)
                            combo.add(firstGroup.get(k));
                    }
                    else
                    {
                        int singleIndex = singleParamIndices.get(i)[k];
                        if(k < currParamIndex)
                        {
                            int doubleIndex = doubleParamIndices.get(j)[k];
                            // A position marked in both masks is rejected: the parameter would be
                            // added once while counted twice, leaving the combination short of doi
                            // parameters.
                            if(singleIndex == 1 && doubleIndex == 1)
                            {
                                valid = false;
                                break;
                            }
                            if(singleIndex == 1 || doubleIndex == 1)
                                combo.add(firstGroup.get(k));
                        }
                        else
                        {
                            if(singleIndex == 1)
                                combo.add(firstGroup.get(k));
                        }
                    }
                }
                if(valid)
                {
                    for(int k = 0; k < currParamIndex; k++)
                    {
                        // Second-group position k is read from the single mask at offset
                        // firstGroup.size() + k; doubled positions add the second-group copy here,
                        // matching the first-group copy added above.
                        int singleIndex = singleParamIndices.get(i)[k + firstGroup.size()];
                        int doubleIndex = doubleParamIndices.get(j)[k];
                        if(doubleIndex == 1 && singleIndex == 1)
                        {
                            valid = false;
                            break;
                        }
                        if(doubleIndex == 1 || singleIndex == 1)
                            combo.add(secondGroup.get(k));
                    }
                    if(valid)
                        combo.add(secondGroup.get(currParamIndex));
                }
                if(valid)
                    rval.add(combo);
            }
        }

        return rval;
    }

    public BinaryTupleTree getTree(int i)
    {
        // The cast holds for trees added by build().
        return (BinaryTupleTree)trees.get(i);
    }

    public int getCountOfMissingTuples(int value)
    {
        System.out.println("This method should not be called.");
        return -1;
    }

    public int getValueWithMostMissingTuples()
    {
        System.out.println("This method should not be called.");
        return -1;
    }
}
