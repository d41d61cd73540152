/*
 * Recycles operands within one evaluation. recycle adds an operand to a free list, and acquire
 * takes the most recently added one and overwrites its value, creating a new temporary operand
 * only when the list is empty. releaseAll drops the list.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class OperandPool {

    private List pool = null;

    public OperandPool() {
    }

    private List ensurePool() {
        if (this.pool == null) {
            this.pool = new ArrayList();
        }

        return this.pool;
    }

    public Operand acquire(Locale locale, double value) {
        List list = this.ensurePool();
        int size = list.size();
        if (size == 0) {
            return Operand.ofTemp(locale, value);
        } else {
            Operand operand = (Operand) list.remove(size - 1);
            operand.setValue(value);
            return operand;
        }
    }

    public void releaseAll() {
        StringUtils.release(this.pool);
        this.pool = null;
    }

    public void recycle(Operand operand) {
        this.ensurePool().add(operand);
    }

}
