/*
 * Runs a new IpoEngine over the stored SUT on each call and returns its test set, either through a
 * full build or through buildOnlyPT; the no-argument form uses the ipog algorithm.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestSet;

public class Builder
{
    private SUT sut;

    public Builder(SUT sut)
    {
        this.sut = sut;
    }

    public TestSet generate(TestGenProfile.Algorithm flag)
    {
        TestSet rval = null;
        IpoEngine ipo = new IpoEngine(this.sut);
        ipo.build(flag);
        rval = ipo.getTestSet();
        return rval;
    }

    public TestSet generateForBinaryBuilder()
    {
        return generateForBinaryBuilder(TestGenProfile.Algorithm.ipog);
    }

    public TestSet generateForBinaryBuilder(TestGenProfile.Algorithm flag)
    {
        TestSet rval = null;
        IpoEngine ipo = new IpoEngine(this.sut);

        ipo.buildOnlyPT(flag);
        rval = ipo.getTestSet();
        return rval;
    }
}
