/*
 * Loads a model file of parameter domain sizes and a constraint file of forbidden tuples, reorders
 * the parameters, checks generated test sets against the forbidden tuples, and writes the whole
 * system out in PICT's text format. loadParameters builds Parameter objects named P0, P1 and so
 * on, with values "0" to "d-1" and IDs equal to their list position. loadForbiddenTuples takes
 * that same list, because each constraint entry is a flat value index built from the domains in
 * list order. sortParameters reorders the list in place and returns the tuples renumbered to the
 * new order, so tuples loaded before sorting must go through it.
 */
package edu.torvilio.cse.fireeye.ftchecker;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.TestSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

public class Utils {
  /**
   * Return true if the test set is valid.
   */
    public static boolean isTestSetValid(TestSet ts, ArrayList<TupleInOrder> fts) {
        // check for don't cares
        for (int i = 0; i < ts.getNumOfTests(); i++) {
            // A value of -1 marks a don't-care; the first one found prints its position and the
            // whole test, then fails the set.
            int[] test = ts.getTest(i);
            for (int j = 0; j < test.length; j++) {
                if (test[j] == -1) {
                    System.out.println("Don't Care value found in ["
                            + i
                            + "][" + j + "]");
                    for (int k = 0; k < test.length; k++) {
                        System.out.print(test[k] + ", ");
                    }
                    System.out.println();
                    return false;
                }
            }
            // check for forbidden tuple
            TupleInOrder tuple = FTUtils.makeTuple(test);
            // The test is rejected as soon as it covers any forbidden tuple, so the rest of the
            // tests are not checked.
            for (TupleInOrder ft : fts) {
                if (tuple.covers(ft)) {
                    System.out.println("Test " + i + " covers " + ft + "!");
                    return false;
                }
            }
        }
        // Reached only when no test holds -1 and none covers a forbidden tuple; an empty test set
        // also gives true.
        return true;
    }

    /**
     * Entry i is the domain size of the parameter at position i, so after sortParameters the sizes
     * follow the sorted order.
     */
    public static int[] getDomains(ArrayList<Parameter> params) {
        int[] domains = new int[params.size()];
        for (int i = 0; i < domains.length; i++) {
            domains[i] = params.get(i).getDomainSize();
        }
        return domains;
    }

    public static ArrayList<Parameter> loadParameters(String modelFile) {
        int[] domains = loadDomains(modelFile);
        // A missing model file gives null here rather than an empty list, so callers must check
        // for it.
        if (domains == null) {
            return null;
        }

        ArrayList<Parameter> params = new ArrayList<Parameter>();
        for (int i = 0; i < domains.length; i++) {
            // The ID equals the list position before any sorting, and sortParameters relies on
            // that to index its count array.
            Parameter p = new Parameter("P" + i);
            for (int v = 0; v < domains[i]; v++) {
                p.addValue(String.valueOf(v));
            }
            p.setID(i);
            params.add(p);
        }
        return params;
    }

    /**
     * Maps param index in constraint file to actual param index
     */
    public static ArrayList<TupleInOrder> loadForbiddenTuples(ArrayList<Parameter> params, String constraintFile) {

        // Every value of every parameter gets one consecutive flat index; for domains [2,3],
        // indices 0-1 map to parameter 0 and 2-4 to parameter 1, and the value map reads
        // 0,1,0,1,2.
        ArrayList<Integer> indexToParamMap = getIndexToParamMap(params);
        ArrayList<Integer> indexToValueMap = getIndexToValueMap(params);

        // Format: a tuple count n, then for each tuple a length len followed by len pairs of a
        // token and a flat index. A bad number throws InputMismatchException, and an index beyond
        // the domains throws IndexOutOfBoundsException; neither is caught here.
        try (Scanner s = new Scanner(new File(constraintFile))) {
            int n = s.nextInt();
            ArrayList<TupleInOrder> fts = new ArrayList<TupleInOrder>(n);
            for (int i = 0; i < n; i++) {
                int len = s.nextInt();
                ArrayList<Integer> values = new ArrayList<Integer>(len * 2);
                for (int j = 0; j < len; j++) {
                    // The token before each index is read only to move past it; the value comes
                    // from the flat index instead.
                    s.next(); // value
                    int index = s.nextInt();
                    values.add(indexToParamMap.get(index));
                    values.add(indexToValueMap.get(index));
                }
                fts.add(new TupleInOrder(values));
                // Discards whatever follows the pairs on the tuple's line, so each tuple must
                // start on its own line.
                s.nextLine();
            }
            s.close();
            return fts;
        } catch (FileNotFoundException e) {
            // Only a missing file is handled here: it prints the trace and returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first line is skipped; the next integer is the parameter count, followed by one domain
     * size each. Returns null if the file is missing, and loadParameters then returns null too.
     */
    private static int[] loadDomains(String file) {
        //load parameters
        try (Scanner s = new Scanner(new File(file))) {
            s.nextLine();
            int n = s.nextInt();
            int[] domains = new int[n];
            for (int i = 0; i < n; i++) {
                domains[i] = s.nextInt();
            }
            s.close();
            return domains;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sorts params in place by descending domain size. Ties are ordered by the OptConfig mode
     * using how often each parameter appears in fts. Returns new tuples rewritten for the new
     * positions and leaves fts as it was.
     */
    public static ArrayList<TupleInOrder> sortParameters(ArrayList<Parameter> params,
            ArrayList<TupleInOrder> fts) {


        // count number of appearances of each param in fts
        final int[] count = new int[params.size()];
        for (TupleInOrder t : fts) {
            for (int i = 0; i < t.size; i++) {
                // The count is indexed by tuple parameter position, and the comparator reads it by
                // getID, so the two agree only while ID equals position, as loadParameters sets.
                count[t.getParam(i)]++;
            }
        }
        // Keeps the old order so old positions can be mapped to new ones after the sort.
        ArrayList<Parameter> originalParams = new ArrayList<Parameter>(params);
        Collections.sort(params, new Comparator<Parameter>() {
            public int compare(Parameter t1, Parameter t2) {
                if (t2.getDomainSize() != t1.getDomainSize()) {
                    // Larger domains come first: with sizes 3 and 2, compare returns 2 - 3 = -1.
                    // Collections.sort is stable, so NO_SORT keeps the old relative order among
                    // equal domains.
                    return t2.getDomainSize() - t1.getDomainSize();
                } else {
                    switch (OptConfig.getInstance().mSortParamByFT) {
                        case NO_SORT:
                            return 0;
                        case ASCENDING:
                            return count[t1.getID()] - count[t2.getID()];
                        case DESCENDING:
                            return count[t2.getID()] - count[t1.getID()];
                        default:
                            return 0;
                    }
                }
            }
        });

        // Entry i is the new position of the parameter that was at position i.
        ArrayList<Integer> oldToNewParamMap = getOrderMap(originalParams, params);
        ArrayList<TupleInOrder> newFts = new ArrayList<TupleInOrder>();
        for (TupleInOrder ft : fts) {
            ArrayList<int[]> pairs = new ArrayList<int[]>(ft.size);
            for (int i = 0; i < ft.size; i++) {
                int param = ft.getParam(i);
                int value = ft.getValue(i);
                // Only the parameter index changes; the value is carried over unchanged.
                pairs.add(new int[]{oldToNewParamMap.get(param), value});
            }
            // Keeps each tuple in ascending parameter order. With the map 0->2 and 2->0, the tuple
            // (p0=1, p2=0) gives pairs (2,1),(0,0), which sort to (0,0),(2,1).
            Collections.sort(pairs, new Comparator<int[]>() {
                public int compare(int[] pairA, int[] pairB) {
                    return pairA[0] - pairB[0];
                }
            });
            ArrayList<Integer> values = new ArrayList<Integer>(ft.size * 2);
            for (int[] pair : pairs) {
                values.add(pair[0]);
                values.add(pair[1]);
            }
            newFts.add(new TupleInOrder(values));
        }
        return newFts;
    }

    private static ArrayList<Integer> getOrderMap(ArrayList<Parameter> originalParams, ArrayList<Parameter> params) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < originalParams.size(); i++) {
            list.add(params.indexOf(originalParams.get(i)));
        }
        return list;
    }

    private static ArrayList<Integer> getIndexToParamMap(ArrayList<Parameter> params) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < params.size(); i++) {
            for (int v = 0; v < params.get(i).getDomainSize(); v++) {
                list.add(i);
            }
        }
        return list;
    }

    private static ArrayList<Integer> getIndexToValueMap(ArrayList<Parameter> params) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (Parameter parameter : params) {
            for (String value : parameter.getValues()) {
                // Expects values to be decimal integers, as loadParameters creates; any other
                // value string throws NumberFormatException.
                list.add(Integer.parseInt(value));
            }
        }
        return list;
    }

    /**
     * Picks the parameters at the given indices, in the order of that array, and pairs them with
     * strength t.
     */
    public static Relation makeRelation(ArrayList<Parameter> allParam, int t, int[] params) {

        ArrayList<Parameter> list = new ArrayList<Parameter>();
        for (int pi : params) {
            list.add(allParam.get(pi));
        }
        return new Relation(t, list);
    }

    /**
     * Print the system using PICT format. The result is printed in the pict
     * folder as {@code name.txt}
     */
    public static void genSystemForPICT(String name, ArrayList<Parameter> params,
            ArrayList<TupleInOrder> fts) {

        try {
            // The path is relative to the working directory; if the pict folder does not exist,
            // the constructor throws FileNotFoundException, which is printed, and nothing is
            // written.
            PrintWriter pw = new PrintWriter("pict/" + name + ".txt");

            for (int i = 0; i < params.size(); i++) {
                Parameter p = params.get(i);
                // Writes one line per parameter, such as "p1: 0, 1, 2" for a domain of 3, numbered
                // by list position.
                pw.print("p" + i + ": 0");
                for (int j = 1; j < p.getDomainSize(); j++) {
                    pw.print(", " + j);
                }
                pw.println();
            }

            // A blank line separates the parameter section from the constraint section.
            pw.println();

            for (TupleInOrder t : fts) {
                for (int i = 0; i < t.size; i++) {
                    // Each tuple becomes a disjunction such as "[p0] <> 1 OR [p2] <> 0 ;", which
                    // holds unless every assignment of the tuple matches, and so excludes the
                    // tuple.
                    pw.print("[p" + t.getParam(i) + "] <> " + t.getValue(i));
                    if (i != t.size - 1) {
                        pw.print(" OR ");
                    } else {
                        pw.print(" ;");
                    }
                }
                pw.println();
            }

            // Close flushes the output; PrintWriter records write failures in an error flag
            // instead of throwing, so those are not reported here.
            pw.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
