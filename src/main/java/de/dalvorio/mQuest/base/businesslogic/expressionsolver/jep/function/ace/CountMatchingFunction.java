/*
 * Counts the list elements that match the predicate: the fold starts at 0.0 and adds 1 per match.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;

public class CountMatchingFunction extends AbstractFoldListWithPredicateFunction<Double> {

  public CountMatchingFunction(DependencyInjection di) {
    super(di);
  }

  @Override
  Double getInitialValue() {
    return 0d;
  }

  @Override
  Double applyMatchingElement(Double value, Object sourceElement) {
    return value + 1d;
  }

}
