/*
 * Binds to Google Play services' advertising-identifier service, waits for the binder that the
 * connection callback delivers, then calls the service through hand-built Binder transactions to
 * read the ID. The result goes into an atomic reference that getAdvertisingId reads.
 * fetchAdvertisingId blocks its caller with no timeout until onServiceConnected hands over the
 * binder, so it must run on a thread other than the one that delivers connection callbacks.
 * Failures are only logged, and the service is unbound on every path where binding succeeded.
 */
package com.unity3d.mediation.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.unity3d.mediation.logger.MediationLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingIdClient implements AdvertisingIdSource {

  /** Retrieved advertising ID. */
  public AtomicReference<String> advertisingId = new AtomicReference<>();

  /**
   * Async service connection for obtaining Advertising ID.
   */
  public class IdServiceConnection implements ServiceConnection {

    /**
     * One-shot guard: a second takeBinder call throws IllegalStateException instead of waiting for
     * a binder that will not come again. fetchAdvertisingId catches that exception.
     */
    public boolean taken;

    /**
     * Hands the binder from the callback thread to the thread blocked in takeBinder.
     */
    public final BlockingQueue<IBinder> binderQueue =
        new LinkedBlockingQueue<>();

    public IBinder takeBinder() throws InterruptedException,
        IllegalStateException {
      if (taken) {
        throw new IllegalStateException();
      }
      taken = true;
      // Blocks until onServiceConnected puts a binder; there is no timeout.
      return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        binderQueue.put(service);
      } catch (InterruptedException e) {
        MediationLogger.logFiner("Couldn't put service to binder queue");
        // Restores the interrupt flag so the callback thread still sees the interruption.
        Thread.currentThread().interrupt();
      }
    }

    /**
     * A disconnect is ignored, so a thread already waiting in takeBinder is not woken by it.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {}
  }

  /** {@link IInterface} for fetching GMS Advertising ID. */
  public interface AdvertisingIdService extends IInterface {

    String getId() throws RemoteException;

    boolean setLimitAdTracking(boolean adTrackingLimited)
        throws RemoteException;

    /** Binder-interface implementation for {@link AdvertisingIdService}. */
    abstract class Stub extends Binder implements AdvertisingIdService {

      /**
       * Written as the interface token at the head of every request, and used as the key for the
       * in-process lookup in asInterface.
       */
      private static final String DESCRIPTOR =
          "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

      public static AdvertisingIdService asInterface(IBinder binder) {
        if (binder == null) {
          return null;
        }

        // When the service object lives in this process, queryLocalInterface returns it and calls
        // go to it directly; otherwise the Proxy marshals each call across processes.
        var iInterface =
            binder.queryLocalInterface(DESCRIPTOR);
        return iInterface instanceof AdvertisingIdService
            ? (AdvertisingIdService) iInterface
            : new Proxy(binder);
      }

      /** Method-call proxy implementation for {@link Stub}. */
      public static class Proxy implements AdvertisingIdService {

        public final IBinder remote;

        public Proxy(IBinder remote) {
          this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
          return remote;
        }

        @Override
        public String getId() throws RemoteException {
          // Parcels come from a pool and are recycled in the finally block even when transact or
          // readException throws.
          var data = Parcel.obtain();
          var reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Transaction code 1 selects getId; flag 0 makes the call synchronous, so the reply is
            // filled when transact returns.
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side reported before the result is read.
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }

        @Override
        public boolean setLimitAdTracking(boolean adTrackingLimited) throws RemoteException {
          var data = Parcel.obtain();
          var reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The boolean travels as an int, 1 for true and 0 for false.
            data.writeInt(adTrackingLimited ? 1 : 0);
            remote.transact(2, data, reply, 0);
            reply.readException();
            // Any nonzero reply int reads as true.
            return reply.readInt() != 0;
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
      }
    }
  }

  @Override
  public void fetchAdvertisingId(Context applicationContext) {
    var connection = new IdServiceConnection();
    var intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    // When binding fails there is nothing to wait for or unbind, so only the log branch runs.
    boolean bound = applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    try {
      if (bound) {
        var service = AdvertisingIdService.Stub.asInterface(connection.takeBinder());
        if (service != null) {
          advertisingId.set(service.getId());
          service.setLimitAdTracking(true);
        }
      } else {
        MediationLogger.logFiner(
                "Could not bind to identifier service intent.");
      }
    } catch (RemoteException | IllegalStateException | InterruptedException e) {
      MediationLogger.logFiner("Couldn't get advertising info: " + e);
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
    } finally {
      // Unbinding only after a successful bind.
      if (bound) {
        applicationContext.unbindService(connection);
      }
    }
  }

  @Override
  public String getAdvertisingId() {
    return advertisingId.get();
  }
}
