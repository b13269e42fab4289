/*
 * Declares callbacks that carry Bundles, int codes or a List. The interface extends IInterface,
 * the Android binder interface type, and every method declares RemoteException, which a caller in
 * another process must handle.
 */
package pl.zenteno.kurswalut;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Remote callback interface that passes bundles between processes.
 */
public interface RemoteBundleCallback extends IInterface {

    void onSessionStarted(Bundle bundle,Bundle buttonsLayoutBundle) throws RemoteException;

    void onSessionEnded(Bundle bundle,Bundle buttonsLayoutBundle) throws RemoteException;

    void onScreenChanged(Bundle bundle,Bundle inputLayoutBundle) throws RemoteException;

    void onStatusChanged(int codeReceived,Bundle buttonsBundle) throws RemoteException;

    void onErrorReported(int errorImfoMap,Bundle descInfoMap) throws RemoteException;

    void onUserEvent(Bundle userInfoMap,Bundle userName) throws RemoteException;

    void onResult(Bundle breakInfoBundle,Bundle reasonCodeBundle) throws RemoteException;

    /**
     * The List is a raw type, so implementations must check its element types themselves.
     */
    void onListReceived(List listReceived) throws RemoteException;

    void onPropertyChanged(Bundle propertyMap,Bundle eventbundle) throws RemoteException;

    void onConfigChanged(Bundle receivedPropertyMap,Bundle propertyMap) throws RemoteException;

    void onBundleReceived(Bundle bundle) throws RemoteException;

    void onCodeReceived(int result, Bundle exception) throws RemoteException;

    void onLogReceived(Bundle data) throws RemoteException;

}
