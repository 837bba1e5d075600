/*
 * Holds a fixed long threshold and the join type it measures, as a ParamItem not tied to any
 * panel; the one-argument constructor uses JoinType.TIME.
 */
package pl.kl.tools.sj.gui.configuration;

import pl.kl.tools.sj.util.JoinType;

public class LongParamItem implements ParamItem<Long> {

    private long value;

    private JoinType joinType;

    public LongParamItem(long value) {
        this(value, JoinType.TIME);
    }

    public LongParamItem(long value, JoinType joinType) {
        this.value = value;
        this.joinType = joinType;
    }

    @Override
    public Long getValue() {
        return this.value;
    }

    @Override
    public JoinType getJoinType() {
        return this.joinType;
    }

    @Override
    public String toString() {
        return "joinType=" + joinType + " value=" + value;
    }
}
