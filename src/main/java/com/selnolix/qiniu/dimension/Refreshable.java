/*
 * A single-method callback for objects that can be asked to refresh.
 */
package com.selnolix.qiniu.dimension;

public interface Refreshable {
    void refresh();
}
