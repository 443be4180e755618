/*
 * Pairs a parameter with a value index, compared and printed by the parameter's active ID.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.Parameter;

public class PVPair
{
    public Parameter param;
    public int value;

    public PVPair(Parameter param, int value)
    {
        this.param = param;
        this.value = value;
    }

    /**
     * Because the argument is typed PVPair, this overloads rather than overrides Object.equals, so
     * calls through an Object reference compare identity.
     */
    public boolean equals(PVPair other)
    {
        if(this.param.getActiveID() == other.param.getActiveID()
            && this.value == other.value)
            return true;
        else
            return false;
    }
    public String toString()
    {
        return "(" + this.param.getActiveID() + ", " + this.value + ")";
    }
}
