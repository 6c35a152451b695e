// Stand-in for the support library's ResultReceiver: results sent to it run onReceiveResult (on its
// Handler when it has one). Written to a Parcel it travels as a Binder, so the copy read back (e.g. by
// a Service from an Intent extra) sends its results through that Binder to the original.
package android.support.v4.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ResultReceiver implements Parcelable {
    private final Handler mHandler;
    private final IBinder mRemote;
    private Link mLink;

    public ResultReceiver(Handler handler) {
        mHandler = handler;
        mRemote = null;
    }

    private ResultReceiver(IBinder remote) {
        mHandler = null;
        mRemote = remote;
    }

    public void send(final int resultCode, final Bundle resultData) {
        if (mRemote != null) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInt(resultCode);
                data.writeBundle(resultData);
                // The call carries a bare int and Bundle rather than the support library's
                // IResultReceiver interface, so only a Link from this class can take it.
                mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                // The receiving side is gone; like the framework receiver, drop the result.
            } finally {
                data.recycle();
            }
        } else if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onReceiveResult(resultCode, resultData);
                }
            });
        } else {
            onReceiveResult(resultCode, resultData);
        }
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        synchronized (this) {
            if (mRemote == null && mLink == null) {
                mLink = new Link(this);
            }
        }
        out.writeStrongBinder(mRemote != null ? mRemote : mLink);
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in.readStrongBinder());
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    /** The Binder side of a receiver: turns each incoming call back into send() on the original. */
    private static class Link extends Binder {
        private final ResultReceiver mOwner;

        Link(ResultReceiver owner) {
            mOwner = owner;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            int resultCode = data.readInt();
            mOwner.send(resultCode, data.readBundle(mOwner.getClass().getClassLoader()));
            return true;
        }
    }
}
