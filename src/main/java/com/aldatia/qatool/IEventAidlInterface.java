/*
 * The QA tool app's AIDL contract, in the form that the aidl tool makes from:
 * interface IEventAidlInterface { void logEvent(String packageName, String eventName, String json); }
 */
package com.aldatia.qatool;

/**
 * Binder contract with one synchronous call, logEvent, which carries three strings. Stub is the
 * receiving side and Proxy the calling side, and both must agree on DESCRIPTOR and
 * TRANSACTION_logEvent.
 */
public interface IEventAidlInterface extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.aldatia.qatool.IEventAidlInterface {
        /**
         * Written as the interface token ahead of each call's arguments and checked on receipt.
         * Both processes must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.aldatia.qatool.IEventAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the stub under its descriptor lets queryLocalInterface return this
            // object, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.aldatia.qatool.IEventAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.aldatia.qatool.IEventAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process yields the stub itself and is used directly. A remote
            // binder yields null and is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.aldatia.qatool.IEventAidlInterface))) {
                return ((com.aldatia.qatool.IEventAidlInterface) iin);
            }
            return new com.aldatia.qatool.IEventAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_logEvent: {
                    // Throws a SecurityException when the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The strings are read in the order Proxy writes them: package name, event
                    // name, JSON.
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    this.logEvent(_arg0, _arg1, _arg2);
                    // Writes the no-exception header that Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this interface does not know fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.aldatia.qatool.IEventAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void logEvent(java.lang.String packageName, java.lang.String eventName, java.lang.String json)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(eventName);
                    _data.writeString(json);
                    // Flags 0 make the call synchronous: it blocks until the remote onTransact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_logEvent, _data, _reply, 0);
                    // Rethrows, on the calling side, an exception that the remote side wrote into
                    // the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first code open to user calls; lower codes are reserved.
         */
        static final int TRANSACTION_logEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void logEvent(java.lang.String packageName, java.lang.String eventName, java.lang.String json)
            throws android.os.RemoteException;
}
