package com.selnolix.qiniu.dimension;

/**
 * Work a dimension view posts to run once it is laid out.
 */
interface Updater {
    void update();
}
