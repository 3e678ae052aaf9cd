/*
 * Sends command, key and Bundle calls to a component in the app's own package, either through a
 * ContentProvider call or through a Binder transaction to a bound Service. getConnectMode chooses
 * the route once and caches it. The service route binds through reflective access to
 * activity-manager and dispatcher internals, then blocks on bindLatch until onServiceConnected
 * stores the binder or LebianSdk.QUERY_TIMEOUT passes. release drops the provider client and
 * unbinds; onServiceDisconnected calls it, so a later call binds again.
 */
package com.galtenor.lbsdk;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.galtenor.lbsdk.ipc.reflect.compat.ProviderCompat;
import com.galtenor.lbsdk.ipc.reflect.hook.ActivityManagerNativeRef;
import com.galtenor.lbsdk.ipc.reflect.hook.ActivityManagerRef;
import com.galtenor.lbsdk.hook.ActivityThreadHelper;
import com.galtenor.lbsdk.ipc.reflect.hook.LoadedApkRef;
import com.galtenor.lbsdk.util.LogUtil;
import com.galtenor.lbsdk.util.ProcessUtil;

public class ServiceCaller implements ServiceConnection {
	
	private static final String TAG = ServiceCaller.class.getSimpleName();
	
	enum ConnectMode { SERVICE, PROVIDER, INVALID }
	
	private final Context context;
	
	private final String serviceName;
	
	private final String providerAuthority;
	
	/**
	 * Stays null until getConnectMode first runs; after that it does not change for the life of
	 * the object.
	 */
	private ConnectMode connectMode = null;
	
	/**
	 * A Boolean rather than a boolean, so that null can mean "not computed yet".
	 */
	private Boolean remoteProcess = null;
	
	private String processName = null;
	
	/**
	 * When true on API 16 and above, acquireProviderClient asks for an unstable client.
	 */
	private boolean useUnstableClient = false;
	
	private ContentProviderClient providerClient = null;
	
	/**
	 * Closed before each bind and opened by onServiceConnected; getServiceBinder waits on it.
	 */
	private final ConditionVariable bindLatch = new ConditionVariable();
	
	private IBinder binder = null;
	
	/**
	 * Dispatcher object returned by connectMethod; it is reused for later binds and cleared by
	 * unbindService.
	 */
	private Object serviceRecord = null;
	
	/**
	 * A ResolveInfo with a null serviceInfo records a failed lookup, so the package manager is not
	 * asked again.
	 */
	private ResolveInfo resolveInfo = null;

	/**
	 * A null authority or an empty serviceClass means that route is never chosen.
	 */
	public ServiceCaller(Context context, String providerAuthority, String serviceClass) {
		if (context == null)
			throw new IllegalArgumentException("context == null");
		this.context = context;
		this.providerAuthority = providerAuthority;
		this.serviceName = serviceClass;
	}
	
	/**
	 * Does nothing when no dispatcher exists. Otherwise it passes the dispatcher's
	 * IServiceConnection to the activity manager's unbindService. conn is used only for logging,
	 * and errors are logged, not thrown.
	 */
	private void unbindService(ServiceConnection conn) {
		try {
			LogUtil.debug(TAG, "unbindService: conn %s", conn);
			if (serviceRecord == null) {
				return;
			}
			Object conObj = null;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				conObj = ActivityThreadHelper.PackageInfoRef.ServiceDispatcherRef.iServiceConnection.call(serviceRecord, null);
			} else {
				conObj = LoadedApkRef.ServiceDispatcherRef.iServiceConnection.call(serviceRecord, null);
			}
			ActivityManagerRef.unbindService.call(ActivityManagerNativeRef.getDefault.call(null), new Object[] { conObj });
			serviceRecord = null;
		} catch (Exception e) {
			LogUtil.error(TAG, "unbindService error !", e);
		}
	}
	
	/**
	 * Reproduces Context.bindService by reflection. The dispatcher wrapping conn is created once,
	 * then the activity manager's bindService is called with the application thread and the
	 * dispatcher's IServiceConnection. A null or negative result throws SecurityException, which
	 * the catch logs, so the method returns false. A result of 0 gives false, and 1 gives true.
	 */
	private boolean bindService(Intent service, ServiceConnection conn, int flags) {
		try {
			if (serviceRecord == null) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
					serviceRecord = ActivityThreadHelper.PackageInfoRef.ServiceDispatcherRef.connectMethod.call(new Object[] { conn, context, null, flags });
				} else {
					serviceRecord = LoadedApkRef.ServiceDispatcherRef.connectMethod.call(new Object[] { conn, context, null, flags });
				}
			}
			Object objAm = ActivityManagerNativeRef.getDefault.call(null);
			Object caller = ActivityThreadHelper.getApplicationThread();
			Object iConn = null;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				iConn = ActivityThreadHelper.PackageInfoRef.ServiceDispatcherRef.iServiceConnection.call(serviceRecord, null);
			} else {
				iConn = LoadedApkRef.ServiceDispatcherRef.iServiceConnection.call(serviceRecord, null);
			}
			LogUtil.debug(TAG, "bindService: service %s, sd %s, am %s, caller %s, iconn %s", service, serviceRecord, objAm, caller, iConn);
			Integer res = ActivityManagerRef.bindService(objAm, caller, null, service, null, iConn, flags, context.getPackageName());
			if (res == null || res.intValue() < 0) {
				throw new SecurityException("Not allowed to bind to service " + service + ", res " + res);
			}
			return res.intValue() != 0;
		} catch (Exception e) {
			LogUtil.error(TAG, "bindService error !", e);
		}
		return false;
	}
	
	/**
	 * Worked example: on API 21 with a reachable provider the mode is PROVIDER. On API 10 with a
	 * resolvable service it is SERVICE, even if a provider also exists. When neither is found it
	 * is INVALID.
	 */
	private ConnectMode getConnectMode() {
		synchronized (this) {
			if (connectMode == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (acquireProviderClient() != null) {
						connectMode = ConnectMode.PROVIDER;
					}
				}
				if (connectMode == null) {
					if (resolveServiceInfo() != null) {
						connectMode = ConnectMode.SERVICE;
					} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (acquireProviderClient() != null) {
							connectMode = ConnectMode.PROVIDER;
						}
					}
					if(connectMode == null){
						connectMode = ConnectMode.INVALID;
					}
				}
			}
		}
		return connectMode;
	}
	
	/**
	 * Resolves an explicit CALL_ACTION intent for serviceName in this package. Returns null when
	 * serviceName is empty or nothing resolves.
	 */
	private ServiceInfo resolveServiceInfo() {
		ServiceInfo service = null;
		if (!TextUtils.isEmpty(serviceName)) {
			if (resolveInfo == null) {
				Intent intent = new Intent("com.galtenor.kxqp.platform.CALL_ACTION");
				intent.setComponent(new ComponentName(context.getPackageName(), serviceName));
				ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
				if (info != null) {
					resolveInfo = info;
				} else {
					resolveInfo = new ResolveInfo();
					resolveInfo.serviceInfo = null;
				}
			}
			service = resolveInfo.serviceInfo; 
		}
		return service;
	}
	
	/**
	 * Cached after the first run. In SERVICE mode it is true only when the service's declared
	 * process name differs from this process's name. INVALID gives false, and PROVIDER keeps true.
	 */
	private boolean needsRemoteProcess() {
		if (remoteProcess == null) {
			boolean res = true;
			// 如果是Service，比较当前进程与Service所在进程。
			if (getConnectMode() == ConnectMode.SERVICE) {
				if (TextUtils.isEmpty(processName)) {
					try {
						processName = ActivityThreadHelper.getProcessName();
					} catch (Exception e) {
						// If the reflective lookup throws, the name is looked up from this
						// process's pid instead.
						processName = ProcessUtil.getProcessName(context, android.os.Process.myPid());
					}
				}
				ServiceInfo service = resolveServiceInfo();
				if (service != null) {
					res = !TextUtils.equals(processName, service.processName);
				} else {
					res = false;
				}
			} else if (getConnectMode() == ConnectMode.INVALID) {
				res = false;
			}
			this.remoteProcess = res;
		}
		return remoteProcess;
	}
	
	/**
	 * Under the lock, a missing client is acquired with up to six attempts, because retry counts
	 * from 5 down to 0. Each failed attempt sleeps 200 ms, so about 1.2 s pass before null is
	 * returned. A successful client is cached until release.
	 */
	private ContentProviderClient acquireProviderClient() {
		if (providerAuthority == null) {
			return null;
		}
		LogUtil.verbose(TAG, "getProviderClient: provider %s, client %s", providerAuthority, providerClient);
		synchronized (this) {
			if (providerClient == null) {
				Uri uri = Uri.parse("content://" + providerAuthority);
				int retry = 5;
				do {
					ContentProviderClient client = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN 
							&& useUnstableClient) {
						client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
					} else {
						client = context.getContentResolver().acquireContentProviderClient(uri);
					}
					if (client == null) {
						LogUtil.warn(TAG, "acquireContentProviderClient failed, retry = %s", retry);
						try {
							Thread.sleep(200);
						} catch (Exception e) {
						}
					}
					if (client != null) {
						providerClient = client;
						break;
					}
					--retry;
				} while (retry >= 0);
			}
		}
		return providerClient;
	}
	
	private IBinder getServiceBinder() {
		Intent intent = new Intent("com.galtenor.kxqp.platform.CALL_ACTION");
		intent.setComponent(new ComponentName(context.getPackageName(), serviceName));
		LogUtil.verbose(TAG, "getServiceBinder: service %s, intent %s, binder %s", serviceName, intent, binder);
		synchronized (this) {
			if (binder == null) {
				if (!needsRemoteProcess()) {
					return null;
				}
				// The latch is closed first so that a latch opened by an earlier connection cannot
				// let block return before this bind connects.
				bindLatch.close();
				if (!bindService(intent, this, Context.BIND_AUTO_CREATE)) {
					LogUtil.warn(TAG, "bindService to %s failed!", intent);
					return null;
				}
				// onServiceConnected does not take this lock, so it can open the latch while this
				// thread waits. After a timeout, binder may still be null.
				bindLatch.block(LebianSdk.QUERY_TIMEOUT);
			}
			return binder;
		}
	}
	
	/**
	 * The provider route forwards to ProviderCompat.call and rethrows any failure as
	 * AndroidRuntimeException. The service route writes the token, command, key and params in that
	 * order, transacts FIRST_CALL_TRANSACTION, and rethrows any remote exception through
	 * readException. If no client or binder is available, or the mode is INVALID, it throws "Call
	 * is not supported".
	 */
	public Bundle call(String command, String key, Bundle params) {
		Bundle result = null;
		if (getConnectMode() == ConnectMode.PROVIDER) {
			ContentProviderClient client = acquireProviderClient();
			if (client != null) {
				try {
					result = ProviderCompat.call(client, command, key, params);
				} catch (Exception e) {
					LogUtil.error(TAG, "Provider call failure !", e);
					throw new AndroidRuntimeException(e);
				}
				return result;
			}
		} else if (getConnectMode() == ConnectMode.SERVICE){
			IBinder binder = getServiceBinder();
			if (binder != null) {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.galtenor.kxqp.platform.CALL_ACTION");
					data.writeString(command);
					data.writeString(key);
					data.writeBundle(params);
					binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
					reply.readException();
					result = reply.readBundle();
				} catch (RemoteException e) {
					throw new AndroidRuntimeException(e);
				} finally {
					data.recycle();
					reply.recycle();
				}
				return result;
			}
		}
		throw new AndroidRuntimeException("Call is not supported !!");
	}
	
	/**
	 * Synchronized with the other lazy fields. A second call, once both are null, does nothing.
	 */
	public void release() {
		synchronized (this) {
			if (providerClient != null) {
				providerClient.release();
				providerClient = null;
			}
			if (binder != null) {
				unbindService(this);
				binder = null;
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LogUtil.debug(TAG, "onServiceConnected: name %s, service %s", name, service);
		// The binder is stored before the latch opens, so the waiting getServiceBinder wakes up
		// and finds it.
		binder = service;
		bindLatch.open();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LogUtil.debug(TAG, "onServiceDisconnected: name %s", name);
		// Clearing the binder means the next service call binds again.
		release();
	}

}
