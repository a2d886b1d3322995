/*
 * Evaluates a filter in memory against one row, joining filters with and(); only "=", "!=" and
 * "in" are handled and any other operator throws, whereas the platform's QFilter also accepts
 * operators such as ">" and "like".
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's query filter: "=", "!=" and "in" (a single value, a collection
 * or an array), joined by and(). A reference compares by its id, numbers by value.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public boolean test(DynamicObject row) {
        Object rowValue = row.get(property);
        boolean match;
        if ("=".equals(cp)) {
            match = same(rowValue, value);
        } else if ("!=".equals(cp)) {
            match = !same(rowValue, value);
        } else if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
            match = values.stream().anyMatch(candidate -> same(rowValue, candidate));
        } else {
            throw new UnsupportedOperationException("QFilter operator " + cp);
        }
        return match && nests.stream().allMatch(filter -> filter.test(row));
    }

    public static boolean same(Object left, Object right) {
        if (left instanceof DynamicObject) {
            left = ((DynamicObject) left).getPkValue();
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
        }
        return Objects.equals(left, right);
    }
}
