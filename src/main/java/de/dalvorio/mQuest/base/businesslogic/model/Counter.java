/*
 * Holds a double value that can change, keyed by task id, an optional namespace and a name. It
 * adds int and alias accessors, and equality covers all four fields.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * A named counter value belonging to a task, optionally grouped by a namespace.
 */
public class Counter {

    /**
     * Starts at 0 unless a constructor supplies a value.
     */
    private double value = 0;
    private final String taskId; // task id this counter belongs to

    private final String namespace;
    private final String name;

    public Counter(String taskId, String namespace, String name) {
        this.taskId = taskId;
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * The namespace is null for counters created without one.
     */
    public Counter(String taskId, String name) {
        this(taskId, null, name);
    }

    public Counter(String taskId, String namespace, String name, double value) {
        this.taskId = taskId;
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public Counter(String taskId, String name, double value) {
        this(taskId, null, name, value);
    }


    public double getValue() {
        return value;
    }

    /**
     * Narrows toward zero: 2.9 gives 2 and -2.9 gives -2. Values past the int range clamp to
     * Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
     */
    public int value() {
        return Double.valueOf(value).intValue();
    }

    /**
     * Alias of getValue.
     */
    public double decimal_value() {
        return getValue();
    }


    public void setValue(double value) {
        this.value = value;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /**
     * Alias of getName.
     */
    public String name() {
        return getName();
    }

    /**
     * The hash includes the value, so after setValue a counter used as a hash key or set member no
     * longer matches its stored hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
        result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
        long temp;
        // Folds the 64-bit pattern of the double into 32 bits.
        temp = Double.doubleToLongBits(value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a Counter.
        if (getClass() != obj.getClass())
            return false;
        Counter other = (Counter) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (namespace == null) {
            if (other.namespace != null)
                return false;
        } else if (!namespace.equals(other.namespace))
            return false;
        if (taskId == null) {
            if (other.taskId != null)
                return false;
        } else if (!taskId.equals(other.taskId))
            return false;
        // Compares bit patterns, so NaN equals NaN, while 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return String.format("Counter [taskId=%s, namespace=%s, name=%s, value=%s]", taskId, namespace, name, value);
    }
} // Counter
