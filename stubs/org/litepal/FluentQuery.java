// Stand-in for the LitePal library (org.litepal), which no package registry here serves. It keeps
// only the members this project calls.
package org.litepal;

import java.util.Arrays;
import java.util.List;

/**
 * The query built by LitePal.where(...).
 */
public class FluentQuery {
    private final String condition;
    private final String[] args;

    FluentQuery(String[] conditions) {
        condition = conditions[0];
        args = Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * The rows that meet the condition, in id order.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, condition, args, "id");
    }
}
