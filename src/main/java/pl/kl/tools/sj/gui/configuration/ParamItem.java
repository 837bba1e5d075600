/*
 * Pairs a join threshold value with the JoinType it measures.
 */
package pl.kl.tools.sj.gui.configuration;

import pl.kl.tools.sj.util.JoinType;

public interface ParamItem<T> {

    T getValue();

    JoinType getJoinType();
}
