/*
 * Abstract and empty Fragment subclass, so only concrete subclasses can be created.
 */
package com.elretia.rig.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
