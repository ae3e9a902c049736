/*
 * Empty DialogFragment subclass that adds nothing to the androidx base class.
 */
package com.elretia.rig.base;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
