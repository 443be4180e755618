/*
 * Generates a base-choice test set over the parameters expanded by
 * CoverageChecker.expandedParametersForNT. buildBaseTests makes a seed test from each parameter's
 * first base choice, plus one test per extra base choice of each parameter. build() then adds each
 * base test, and each variant that changes one parameter to a non-base value, if the constraint
 * manager accepts it. Constraints are rebuilt over the expanded parameters before any test is
 * checked. Values past a parameter's SUT domain are stored as negative codes, while constraint
 * checks see the raw index.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseChoice
{
    /** The system this instance builds for. */
    private SUT sut;
    /**
     * Expanded parameter list; its order fixes the position of each parameter's value in every
     * test array built here.
     */
    private ArrayList<Parameter> params;
    private TestSet ts;

    public BaseChoice(SUT sut)
    {
        ArrayList<Parameter> expandedParams = CoverageChecker.expandedParametersForNT(sut.getParameters());
        this.params = expandedParams;
        this.sut = sut;
        // The test set is created over the SUT's own parameter list rather than the expanded one.
        ts = new TestSet(sut.getParams());
    }

    public TestSet build()
    {
        ArrayList<int []> baseTests = buildBaseTests();
        // Both managers are initialised before any test is checked; initConstraintManagerForBC
        // reads the main manager's constraint list.
        sut.getConstraintManager().init(sut.getParams());
        initConstraintManagerForBC();
        // With Ignore Constraints, a manager without constraints lets every test in.
        ConstraintManager constraintMgr = TestGenProfile.instance().isIgnoreConstraints()
            ? new ConstraintManager() : sut.getConstraintManagerForBC();
        // Active IDs are set to list positions, so each parameter's ID equals its index in the
        // test arrays.
        for(int i = 0; i < params.size(); i++)
            params.get(i).setActiveID(i);
        /* Build test set */
        for(int [] base : baseTests)
        {
            // A null manager adds no test at all, including the base test itself.
            if(constraintMgr!=null )
                if(constraintMgr.isValid(base))
                    ts.addTest(base);
            int paramID = 0;

            for(Parameter param : params)
            {
                // Skips a parameter whose value in this base test is one of its later base
                // choices, so variations of that parameter start only from base tests holding its
                // first base choice.
                if(!param.isFirstBaseChoice(base[paramID])){
                    paramID++;
                    continue;
                }

                // Loops over the expanded domain, which may exceed the SUT parameter's domain;
                // indices past the SUT domain are the invalid values encoded below.
                for(int value = 0; value < param.getDomainSize(); value++)
                {
                    if(!param.isBaseChoice(value)){
                        /* Generating tests with one parameter having
                         * the value that is not the base choice but rest
                         * of the parameters having the base choice */
                        int [] dup = new int[base.length];
                        // dup keeps raw indices for the constraint check, while realTestCase holds
                        // the row stored in the test set.
                        int [] realTestCase = new int[base.length];
                        for(int index = 0; index <base.length; index++){
                            if(index==paramID){
                                dup[index] = value;
                                if(value < sut.getParam(paramID).getDomainSize()){ //if value is valid
                                    realTestCase[index] = value;
                                }else{ //if value is invalid, encode it as a negative value offset by -10
                                    int invalidValueIndex = (value - sut.getParam(paramID).getDomainSize());
                                    // Invalid index k becomes -(k + 10): with a SUT domain of 3,
                                    // value 3 gives -10 and value 4 gives -11.
                                    realTestCase[index] = -1 * (invalidValueIndex - -10);
                                }
                            }else{
                                dup[index] = base[index];
                                realTestCase[index] = base[index];
                            }
                        }
                        if(constraintMgr!=null)
                            if(constraintMgr.isValid(dup)){
                                ts.addTest(realTestCase);
                            }
                    }
                }
                paramID++;
            }
        }


        return ts;
    }

    /**
     * Returns the seed first, then, for each parameter in order, one test per base choice after
     * its first, with every other position copied from the seed; parameters with 2, 1 and 3 base
     * choices give 1 + 1 + 0 + 2 = 4 base tests.
     */
    private ArrayList<int []> buildBaseTests()
    {
        ArrayList<int []> baseTests = new ArrayList<int []>();
        // One entry per input parameter; the test set leaves the output cells blank.
        int totalNumOfParams = this.params.size();
        int [] seed = new int[totalNumOfParams];
        Arrays.fill(seed, -1);
        for(int i = 0; i < seed.length; i++) {
        	Parameter parameter = this.params.get(i);
            seed[i] = parameter.getBaseChoice(0);
        }
        baseTests.add(seed);

        int paramID = 0;
        for(Parameter param : params)
        {
            for(int value = 1; value < param.getNumOfBaseChoices(); value++)
            {
                int [] dup = new int[seed.length];
                for(int index = 0; index < seed.length; index++){
                    if(index == paramID){
                        dup[index] = param.getBaseChoice(value);
                    }else{
                        dup[index] = seed[index];
                    }
                }
                baseTests.add(dup);
            }
            paramID++;
        }

        return baseTests;
    }

    /**
     * Rebuilds every constraint of the main manager with the same text over expanded parameters,
     * installs that list on the base-choice manager, then initialises it with the expanded SUT
     * parameters, the same list the constructor stores in params.
     */
    public void initConstraintManagerForBC(){
	    /* Changes in user constraints database */
        ArrayList<Constraint> expandedConstraints = new ArrayList<Constraint>();
        ArrayList<Constraint> originalConstraints = new ArrayList<Constraint>(sut.getConstraintManager().getConstraints());
        for(Constraint originalConstraint : originalConstraints){
            ArrayList<Parameter> originalParams = originalConstraint.getParams();
            ArrayList<Parameter> expandedParamsInCons = CoverageChecker.expandedParametersForNT(originalParams);
            Constraint expandedUserConstraint = new Constraint(originalConstraint.getText(), expandedParamsInCons);
            expandedConstraints.add(expandedUserConstraint);
        }
        sut.getConstraintManagerForBC().setConstraints(expandedConstraints);
	    /* Changes in user constraints AST */
        ArrayList<Parameter> expandedParams = CoverageChecker.expandedParametersForNT(sut.getParameters());
        sut.getConstraintManagerForBC().init(expandedParams);
    }
}
