/*
 * Callback that receives the index of the newly selected page.
 */
package com.selnolix.qiniu.viewpage;

public interface PageSelectListener {

    void onPageSelected(int position);

}
