// Stand-in for the host (DataFixerUpper), not the real library: builds values of one data format,
// so that another format's ops can convert their values into it.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);
}
