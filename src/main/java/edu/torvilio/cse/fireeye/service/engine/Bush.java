/*
 * Builds a matrix by Bush's polynomial construction over a prime domain size n with strength DOI,
 * one row per coefficient vector of length DOI, n^DOI rows in all. buildRowIndices enumerates the
 * vectors, polynomial and power evaluate them, and build assembles the columns. getMatrix builds
 * on first use; dump reads the matrix directly, so build or getMatrix must run first or it throws
 * NullPointerException.
 */
package edu.torvilio.cse.fireeye.service.engine;

import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.util.Util;

import java.util.ArrayList;

/** Bush's orthogonal array algorithm */
public class Bush
{
    private int numOfParams;
    private int domainSize;
    private int DOI;
    private ArrayList<int []> matrix;

    public Bush(SUT sut)
    {
        this.domainSize = sut.getFixedDomainSize();
        if(this.domainSize == -1)
        {
            Util.abort("Bush's method cannot be applied.");
        }

        this.DOI = TestGenProfile.instance().getDOI();
        this.numOfParams = sut.getNumOfParams();
    }

    public Bush(int numOfParams, int domainSize, int DOI)
    {
        this.numOfParams = numOfParams;
        this.domainSize = domainSize;
        this.DOI = DOI;
        matrix = null;
    }

    public static boolean isApplicable(int domainSize, int numOfParams)
    {
        // A prime n makes arithmetic mod n a field; n evaluation points plus the
        // leading-coefficient column allow at most n + 1 columns.
        boolean rval =
            Util.isPrime(domainSize) && numOfParams <= domainSize + 1;
        return rval;
    }

    public ArrayList<int []> getMatrix()
    {
        if(matrix == null)
            build();
        return this.matrix;
    }

    public void build()
    {
        /* Sanity check */
        if(!isApplicable(this.domainSize, this.numOfParams))
        {
            Util.abort("Bush's method cannot be applied!");
        }

        // Initial capacity only; the matrix ends with n^DOI rows.
        int numOfTests = this.domainSize * this.DOI;
        matrix = new ArrayList<int []>(numOfTests);
        
        ArrayList<int []> rowIndices = buildRowIndices(this.domainSize, this.DOI);

        for(int i = 0; i < rowIndices.size(); i++)
        {
            int [] row = new int[numOfParams];
            // Column 0 equals the polynomial at x = 0, columns 1 to numOfParams - 2 evaluate it at
            // x = j mod n, and the last column takes the leading coefficient. With n = 3, DOI = 2,
            // 4 parameters and coefficients (1, 2), the row is 1, (1+2)%3 = 0, (1+4)%3 = 2, 2.
            row[0] = rowIndices.get(i)[0];
            for(int j = 1; j < numOfParams - 1; j++)
                row[j] = polynomial(rowIndices.get(i), j) % domainSize;
            row[numOfParams - 1] = rowIndices.get(i)[DOI - 1];
            matrix.add(row);
        }
    }

    private int polynomial(int [] coefficient, int x)
    {
        int rval = 0;
        for(int i = 0; i < coefficient.length; i++)
        {
            rval += coefficient[i] * power(x, i);
        }

        return rval;
    }
    private int power(int base, int power)
    {
        int rval = 1;
        for(int i = 0; i < power; i++)
            rval *= base;
        return rval;
    }
    /**
     * Counts in base n with index[0] as the most significant digit, so n = 2, t = 2 yields 00, 01,
     * 10, 11. Trailing digits at n - 1 are reset to 0, and the loop stops once every digit has
     * reached n - 1.
     */
    private ArrayList<int []> buildRowIndices(int n, int t)
    {
        ArrayList<int []> rval = new ArrayList<int []>();
        int [] index = new int[t];
        boolean exhausted = false;
        while(!exhausted)
        {
            int [] row = new int[index.length];
            for(int i = 0; i < index.length; i++)
            {
                row[i] = index[i];
            }
            rval.add(row);

            /* Advance the index to the next combination, base n */
            int i;
            for(i = index.length - 1; i > 0; i--)
            {
                if(index[i] == n - 1)
                    index[i] = 0;
                else
                    break;
            }
            if(i == 0 && index[0] == n - 1)
                exhausted = true;
            else
                index[i] = index[i] + 1;
        }

        return rval;
    }

    public void dump()
    {
        for(int i = 0; i < matrix.size(); i++)
        {
            for(int j = 0; j < matrix.get(i).length; j++)
                System.out.print(matrix.get(i)[j] + " ");
            System.out.println();
        }
    }

    /** Builds and prints a matrix for the given parameter count, domain size and DOI */
    public static void main(String [] args)
    {
        int numOfParams = Integer.parseInt(args[0]);
        int domainSize = Integer.parseInt(args[1]);
        int DOI = Integer.parseInt(args[2]);
        System.out.println("Number of parameters: " + numOfParams);
        System.out.println("Domain size: " + domainSize);
        System.out.println("DOI: " + DOI);
        Bush bush = new Bush(numOfParams, domainSize, DOI); 
        bush.build();
        bush.dump();
    }
}
