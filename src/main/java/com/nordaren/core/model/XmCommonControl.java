/*
 * Base for one control item: an item id, a bit mask `opts`, a `values` array indexed by option
 * number, and a spare `reserve` int. Subclasses supply `reset`, which this constructor calls, and
 * `isValid`.
 */
package com.nordaren.core.model;

public abstract class XmCommonControl {

    public int itemId;
    public int opts;
    public int values[];
    public int reserve;

    public XmCommonControl() {
        reset();
    }

    public void setValue(int index, int num) {
        values[index] = num;
    }

    private void addOpt(int index) {
        opts |= 1 << index;
    }

    public int getValue(int index) {
        return this.values[index];
    }


    public abstract boolean isValid();

    public abstract void reset();


    /**
     * Sets bit `opt` in `opts` and stores `num` at `values[opt]`. For example, opt 3 and num 50
     * set bit value 8 and make `values[3]` 50. `opt` must be a valid index into `values`.
     */
    public void addSingleLampPara(int opt, int num) {
        addOpt(opt);
        setValue(opt, num);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getOpts() {
        return opts;
    }

    public void setOpts(int opts) {
        this.opts = opts;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }
}
