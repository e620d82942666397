// Stand-in for the MSA OAID SDK's IdSupplier (not served by any registry):
// the methods that com.bun.miitmdid.supplier.b.IdentifierSupplier overrides.
package com.bun.miitmdid.supplier;

import com.bun.miitmdid.utils.SupplierListener;

public interface IdSupplier {

    void shutDown();

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    boolean b();

    void a(SupplierListener listener);
}
