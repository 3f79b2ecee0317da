/*
 * Declares a Binder interface of five calls that each return an int, together with its Stub and
 * Proxy. asInterface returns the local implementation when the binder is in the same process and
 * otherwise wraps it in a Proxy. Each Proxy method writes the interface token and its argument
 * into a Parcel and sends it with a fixed transaction code. It then reads an exception status and
 * an int result from the reply.
 */
package game.tuning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GameTuningService extends IInterface {

    /**
     * Each result is the int the remote side writes into the reply after its exception status.
     */
    int setFrequencyBoost(int level) throws RemoteException;

    int setPerformanceLevel(int level) throws RemoteException;

    int setGameMode(boolean enable) throws RemoteException;

    int getActiveProfile() throws RemoteException;

    int setProfile(int profileId) throws RemoteException;

    // Stub implementation
    abstract class Stub extends Binder implements GameTuningService {

        // Return the interface for this service
        public static GameTuningService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process under this descriptor, so
            // calls can skip Parcel marshalling.
            IInterface localInterface = obj.queryLocalInterface("com.enhance.gameservice.IGameTuningService");
            if (localInterface != null && localInterface instanceof GameTuningService) {
                return (GameTuningService) localInterface;
            }
            // For a binder in another process, calls go through a Proxy that marshals them into
            // Parcels.
            return new Proxy(obj);
        }

        /**
         * This returns the fallback used when transact reports failure. It starts as null, and
         * while it is null a failed transact falls through to reading the reply.
         */
        public static GameTuningService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        // Proxy implementation
        private static class Proxy implements GameTuningService {
            private IBinder remote;

            // Default implementation
            public static GameTuningService defaultImpl;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote; // Return the remote IBinder
            }

            @Override
            public int setFrequencyBoost(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token goes first so the receiving side can check the descriptor before
                    // it reads the arguments.
                    _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                    _data.writeInt(level);
                    // Flag 0 makes a two-way call that waits for the reply. The codes are 1
                    // setProfile, 2 setFrequencyBoost, 3 setPerformanceLevel, 4 getActiveProfile
                    // and 5 setGameMode, and they don't follow declaration order, so each must
                    // match the receiving side.
                    if (!remote.transact(2, _data, _reply, 0) && GameTuningService.Stub.getDefaultImpl() != null) {
                        return GameTuningService.Stub.getDefaultImpl().setFrequencyBoost(level);
                    }
                    // This rethrows any exception the remote side wrote; it has to come before
                    // readInt because the status comes first in the reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // The finally block returns both parcels to the pool on every path, including
                    // the early fallback return and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setProfile(int profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                    _data.writeInt(profileId);
                    if (!remote.transact(1, _data, _reply, 0) && GameTuningService.Stub.getDefaultImpl() != null) {
                        return GameTuningService.Stub.getDefaultImpl().setProfile(profileId);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setPerformanceLevel(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                    _data.writeInt(level);
                    if (!remote.transact(3, _data, _reply, 0) && GameTuningService.Stub.getDefaultImpl() != null) {
                        return GameTuningService.Stub.getDefaultImpl().setPerformanceLevel(level);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setGameMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                    // The boolean travels as the int 1 for true and 0 for false.
                    _data.writeInt(enable ? 1 : 0);
                    if (!remote.transact(5, _data, _reply, 0) && GameTuningService.Stub.getDefaultImpl() != null) {
                        return GameTuningService.Stub.getDefaultImpl().setGameMode(enable);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public int getActiveProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                    // No argument follows the token, since this call only reads a value.
                    if (!remote.transact(4, _data, _reply, 0) && GameTuningService.Stub.getDefaultImpl() != null) {
                        return GameTuningService.Stub.getDefaultImpl().getActiveProfile();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
