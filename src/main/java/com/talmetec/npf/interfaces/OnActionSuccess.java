/*
 * Callback reporting, as one boolean, whether an action succeeded.
 */
package com.talmetec.npf.interfaces;

public interface OnActionSuccess {
    void actionReport(boolean success);
}
