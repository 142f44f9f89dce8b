/*
 * Support-library Fragment subclass with no members of its own; DiscoveryFragment extends it.
 */
package com.selnolix.qiniu.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
