/*
 * Stores identifier strings, a support flag and a Context for one instance, while every method of
 * the IdSupplier contract is declared native, so all lookup work happens outside Java. Fields
 * begin empty or false, and the Java code here never changes them after construction.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;
import com.bun.miitmdid.utils.SupplierListener;

public class IdentifierSupplier implements IdSupplier {

    /**
     * Starts false, and no Java code here assigns it later.
     */
    private boolean supported = false;

    private String oaid = "";
    private String vaid = "";
    private String aaid = "";

    private String udid = "";

    private Context context;
    /**
     * Stores the context as given, with no null check.
     */
    public IdentifierSupplier(Context context) {

        this.context = context;
    }

    // Field accessors, implemented in native code
    static native Context access$9700(IdentifierSupplier supplier);

    /**
     * Each static native helper takes the supplier instance as its first argument.
     */
    static native String access$9800(IdentifierSupplier supplier, String value);

    static native boolean access$9900(IdentifierSupplier supplier, boolean value);

    static native String access$10000(IdentifierSupplier supplier);

    static native boolean access$10100(IdentifierSupplier supplier);

    @Override
    public native void shutDown();

    @Override
    public native boolean isSupported();

    @Override
    public native String getOAID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();

    @Override
    public native String getUDID();

    @Override
    public native boolean b();

    @Override
    public native void a(SupplierListener listenerRef);
}
