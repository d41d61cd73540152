/*
 * Hands out reusable double arrays, keeping one array per length in a list indexed by that length.
 * Repeated requests for one length return the same array until release drops the list.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;

import java.util.ArrayList;

class DoubleArrayPool {

    private ArrayList list = null;

    public DoubleArrayPool() {
    }

    private ArrayList ensureList() {
        if (this.list == null) {
            this.list = new ArrayList();
        }

        return this.list;
    }

    public void release() {
        StringUtils.release(this.list);
        this.list = null;
    }

    public double[] acquireArray(int size) {
        ArrayList currentList = this.ensureList();
        int count = currentList.size();
        boolean partial = false;
        double[] array;
        if (size < count) {
            partial = true;
            array = (double[]) currentList.get(size);
        } else {
            array = null;
        }

        if (array == null) {
            array = new double[size];
            if (!partial) {
                // Pads with nulls up to and including index size; from an empty list, size 2 adds
                // three nulls so that set(2) succeeds.
                for (int i = count; i <= size; ++i) {
                    currentList.add(null);
                }
            }

            currentList.set(size, array);
        }

        return array;
    }
}
