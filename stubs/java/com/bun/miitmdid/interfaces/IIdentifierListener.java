// A small stand-in for the device-identifier (OAID) library, written from this SDK's calls, not the
// library's code. Plain: this device reports no OAID support.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
