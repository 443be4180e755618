package edu.torvilio.cse.fireeye.service.engine;

import java.util.ArrayList;

public class Combinatorics {

	/** C(n, m), the number of ways to choose m out of n; 0 when m is out of range. */
	public static int nOutOfM(int n, int m) {
		if (m < 0 || m > n)
			return 0;
		long rval = 1;
		for (int i = 1; i <= m; i++)
			rval = rval * (n - m + i) / i;
		return (int) rval;
	}

	/**
	 * Every 0/1 mask of length n with k ones, the lowest positions picked first.
	 */
	public static ArrayList<int[]> getParamCombos(int n, int k) {
		ArrayList<int[]> rval = new ArrayList<int[]>();
		if (k < 0 || k > n)
			return rval;
		int[] picks = new int[k];
		for (int i = 0; i < k; i++)
			picks[i] = i;
		while (true) {
			int[] mask = new int[n];
			for (int p : picks)
				mask[p] = 1;
			rval.add(mask);
			int i = k - 1;
			// Finds the rightmost pick that can still move; n = 4, k = 2 gives [0,1], [0,2],
			// [0,3], [1,2], [1,3], [2,3]. k = 0 gives one all-zero mask.
			while (i >= 0 && picks[i] == n - k + i)
				i--;
			if (i < 0)
				break;
			picks[i]++;
			for (int j = i + 1; j < k; j++)
				picks[j] = picks[j - 1] + 1;
		}
		return rval;
	}
}
