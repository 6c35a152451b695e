// Stand-in for the messaging SDK's Queryable marker: objects whose properties describe how they can be queried.
package com.calroto.sdk.query;

public interface Queryable {

    interface Property {
        boolean isSortable();

        boolean isEqualityQueryable();

        boolean isRelativeQueryable();

        boolean isInclusionQueryable();

        boolean isPatternQueryable();
    }
}
