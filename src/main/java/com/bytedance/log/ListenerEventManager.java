/*
 * Carries five content-provider-style calls (query, getType, insert, delete, update) across
 * processes over Binder. The stub side receives a transaction code from 1 to 5, reads the
 * arguments from the Parcel in a fixed order, calls the matching abstract method and writes the
 * result to the reply. The proxy side writes the same arguments in the same order, calls transact
 * on the remote binder and reads the reply. If the remote does not handle the code and a default
 * implementation has been assigned, the proxy calls that instead. Both sides must agree on the
 * descriptor string, the codes and the field order, or every later field is misread.
 */
package com.bytedance.log;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ListenerEventManager extends IInterface {
      String getType(Uri uri) throws RemoteException;

      String insert(Uri uri, ContentValues values) throws RemoteException;

      int delete(Uri uri, String selection, String[] selectionArgs) throws RemoteException;

      int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws RemoteException;

      /**
       * The returned Map crosses the process boundary through writeMap and readHashMap, so its
       * keys and values must be types a Parcel can write.
       */
      Map query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException;

   /**
    * Concrete subclasses supply the five operations; this class only decodes incoming transactions
    * and routes them.
    */
   public abstract static class ListenerEventManagerStub extends Binder implements ListenerEventManager {

      public ListenerEventManagerStub() {
         // Registering the descriptor lets queryLocalInterface return this object, so in-process
         // callers of asInterface reach it directly without parceling.
         this.attachInterface(this, "com.bytedance.sdk.component.log.impl.IListenerEventManager");
      }

      public static ListenerEventManager asInterface(IBinder obj) {
         if (obj == null) {
            // A null binder yields a null interface rather than a proxy around nothing.
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            // When the binder lives in this process and carries the same descriptor, the local
            // object is returned; otherwise a proxy wraps the remote binder.
            return (ListenerEventManager)(iin != null && iin instanceof ListenerEventManager ? (ListenerEventManager)iin : new ListenerEventManagerProxy(obj));
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            // Checks the interface token the proxy wrote first; a token that does not match makes
            // Binder throw before any argument is read.
            data.enforceInterface("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            Uri _arg0;
            // A leading int of 0 marks a null Uri and any other value means a parceled Uri
            // follows, mirroring the proxy's writeInt(0) or writeInt(1).
            if (0 != data.readInt()) {
               _arg0 = Uri.CREATOR.createFromParcel(data);
            } else {
               _arg0 = null;
            }

            // Read order is projection, selection, selectionArgs, sortOrder, the exact order the
            // proxy's query writes them.
            String[] _arg1 = data.createStringArray();
            String _arg2 = data.readString();
            String[] _arg3 = data.createStringArray();
            String _arg4 = data.readString();
            Map _result = this.query(_arg0, _arg1, _arg2, _arg3, _arg4);
            // The no-exception header must come before the result, because the proxy calls
            // readException before reading the value.
            reply.writeNoException();
            reply.writeMap(_result);
            return true;
         case 2:
            data.enforceInterface("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            Uri _arg00;
            if (0 != data.readInt()) {
               _arg00 = Uri.CREATOR.createFromParcel(data);
            } else {
               _arg00 = null;
            }

            String _result1 = this.getType(_arg00);
            reply.writeNoException();
            reply.writeString(_result1);
            return true;
         case 3:
            data.enforceInterface("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            Uri _arg01;
            if (0 != data.readInt()) {
               _arg01 = Uri.CREATOR.createFromParcel(data);
            } else {
               _arg01 = null;
            }

            ContentValues _arg11;
            // ContentValues uses the same presence flag as the Uri, read right after the Uri.
            if (0 != data.readInt()) {
               _arg11 = ContentValues.CREATOR.createFromParcel(data);
            } else {
               _arg11 = null;
            }

            String _result2 = this.insert(_arg01, _arg11);
            reply.writeNoException();
            reply.writeString(_result2);
            return true;
         case 4:
            data.enforceInterface("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            Uri _arg02;
            if (0 != data.readInt()) {
               _arg02 = Uri.CREATOR.createFromParcel(data);
            } else {
               _arg02 = null;
            }

            // For delete the selection string precedes its argument array, matching the proxy's
            // write order.
            String _arg12 = data.readString();
            String[] _arg21 = data.createStringArray();
            int _result3 = this.delete(_arg02, _arg12, _arg21);
            reply.writeNoException();
            reply.writeInt(_result3);
            return true;
         case 5:
            data.enforceInterface("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            Uri _arg03;
            if (0 != data.readInt()) {
               _arg03 = Uri.CREATOR.createFromParcel(data);
            } else {
               _arg03 = null;
            }

            ContentValues _arg13;
            if (0 != data.readInt()) {
               _arg13 = ContentValues.CREATOR.createFromParcel(data);
            } else {
               _arg13 = null;
            }

            // Update reads Uri, ContentValues, selection, then arguments: the two flagged objects
            // come before the plain strings.
            String _arg22 = data.readString();
            String[] _arg31 = data.createStringArray();
            int _result4 = this.update(_arg03, _arg13, _arg22, _arg31);
            reply.writeNoException();
            reply.writeInt(_result4);
            return true;
         case 1598968902:
            // This code only asks for the descriptor, so it is answered without enforceInterface
            // and without calling any operation.
            reply.writeString("com.bytedance.sdk.component.log.impl.IListenerEventManager");
            return true;
         default:
            // Any other code goes to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Returns the proxy's static fallback, which is null unless some caller assigns
       * sDefaultImpl.
       */
      public static ListenerEventManager getDefaultImpl() {
         return ListenerEventManagerProxy.sDefaultImpl;
      }

      /**
       * Client-side implementation used when asInterface finds no local object; each call is one
       * synchronous transaction with flags 0.
       */
      private static class ListenerEventManagerProxy implements ListenerEventManager {
         private IBinder mRemote;
         /**
          * Shared by every proxy instance; when set, it receives calls whose transaction the
          * remote did not handle.
          */
         public static ListenerEventManager sDefaultImpl;

         ListenerEventManagerProxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public Map query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Map result;
            try {
               _data.writeInterfaceToken("com.bytedance.sdk.component.log.impl.IListenerEventManager");
               if (uri != null) {
                  _data.writeInt(1);
                  uri.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               _data.writeStringArray(projection);
               _data.writeString(selection);
               _data.writeStringArray(selectionArgs);
               _data.writeString(sortOrder);
               // transact returns false when the remote did not handle the code; only then, and
               // only if a fallback exists, is the call redirected. Otherwise readException
               // rethrows any exception the stub reported.
               if (this.mRemote.transact(1, _data, _reply, 0) || ListenerEventManager.ListenerEventManagerStub.getDefaultImpl() == null) {
                  _reply.readException();
                  ClassLoader cl = this.getClass().getClassLoader();
                  // The proxy's class loader is passed so Parcelable values in the map can be
                  // resolved.
                  return _reply.readHashMap(cl);
               }

               result = ListenerEventManager.ListenerEventManagerStub.getDefaultImpl().query(uri, projection, selection, selectionArgs, sortOrder);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public String getType(Uri uri) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            String result;
            try {
               _data.writeInterfaceToken("com.bytedance.sdk.component.log.impl.IListenerEventManager");
               if (uri != null) {
                  _data.writeInt(1);
                  uri.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               // Same handling as query: reply is read when the remote handled code 2 or no
               // fallback is set.
               if (this.mRemote.transact(2, _data, _reply, 0) || ListenerEventManager.ListenerEventManagerStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readString();
               }

               result = ListenerEventManager.ListenerEventManagerStub.getDefaultImpl().getType(uri);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public String insert(Uri uri, ContentValues values) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            String result;
            try {
               _data.writeInterfaceToken("com.bytedance.sdk.component.log.impl.IListenerEventManager");
               if (uri != null) {
                  _data.writeInt(1);
                  uri.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               // Values are flagged and written after the Uri, the order the stub's code 3
               // expects.
               if (values != null) {
                  _data.writeInt(1);
                  values.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               if (this.mRemote.transact(3, _data, _reply, 0) || ListenerEventManager.ListenerEventManagerStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readString();
               }

               result = ListenerEventManager.ListenerEventManagerStub.getDefaultImpl().insert(uri, values);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public int delete(Uri uri, String selection, String[] selectionArgs) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int result;
            try {
               _data.writeInterfaceToken("com.bytedance.sdk.component.log.impl.IListenerEventManager");
               if (uri != null) {
                  _data.writeInt(1);
                  uri.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               _data.writeString(selection);
               _data.writeStringArray(selectionArgs);
               // The result count is read with readInt to match the stub's writeInt for code 4.
               if (this.mRemote.transact(4, _data, _reply, 0) || ListenerEventManager.ListenerEventManagerStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readInt();
               }

               result = ListenerEventManager.ListenerEventManagerStub.getDefaultImpl().delete(uri, selection, selectionArgs);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         @Override
         public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int result;
            try {
               _data.writeInterfaceToken("com.bytedance.sdk.component.log.impl.IListenerEventManager");
               if (uri != null) {
                  _data.writeInt(1);
                  uri.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               if (values != null) {
                  _data.writeInt(1);
                  values.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               _data.writeString(selection);
               _data.writeStringArray(selectionArgs);
               // Code 5 falls back to the default implementation with the original arguments, not
               // the parceled copy.
               if (this.mRemote.transact(5, _data, _reply, 0) || ListenerEventManager.ListenerEventManagerStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readInt();
               }

               result = ListenerEventManager.ListenerEventManagerStub.getDefaultImpl().update(uri, values, selection, selectionArgs);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }
      }
   }
}
