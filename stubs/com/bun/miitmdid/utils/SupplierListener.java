// Stand-in for the MSA OAID SDK's SupplierListener (not served by any registry):
// nothing in the project calls a member of it.
package com.bun.miitmdid.utils;

public interface SupplierListener {
}
