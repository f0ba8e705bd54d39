/*
 * Wraps a vector of records under the label of the source that produced it. getKey returns that
 * label, which ForecastCache uses as its lookup key.
 */
package weather;

import java.util.Vector;

/** 
 *  DataRecord list of one type. 
 */
public final class ForecastGroup {

    private Vector items;

    private String key;

    public ForecastGroup(final Labeled source, final Vector items) {
        this.items = items;
        key = source.label();
    }

    public final DataRecord getItem(int index) {
        return (DataRecord) items.elementAt(index);
    }

    public final int getCount() {
        return items.size();
    }

    public final String getKey() {
        return key;
    }
}
