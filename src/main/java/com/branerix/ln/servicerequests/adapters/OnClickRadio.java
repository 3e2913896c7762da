/*
 * Callback for choosing a company row, by index alone or together with its Company.
 */
package com.branerix.ln.servicerequests.adapters;

import com.branerix.ln.servicerequests.datamodels.Company;

public interface OnClickRadio {

    public void setSelectedIndex(int index);
    public void onItemClick(Company a_company, int index);
}
