/*
 * Public fields naming a library, its version and license URL.
 */
package com.branerix.ln.servicerequests.datamodels;

public class Dependency {

    public String libName;

    public String libVersion;

    public String libLicenseUrl;

}
