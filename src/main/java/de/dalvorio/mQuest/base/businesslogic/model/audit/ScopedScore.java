/*
 * Plain data holder for one scope's score, with its name, passed count, labels, text and color,
 * and no behavior.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

public class ScopedScore {
    public String scope;
    public String scopeName;
    public double score;
    public int passed;
    public String labels;
    public String text;
    public String color;
}
